/*
 * Stand-in for the Google Mobile Ads SDK (plain, for running the app's code under Robolectric):
 * the error the ad inspector reports when it cannot open.
 */
package com.google.android.gms.ads;

public class AdInspectorError extends AdError
{
    public AdInspectorError(int code, String message, String domain)
    {
        super(code, message, domain);
    }
}
