/*
 * Stand-in for Google Play Billing (plain, for running the app's code under Robolectric):
 * which kinds of products may have purchases that are paid later (pending).
 */
package com.android.billingclient.api;

public final class PendingPurchasesParams
{
    final boolean oneTimeProducts;

    private PendingPurchasesParams(boolean oneTimeProducts)
    {
        this.oneTimeProducts = oneTimeProducts;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private boolean oneTimeProducts;

        public Builder enableOneTimeProducts()
        {
            oneTimeProducts = true;
            return this;
        }

        /** The stand-in sells no prepaid plans, so this changes nothing. */
        public Builder enablePrepaidPlans()
        {
            return this;
        }

        public PendingPurchasesParams build()
        {
            return new PendingPurchasesParams(oneTimeProducts);
        }
    }
}
