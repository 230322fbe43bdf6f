/*
 * Stand-in for Google Play Billing (plain, for running the app's code under Robolectric):
 * given the purchases the user owns.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener
{
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
