/*
 * Stand-in for the Google Mobile Ads SDK (plain, for running the app's code under Robolectric):
 * told when the ad inspector closes; the error is null when it opened.
 */
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener
{
    void onAdInspectorClosed(AdInspectorError error);
}
