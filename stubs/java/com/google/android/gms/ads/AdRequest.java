/*
 * Stand-in for the Google Mobile Ads SDK (plain, for running the app's code under Robolectric):
 * an ad request; the stand-in needs nothing from it but its presence.
 */
package com.google.android.gms.ads;

public class AdRequest
{
    /** The code a load reports when the request cannot be served as given, e.g. no ad unit ID. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest()
    {
    }

    public static class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
