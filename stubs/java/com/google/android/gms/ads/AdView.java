/*
 * Stand-in for the Google Mobile Ads SDK (plain, for running the app's code under Robolectric):
 * a banner view; all of its work is in BaseAdView.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView
{
    public AdView(Context context)
    {
        super(context);
    }
}
