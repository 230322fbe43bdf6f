/*
 * Stand-in for the Google Mobile Ads SDK (plain, for running the app's code under Robolectric):
 * the result of RewardedAd.load; both methods do nothing unless overridden.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback
{
    public void onAdLoaded(RewardedAd rewardedAd)
    {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError)
    {
    }
}
