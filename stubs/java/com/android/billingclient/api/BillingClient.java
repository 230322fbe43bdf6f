/*
 * Stand-in for Google Play Billing (plain, for running the app's code under Robolectric): the
 * app's connection to the store (PlayStore). Every answer of an asynchronous call is posted on
 * the main looper after the call returns.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class BillingClient
{
    public interface BillingResponseCode
    {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public interface ProductType
    {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final String BILLING_PERMISSION = "com.android.vending.BILLING";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private BillingClientStateListener stateListener;
    private boolean connecting = false;
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context)
    {
        return new Builder(context);
    }

    /**
     * Sets up OK when the app's manifest asks for the billing permission, else answers
     * BILLING_UNAVAILABLE. An endConnection before the answer drops it.
     */
    public void startConnection(BillingClientStateListener stateListener)
    {
        this.stateListener = stateListener;
        connecting = true;
        handler.post(() ->
        {
            if (!connecting)
            {
                return;
            }
            connecting = false;
            if (!asksBillingPermission())
            {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                        "The app's manifest does not ask for " + BILLING_PERMISSION + "."));
                return;
            }
            ready = true;
            PlayStore.connected.add(this);
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "Connected to the store."));
        });
    }

    public boolean isReady()
    {
        return ready;
    }

    public void endConnection()
    {
        connecting = false;
        ready = false;
        PlayStore.connected.remove(this);
    }

    /** Only the catalogue's products of the asked type are found; the others are left out. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener)
    {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products)
        {
            ProductDetails details = ready ? PlayStore.find(product.productId, product.productType) : null;
            if (details != null)
            {
                found.add(details);
            }
        }
        BillingResult result = answer(true, "Found " + found.size() + " of " + params.products.size() + " products.");
        handler.post(() -> listener.onProductDetailsResponse(result, new QueryProductDetailsResult(found)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener)
    {
        List<Purchase> owned = ready ? PlayStore.owned(params.productType, false) : new ArrayList<>();
        BillingResult result = answer(true, "The user owns " + owned.size() + " purchases of this type.");
        handler.post(() -> listener.onQueryPurchasesResponse(result, owned));
    }

    /**
     * Shows no screen. For the first product the flow ends with ITEM_ALREADY_OWNED and the owned
     * purchases when the user owns it already, else unpaid: the user cancels. A subscription
     * without its offer's token does not start (DEVELOPER_ERROR).
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        if (!ready)
        {
            return answer(true, null);
        }
        BillingFlowParams.ProductDetailsParams product = params.productDetailsParamsList.get(0);
        ProductDetails details = product.productDetails;
        String productId = details.getProductId();
        if (ProductType.SUBS.equals(details.getProductType()) && !details.offerToken().equals(product.offerToken))
        {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "A subscription needs its offer's token.");
        }
        List<Purchase> owned = PlayStore.owned(productId, true);
        BillingResult result = owned.isEmpty()
                ? new BillingResult(BillingResponseCode.USER_CANCELED, "The user left " + productId + " unpaid.")
                : new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "The user owns " + productId + " already.");
        handler.post(() -> listener.onPurchasesUpdated(result, owned.isEmpty() ? null : owned));
        return new BillingResult(BillingResponseCode.OK, "The purchase of " + productId + " has started.");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener)
    {
        BillingResult result = answer(ready && PlayStore.consume(params.purchaseToken), "Consumed.");
        handler.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener)
    {
        BillingResult result = answer(ready && PlayStore.acknowledge(params.purchaseToken), "Acknowledged.");
        handler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    void serviceDisconnected()
    {
        ready = false;
        handler.post(stateListener::onBillingServiceDisconnected);
    }

    /** SERVICE_DISCONNECTED when not ready, else OK when done, else ITEM_NOT_OWNED. */
    private BillingResult answer(boolean done, String message)
    {
        if (!ready)
        {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "The billing service is not connected.");
        }
        return done ? new BillingResult(BillingResponseCode.OK, message)
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "The store knows no paid purchase with this token.");
    }

    private boolean asksBillingPermission()
    {
        try
        {
            String[] asked = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            return asked != null && Arrays.asList(asked).contains(BILLING_PERMISSION);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public static final class Builder
    {
        private final Context context;
        private PendingPurchasesParams pendingPurchasesParams;
        private PurchasesUpdatedListener listener;

        private Builder(Context context)
        {
            this.context = context;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams pendingPurchasesParams)
        {
            this.pendingPurchasesParams = pendingPurchasesParams;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            this.listener = listener;
            return this;
        }

        /** Needs a listener, and pending purchases enabled for one-time products. */
        public BillingClient build()
        {
            if (listener == null || pendingPurchasesParams == null || !pendingPurchasesParams.oneTimeProducts)
            {
                throw new IllegalArgumentException("A purchases listener and pending one-time purchases are needed.");
            }
            return new BillingClient(context, listener);
        }
    }
}
