/*
 * Stand-in for the Google Mobile Ads SDK (plain, for running the app's code under Robolectric):
 * an ad request; the stand-in needs nothing from it but its presence.
 */
package com.google.android.gms.ads;

public class AdRequest
{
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
