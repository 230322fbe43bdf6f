/*
 * Stand-in for Google Play Billing (plain, for running the app's code under Robolectric):
 * what a purchase flow sells (its first product). The flow never ends paid, so the account and
 * profile ids it would carry into a purchase are not kept.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams
{
    final List<ProductDetailsParams> productDetailsParamsList;

    private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList)
    {
        this.productDetailsParamsList = productDetailsParamsList;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private final List<ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

        public Builder setObfuscatedAccountId(String obfuscatedAccountId)
        {
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId)
        {
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList)
        {
            this.productDetailsParamsList.clear();
            this.productDetailsParamsList.addAll(productDetailsParamsList);
            return this;
        }

        public BillingFlowParams build()
        {
            return new BillingFlowParams(new ArrayList<>(productDetailsParamsList));
        }
    }

    public static final class ProductDetailsParams
    {
        final ProductDetails productDetails;
        final String offerToken;

        private ProductDetailsParams(ProductDetails productDetails, String offerToken)
        {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder
        {
            private ProductDetails productDetails;
            private String offerToken;

            public Builder setProductDetails(ProductDetails productDetails)
            {
                this.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken)
            {
                this.offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build()
            {
                return new ProductDetailsParams(productDetails, offerToken);
            }
        }
    }
}
