/*
 * Stand-in for the Google Mobile Ads SDK (plain, for running the app's code under Robolectric):
 * banner events; every method does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdClicked()
    {
    }

    public void onAdClosed()
    {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError)
    {
    }

    public void onAdImpression()
    {
    }

    public void onAdLoaded()
    {
    }

    public void onAdOpened()
    {
    }

    public void onAdSwipeGestureClicked()
    {
    }
}
