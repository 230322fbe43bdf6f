/*
 * Stand-in for the Google Mobile Ads SDK (plain, for running the app's code under Robolectric):
 * the error an ad load reports.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError
{
    public LoadAdError(int code, String message, String domain, AdError cause)
    {
        super(code, message, domain, cause);
    }
}
