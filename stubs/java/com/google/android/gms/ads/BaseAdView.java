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
    private boolean paused = false;
    /** The result of a load that came while the view was paused, delivered on resume. */
    private Runnable heldResult;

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
     * The result is posted, so the listener hears of it after this returns: an ad unit ID not of
     * the form ca-app-pub-PUBLISHER/UNIT in digits fails as an invalid request (code 1); otherwise
     * the placeholder replaces any earlier ad, then onAdLoaded follows, and onAdImpression too when
     * the view is on screen. A paused view holds the result back until it is resumed.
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
        if (adUnitId == null || !adUnitId.matches("ca-app-pub-\\d+/\\d+"))
        {
            LoadAdError error = new LoadAdError(1, "Invalid request: no such ad unit ID: " + adUnitId,
                    "com.google.android.gms.ads", null);
            deliver(() ->
            {
                if (adListener != null)
                {
                    adListener.onAdFailedToLoad(error);
                }
            });
            return;
        }
        final AdSize loadedSize = adSize;
        deliver(() ->
        {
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

    /** The view takes its ad size, in pixels, even before an ad has loaded into it. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (adSize != null)
        {
            setMeasuredDimension(resolveSize(adSize.getWidthInPixels(getContext()), widthMeasureSpec),
                    resolveSize(adSize.getHeightInPixels(getContext()), heightMeasureSpec));
        }
    }

    /** Posts a load result, to be dropped once destroyed and held back while paused. */
    private void deliver(Runnable result)
    {
        handler.post(() ->
        {
            if (destroyed)
            {
                return;
            }
            if (paused)
            {
                heldResult = result;
                return;
            }
            result.run();
        });
    }

    public void pause()
    {
        paused = true;
    }

    public void resume()
    {
        paused = false;
        if (heldResult != null)
        {
            deliver(heldResult);
            heldResult = null;
        }
    }

    /** Drops the ad; results still pending are not delivered, and later loads are ignored. */
    public void destroy()
    {
        destroyed = true;
        removeAllViews();
    }
}
