/*
 * Stand-in for Google Play Billing (plain, for running the app's code under Robolectric):
 * a response code (BillingClient.BillingResponseCode) and a message that explains it.
 */
package com.android.billingclient.api;

public final class BillingResult
{
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage)
    {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode()
    {
        return responseCode;
    }

    public String getDebugMessage()
    {
        return debugMessage;
    }
}
