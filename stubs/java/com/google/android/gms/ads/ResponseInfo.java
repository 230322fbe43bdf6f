/*
 * Stand-in for the Google Mobile Ads SDK (plain, for running the app's code under Robolectric):
 * what the server answered for a loaded ad; here, which class served it.
 */
package com.google.android.gms.ads;

public final class ResponseInfo
{
    private final String mediationAdapterClassName;

    public ResponseInfo(String mediationAdapterClassName)
    {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public String getMediationAdapterClassName()
    {
        return mediationAdapterClassName;
    }
}
