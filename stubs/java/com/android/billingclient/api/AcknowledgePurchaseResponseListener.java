/*
 * Stand-in for Google Play Billing (plain, for running the app's code under Robolectric):
 * told how an acknowledgement went.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener
{
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
