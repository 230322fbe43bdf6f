/*
 * Stand-in for Google Play Billing (plain, for running the app's code under Robolectric):
 * given the products a details query found.
 */
package com.android.billingclient.api;

public interface ProductDetailsResponseListener
{
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
