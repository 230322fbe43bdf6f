/*
 * Stand-in for Google Play Billing (plain, for running the app's code under Robolectric):
 * the products a details query found.
 */
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsResult
{
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList)
    {
        this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList()
    {
        return productDetailsList;
    }
}
