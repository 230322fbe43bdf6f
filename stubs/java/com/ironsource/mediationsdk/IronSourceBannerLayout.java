/*
 * Stand-in for the IronSource LevelPlay SDK (plain, for running the app's code under Robolectric):
 * the view a banner shows in. A loaded banner is a plain grey view of its size, in pixels.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public class IronSourceBannerLayout extends FrameLayout
{
    private final ISBannerSize size;
    private LevelPlayBannerListener listener;
    private boolean destroyed = false;

    IronSourceBannerLayout(Activity activity, ISBannerSize size)
    {
        super(activity);
        this.size = size;
    }

    public void setLevelPlayBannerListener(LevelPlayBannerListener listener)
    {
        this.listener = listener;
    }

    /** The result of a load: the error, or else the placeholder replaces any earlier banner. */
    void loaded(IronSourceError error)
    {
        if (destroyed)
        {
            return;
        }
        if (error == null)
        {
            float density = getResources().getDisplayMetrics().density;
            View placeholder = new View(getContext());
            placeholder.setBackgroundColor(Color.LTGRAY);
            removeAllViews();
            addView(placeholder, new LayoutParams(Math.round(size.getWidth() * density), Math.round(size.getHeight() * density)));
            Log.i("IronSource", "Banner loaded: " + size);
        }
        if (listener != null)
        {
            if (error == null)
            {
                listener.onAdLoaded(new AdInfo());
            }
            else
            {
                listener.onAdLoadFailed(error);
            }
        }
    }

    /** Drops the banner; results still pending are not delivered. */
    void destroy()
    {
        destroyed = true;
        removeAllViews();
    }
}
