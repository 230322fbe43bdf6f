/*
 * Stand-in for Google Play Billing (plain, for running the app's code under Robolectric):
 * told when the connection to the billing service is set up or lost.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener
{
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
