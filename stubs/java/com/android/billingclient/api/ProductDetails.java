/*
 * Stand-in for Google Play Billing (plain, for running the app's code under Robolectric):
 * a product of the store's catalogue. A one-time product (type inapp) has one offer with its
 * price; a subscription (type subs) has one offer whose token names the product.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails
{
    private final String productId;
    private final String productType;
    private final String formattedPrice;

    ProductDetails(String productId, String productType, String formattedPrice)
    {
        this.productId = productId;
        this.productType = productType;
        this.formattedPrice = formattedPrice;
    }

    public String getProductId()
    {
        return productId;
    }

    String getProductType()
    {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails()
    {
        return BillingClient.ProductType.INAPP.equals(productType)
                ? new OneTimePurchaseOfferDetails(formattedPrice) : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails()
    {
        return BillingClient.ProductType.SUBS.equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails(offerToken())) : null;
    }

    String offerToken()
    {
        return productId + ":" + formattedPrice;
    }

    public static final class OneTimePurchaseOfferDetails
    {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice)
        {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice()
        {
            return formattedPrice;
        }
    }

    public static final class SubscriptionOfferDetails
    {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken)
        {
            this.offerToken = offerToken;
        }

        public String getOfferToken()
        {
            return offerToken;
        }
    }
}
