/*
 * Stand-in for Google Play Billing (plain, for running the app's code under Robolectric):
 * told how consuming a purchase went.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener
{
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
