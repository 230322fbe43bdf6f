/*
 * Stand-in for the Google Mobile Ads SDK (plain, for running the app's code under Robolectric):
 * a full-screen ad. Showing it runs through its events at once, as if the user closed it.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public final class InterstitialAd
{
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean immersiveMode = false;
    private boolean shown = false;

    private InterstitialAd()
    {
    }

    /**
     * Posts the result: an invalid-request error (code 1) for an ad unit ID not of the form
     * ca-app-pub-PUBLISHER/UNIT in digits, else a new ad.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        if (adUnitId == null || !adUnitId.matches("ca-app-pub-\\d+/\\d+"))
        {
            LoadAdError error = new LoadAdError(1, "Invalid request: no such ad unit ID: " + adUnitId,
                    "com.google.android.gms.ads", null);
            handler.post(() -> loadCallback.onAdFailedToLoad(error));
            return;
        }
        handler.post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback)
    {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public void setImmersiveMode(boolean immersiveMode)
    {
        this.immersiveMode = immersiveMode;
    }

    /**
     * Posts showed, impression and dismissed, in that order. An ad shows once: a second show posts
     * a failure with code 1 (ad reused).
     */
    public void show(Activity activity)
    {
        if (shown)
        {
            AdError error = new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads");
            handler.post(() ->
            {
                if (fullScreenContentCallback != null)
                {
                    fullScreenContentCallback.onAdFailedToShowFullScreenContent(error);
                }
            });
            return;
        }
        shown = true;
        handler.post(() ->
        {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null)
            {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (callback != null)
            {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
