/*
 * Stand-in for the Google Mobile Ads SDK (plain, for running the app's code under Robolectric):
 * the view a banner shows in. A loaded ad is a plain grey view of the ad size, in pixels.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout
{
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed = false;

    protected BaseAdView(Context context)
    {
        super(context);
    }

    public void setAdSize(AdSize adSize)
    {
        this.adSize = adSize;
    }

    public AdSize getAdSize()
    {
        return adSize;
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    /**
     * The result is posted, so the listener hears of it after this returns: with no ad unit ID the
     * load fails as an invalid request; otherwise the placeholder replaces any earlier ad, then
     * onAdLoaded follows, and onAdImpression too when the view is on screen.
     */
    public void loadAd(AdRequest adRequest)
    {
        if (adSize == null)
        {
            throw new IllegalStateException("The ad size must be set before loadAd is called.");
        }
        if (destroyed)
        {
            return;
        }
        if (adUnitId == null || adUnitId.isEmpty())
        {
            LoadAdError error = new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                    "Invalid request: the ad unit ID is empty.", MobileAds.ERROR_DOMAIN, null);
            handler.post(() ->
            {
                if (!destroyed && adListener != null)
                {
                    adListener.onAdFailedToLoad(error);
                }
            });
            return;
        }
        final AdSize loadedSize = adSize;
        handler.post(() ->
        {
            if (destroyed)
            {
                return;
            }
            View placeholder = new View(getContext());
            placeholder.setBackgroundColor(Color.LTGRAY);
            removeAllViews();
            addView(placeholder, new FrameLayout.LayoutParams(loadedSize.getWidthInPixels(getContext()),
                    loadedSize.getHeightInPixels(getContext()), Gravity.CENTER_HORIZONTAL));
            if (adListener != null)
            {
                adListener.onAdLoaded();
                if (isShown())
                {
                    adListener.onAdImpression();
                }
            }
        });
    }

    /** The stand-in has no refresh timer or media to stop. */
    public void pause()
    {
    }

    public void resume()
    {
    }

    /** Drops the ad; results still pending are not delivered, and later loads are ignored. */
    public void destroy()
    {
        destroyed = true;
        removeAllViews();
    }
}
