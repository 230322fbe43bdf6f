/*
 * Stand-in for the Facebook SDK (plain, for running the app's code under Robolectric): the share
 * dialog, for links and photos. Showing content starts the Facebook share screen (an activity
 * started for result with the action com.facebook.share.SHARE and the content: "link", or
 * "photos" as bitmaps and "hashtag"). Its result comes back as the activity result: RESULT_OK with
 * the "post_id"; an "error" message ("error_type" UserCanceled: the user cancelled); anything else
 * is cancelled. Callbacks are posted on the main looper.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public final class ShareDialog
{
    private static final int REQUEST_CODE = 0xface + 1;

    private final Activity activity;

    public ShareDialog(Activity activity)
    {
        this.activity = activity;
    }

    /** Whether the dialog can show content of this class: links and photos. */
    public static boolean canShow(Class<?> contentType)
    {
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback)
    {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) ->
        {
            String error = data == null ? null : data.getStringExtra("error");
            Handler handler = new Handler(Looper.getMainLooper());
            if (error != null)
            {
                FacebookException exception = "UserCanceled".equals(data.getStringExtra("error_type"))
                        ? new FacebookOperationCanceledException(error) : new FacebookException(error);
                handler.post(() -> callback.onError(exception));
            }
            else if (resultCode == Activity.RESULT_OK)
            {
                handler.post(() -> callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("post_id"))));
            }
            else
            {
                handler.post(callback::onCancel);
            }
        });
    }

    public void show(ShareLinkContent content)
    {
        start(new Intent("com.facebook.share.SHARE").putExtra("link", String.valueOf(content.getContentUrl())));
    }

    public void show(SharePhotoContent content)
    {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (SharePhoto photo : content.getPhotos())
        {
            bitmaps.add(photo.getBitmap());
        }
        Intent intent = new Intent("com.facebook.share.SHARE").putParcelableArrayListExtra("photos", bitmaps);
        if (content.getShareHashtag() != null)
        {
            intent.putExtra("hashtag", content.getShareHashtag().getHashtag());
        }
        start(intent);
    }

    private void start(Intent intent)
    {
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
