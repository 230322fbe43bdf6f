/*
 * Stand-in for the Google Mobile Ads SDK (plain, for running the app's code under Robolectric):
 * a full-screen ad that grants a reward. Showing it runs through its events at once, as if the
 * user watched it to the end and closed it.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public final class RewardedAd
{
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The reward every stand-in rewarded ad grants. */
    private final RewardItem rewardItem = new RewardItem("Reward", 1);
    /** The stand-in serves the ad itself, so this class is the adapter that served it. */
    private final ResponseInfo responseInfo = new ResponseInfo(RewardedAd.class.getName());
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown = false;

    private RewardedAd()
    {
    }

    /**
     * Posts the result: an invalid-request error (code 1) for an ad unit ID not of the form
     * ca-app-pub-PUBLISHER/UNIT in digits, else a new ad.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            RewardedAdLoadCallback loadCallback)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        if (adUnitId == null || !adUnitId.matches("ca-app-pub-\\d+/\\d+"))
        {
            LoadAdError error = new LoadAdError(1, "Invalid request: no such ad unit ID: " + adUnitId,
                    "com.google.android.gms.ads", null);
            handler.post(() -> loadCallback.onAdFailedToLoad(error));
            return;
        }
        handler.post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public ResponseInfo getResponseInfo()
    {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback)
    {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    /**
     * Posts showed, impression, the reward and dismissed, in that order. An ad shows once: a second
     * show posts a failure with code 1 (ad reused) and grants nothing.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener)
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
            if (rewardListener != null)
            {
                rewardListener.onUserEarnedReward(rewardItem);
            }
            if (callback != null)
            {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
