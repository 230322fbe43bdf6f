/*
 * Stand-in for Google Play Billing (plain, for running the app's code under Robolectric):
 * told how a purchase flow ended.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener
{
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
