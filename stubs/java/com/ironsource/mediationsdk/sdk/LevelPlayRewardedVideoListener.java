/*
 * Stand-in for the IronSource LevelPlay SDK (plain, for running the app's code under Robolectric):
 * the events of the rewarded-video ad unit. The stand-in has no user, so nothing is clicked.
 */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

public interface LevelPlayRewardedVideoListener
{
    void onAdAvailable(AdInfo adInfo);

    void onAdUnavailable();

    void onAdOpened(AdInfo adInfo);

    void onAdShowFailed(IronSourceError error, AdInfo adInfo);

    void onAdClicked(Placement placement, AdInfo adInfo);

    void onAdRewarded(Placement placement, AdInfo adInfo);

    void onAdClosed(AdInfo adInfo);
}
