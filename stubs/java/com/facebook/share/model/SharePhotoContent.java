/*
 * Stand-in for the Facebook SDK (plain, for running the app's code under Robolectric): photos to
 * share, with a hashtag.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent
{
    private final List<SharePhoto> photos;
    private final ShareHashtag shareHashtag;

    private SharePhotoContent(List<SharePhoto> photos, ShareHashtag shareHashtag)
    {
        this.photos = photos;
        this.shareHashtag = shareHashtag;
    }

    public List<SharePhoto> getPhotos()
    {
        return photos;
    }

    public ShareHashtag getShareHashtag()
    {
        return shareHashtag;
    }

    public static final class Builder
    {
        private final List<SharePhoto> photos = new ArrayList<>();
        private ShareHashtag shareHashtag;

        /**
         * A null list throws NullPointerException in this stub, unlike the Facebook SDK, which
         * clears the photos and adds none.
         */
        public Builder setPhotos(List<SharePhoto> photos)
        {
            this.photos.clear();
            this.photos.addAll(photos);
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag)
        {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public SharePhotoContent build()
        {
            return new SharePhotoContent(new ArrayList<>(photos), shareHashtag);
        }
    }
}
