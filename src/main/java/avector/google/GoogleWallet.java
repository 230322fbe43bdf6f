/*
 * Wraps the Google Play Billing client in static state so that a caller can connect, load product
 * details, launch in-app or subscription purchase flows, and get every outcome through one
 * WalletCallback. init creates the single BillingClient and registers onPurchasesUpdated as its
 * listener. QueryPurchaseSKU and QuerySubscriptionSKU fill the two ProductDetails caches, and only
 * the products in those caches can be launched by PurchaseSKU and SubscriptionSKU or handled when
 * purchases come back. Returned purchases pass through processPurchases, which reports and
 * consumes completed in-app items, and processSubscription, which acknowledges new subscriptions.
 * release ends the connection and clears all shared state.
 */
package avector.google;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Every member is static, so the whole process shares one client, one callback and one pair of
 * product caches, and none of it is synchronized.
 */
public class GoogleWallet {
    private static final String TAG = "GoogleWallet";

    /**
     * The STATE_ values are only passed as the first argument of WalletCallback.onError to say
     * which step failed; no field holds a current state.
     */
    public static final int STATE_INIT = 1;
    public static final int STATE_QUERY = 2;
    public static final int STATE_PURCHASE = 3;
    public static final int STATE_COMSUME = 4;
    public static final int STATE_SUBSCRIPTION = 5;

    /**
     * In-app product details from the last successful QueryPurchaseSKU, replaced whole on each
     * success; used both to find the product to launch and to decide which returned purchases
     * processPurchases and alreadyOwned act on.
     */
    private static final ArrayList<ProductDetails> m_aryPurchaseDetails = new ArrayList<>();
    /**
     * Subscription product details from the last successful QuerySubscriptionSKU, used the same
     * way by SubscriptionSKU, processSubscription and alreadyOwned.
     */
    private static final ArrayList<ProductDetails> m_arySubscriptionDetails = new ArrayList<>();
    /**
     * Receiver of every result; each call site checks it for null, so events that arrive while no
     * callback is set are dropped without notice.
     */
    private static WalletCallback m_Callback = null;
    /**
     * Null before init and again after release or a service disconnect; that null is what the -100
     * "no init" branches detect.
     */
    private static BillingClient m_BillingClient = null;

    /**
     * Registered in init as the client's purchases-updated listener, so the library calls it when
     * a billing flow ends. On OK the same list goes to both processPurchases and
     * processSubscription, and each acts only on purchases whose product IDs are in its own cache,
     * so an in-app item is consumed and a subscription is acknowledged.
     */
    public static void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case BillingResponseCode.OK: {
                if (purchases != null) {
                    processPurchases(purchases);
                    processSubscription(purchases);
                }
                break;
            }
            // A user cancel is not an error, so only onCanceled is sent.
            case BillingResponseCode.USER_CANCELED: {
                if (m_Callback != null) {
                    m_Callback.onCanceled();
                }
                break;
            }
            // With a purchase list, each owned purchase matching a cache is reported through
            // alreadyOwned; with a null list there is nothing to report, so it falls back to an
            // error.
            case BillingResponseCode.ITEM_ALREADY_OWNED: {
                if (purchases != null) {
                    alreadyOwned(purchases);
                } else {
                    if (m_Callback != null) {
                        m_Callback.onError(STATE_INIT, billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }
                break;
            }
            // All these codes map to one onError tagged STATE_INIT, whichever flow caused them;
            // codes not listed fall through to default and send nothing.
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingResponseCode.DEVELOPER_ERROR:
            case BillingResponseCode.ERROR:
            case BillingResponseCode.ITEM_NOT_OWNED:
            case BillingResponseCode.NETWORK_ERROR: {
                if (m_Callback != null) {
                    m_Callback.onError(STATE_INIT, billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
                break;
            }
            default:
                // Other response codes are ignored.
                break;
        }
    }

    /**
     * Launches the in-app purchase sheet for a product already loaded by QueryPurchaseSKU. The ID
     * is matched against m_aryPurchaseDetails, so an ID missing from the last query result gives
     * onError(STATE_PURCHASE, 0, "SKU no found") without calling the library. The flow's result
     * arrives later in onPurchasesUpdated; this method itself reports only a failure to launch.
     */
    public static void PurchaseSKU(Activity activity, String skuOrId, String AccountID, String ProfileID) {
        Log.i(TAG, "PurchaseSKU: " + skuOrId + " ,AccountID: " + AccountID + " ,ProfileID: " + ProfileID);
        if (m_BillingClient == null) {
            if (m_Callback != null) {
                m_Callback.onError(STATE_PURCHASE, -100, "GoogleWallet no init");
            }
        } else {
            if (m_BillingClient.isReady()) {
                for (ProductDetails skuDetails : m_aryPurchaseDetails) {
                    if (skuDetails.getProductId().equals(skuOrId)) {
                        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        BillingFlowParams.ProductDetailsParams.Builder productBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                        productBuilder.setProductDetails(skuDetails);
                        productDetailsParamsList.add(productBuilder.build());
                        // The account and profile IDs set here come back in the purchase's
                        // AccountIdentifiers, which getAccountProfile reads when the purchase is
                        // handled.
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setObfuscatedAccountId(AccountID) // set AccountID
                                .setObfuscatedProfileId(ProfileID) // set ProfileID
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();
                        BillingResult billingResult = m_BillingClient.launchBillingFlow(activity, billingFlowParams);
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            if (m_Callback != null) {
                                m_Callback.onError(STATE_PURCHASE, billingResult.getResponseCode(), billingResult.getDebugMessage());
                            }
                        }
                        // Returns after the first match, so a launch attempt happens at most once
                        // per call even if the cache held a duplicate ID.
                        return;
                    }
                }
                if (m_Callback != null) {
                    m_Callback.onError(STATE_PURCHASE, 0, "SKU no found");
                }
            } else {
                if (m_Callback != null) {
                    m_Callback.onError(STATE_PURCHASE, -101, "GoogleWallet no ready");
                }
            }
        }
    }

    /**
     * Consumes a purchase rebuilt from its original JSON and signature, for example the values of
     * a Purchase received earlier. The Purchase constructor parses the JSON; an exception from it
     * or from building the params is printed to standard output and no callback is called.
     */
    public static void ConsumeManual(String Json, String Signature) {
        Log.i(TAG, "consumeManual");
        if (m_BillingClient == null) {
            if (m_Callback != null) {
                m_Callback.onError(STATE_COMSUME, -100, "GoogleWallet no init");
            }
        } else {
            if (m_BillingClient.isReady()) {
                try {
                    Purchase purchase = new Purchase(Json, Signature);
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    // The lambda captures the rebuilt purchase so onConsumeResult can read its
                    // account identifiers.
                    m_BillingClient.consumeAsync(consumeParams,
                            (billingResult, purchaseToken) -> onConsumeResult(purchase, billingResult, purchaseToken));
                } catch (Exception ex) {
                    ex.printStackTrace(System.out);
                }
            } else {
                if (m_Callback != null) {
                    m_Callback.onError(STATE_COMSUME, -101, "GoogleWallet no ready");
                }
            }
        }
    }

    /**
     * Asks the library for the subscriptions the user holds now; onQuerySubscriptionResult then
     * acknowledges or reports each one found in m_arySubscriptionDetails and calls onQueryFinish.
     */
    public static void QuerySubscription() {
        Log.i(TAG, "QuerySubscription");
        if (m_BillingClient == null) {
            if (m_Callback != null) {
                m_Callback.onError(STATE_QUERY, -100, "GoogleWallet no init");
            }
        } else {
            if (m_BillingClient.isReady()) {
                final QueryPurchasesParams.Builder params =
                        QueryPurchasesParams.newBuilder();
                params.setProductType(ProductType.SUBS);
                m_BillingClient.queryPurchasesAsync(params.build(), GoogleWallet::onQuerySubscriptionResult);
            } else {
                if (m_Callback != null) {
                    m_Callback.onError(STATE_QUERY, -101, "GoogleWallet no ready");
                }
            }
        }
    }

    /**
     * Opens the Play Store subscription management page in whatever app handles ACTION_VIEW. A
     * non-empty productID adds sku and package query parameters so one subscription is shown; null
     * or empty opens the general list. It uses neither the billing client nor the callback, so it
     * works without init.
     */
    public static void ShowSubscriptionControl(Activity activity, String productID) {
        String iapSubscriptionURL = "https://play.google.com/store/account/subscriptions";

        if (productID != null && !productID.isEmpty()) {
            // Locale.US is passed so the formatting does not depend on the device locale.
            iapSubscriptionURL = String.format(
                    Locale.US,
                    "https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                    productID, activity.getPackageName());
        }

        // If no app can handle the intent, startActivity throws ActivityNotFoundException, which
        // is caught and printed here instead of reaching the caller.
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(iapSubscriptionURL));
            activity.startActivity(browserIntent);
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
    }

    /**
     * Works like PurchaseSKU but looks the ID up in m_arySubscriptionDetails and tags its errors
     * STATE_SUBSCRIPTION; the purchase result again arrives later in onPurchasesUpdated.
     */
    public static void SubscriptionSKU(Activity activity, String skuOrId, String AccountID, String ProfileID) {
        Log.i(TAG, "SubscriptionSKU: " + skuOrId);
        if (m_BillingClient == null) {
            if (m_Callback != null) {
                m_Callback.onError(STATE_SUBSCRIPTION, -100, "GoogleWallet no init");
            }
        } else {
            if (m_BillingClient.isReady()) {
                for (ProductDetails details : m_arySubscriptionDetails) {
                    if (details.getProductId().equals(skuOrId)) {
                        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        BillingFlowParams.ProductDetailsParams.Builder productBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                        productBuilder.setProductDetails(details);

                        // Subscription products need an offerToken
                        List<ProductDetails.SubscriptionOfferDetails> offersDetails = details.getSubscriptionOfferDetails();
                        // Only the first offer in the returned list is used; with a null or empty
                        // offer list the params are built with no offer token.
                        if (offersDetails != null && !offersDetails.isEmpty()) {
                            String offerToken = offersDetails.get(0).getOfferToken();
                            productBuilder.setOfferToken(offerToken);
                        }

                        productDetailsParamsList.add(productBuilder.build());

                        // Set up the subscription flow
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setObfuscatedAccountId(AccountID) // set AccountID
                                .setObfuscatedProfileId(ProfileID) // set ProfileID
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();
                        BillingResult billingResult = m_BillingClient.launchBillingFlow(activity, flowParams);
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            if (m_Callback != null) {
                                m_Callback.onError(STATE_SUBSCRIPTION, billingResult.getResponseCode(), billingResult.getDebugMessage());
                            }
                        }
                        return;
                    }
                }
                if (m_Callback != null) {
                    m_Callback.onError(STATE_SUBSCRIPTION, 0, "SKU no found");
                }
            } else {
                if (m_Callback != null) {
                    m_Callback.onError(STATE_SUBSCRIPTION, -101, "GoogleWallet no ready");
                }
            }
        }
    }

    /**
     * Result of QuerySubscriptionSKU. On OK the subscription cache is replaced with exactly the
     * returned details, so a requested ID the store did not return can no longer be launched; on
     * failure the old cache is kept. onSKUDetail gets the cache list itself, not a copy.
     */
    public static void onQuerySubscriptionSkuResult(
            BillingResult billingResult, QueryProductDetailsResult response) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingResponseCode.OK) {
            m_arySubscriptionDetails.clear();
            m_arySubscriptionDetails.addAll(response.getProductDetailsList());
            if (m_Callback != null) {
                m_Callback.onSKUDetail(m_arySubscriptionDetails);
            }
        } else {
            if (m_Callback != null) {
                m_Callback.onError(STATE_SUBSCRIPTION, billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        }
    }

    /**
     * Result of QuerySubscription. onQueryFinish fires as soon as processSubscription returns,
     * while the acknowledgements it started are still asynchronous, so onSubscriptionSuccessed for
     * newly acknowledged items can arrive after onQueryFinish.
     */
    public static void onQuerySubscriptionResult(
            BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingResponseCode.OK) {
            processSubscription(purchases);
            if (m_Callback != null) {
                m_Callback.onQueryFinish();
            }
        } else {
            if (m_Callback != null) {
                m_Callback.onError(STATE_QUERY, billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        }
    }

    /**
     * Runs when an acknowledgePurchase started by processSubscription finishes. OK and
     * ITEM_ALREADY_OWNED both count as success; any other code is only logged and no callback is
     * sent. Purchase time is divided by 1000 to turn milliseconds into seconds, e.g. 12999 ms
     * becomes 12, the remainder dropped by integer division.
     */
    public static void onSubscriptionAcknowledgeResult(Purchase purchase, String accountId, String profileId, BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.i(TAG, "processSubscription ResponseCode: " + responseCode);
        if (responseCode == BillingResponseCode.OK || responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.i(TAG, "Subscription -----------------------------------------------------------");
            Log.i(TAG, purchase.getOriginalJson());
            Log.i(TAG, purchase.getSignature());
            Log.i(TAG, "------------------------------------------------------------------------");
            if (m_Callback != null) {
                m_Callback.onSubscriptionSuccessed(purchase, accountId, profileId, purchase.getPurchaseTime() / 1000L, purchase.isAutoRenewing());
            }
        }
    }

    /**
     * Asks the library for the user's in-app purchases; onQueryPurchasesResult runs them through
     * processPurchases, so completed purchases that are still unconsumed are reported and consumed
     * again.
     */
    public static void QueryPurchases() {
        Log.i(TAG, "QueryPurchases");
        if (m_BillingClient == null) {
            if (m_Callback != null) {
                m_Callback.onError(STATE_QUERY, -100, "GoogleWallet no init");
            }
        } else {
            if (m_BillingClient.isReady()) {
                final QueryPurchasesParams.Builder params =
                        QueryPurchasesParams.newBuilder();
                params.setProductType(ProductType.INAPP);
                m_BillingClient.queryPurchasesAsync(params.build(), GoogleWallet::onQueryPurchasesResult);
            } else {
                if (m_Callback != null) {
                    m_Callback.onError(STATE_QUERY, -101, "GoogleWallet no ready");
                }
            }
        }
    }

    /**
     * Builds one SUBS product entry per ID and sends them in one request whose result goes to
     * onQuerySubscriptionSkuResult. SKUs must not be null, since its size is read before any
     * check.
     */
    public static void QuerySubscriptionSKU(ArrayList<String> SKUs) {
        Log.i(TAG, "QuerySubscriptionSKU: " + SKUs.size());
        if (m_BillingClient == null) {
            if (m_Callback != null) {
                m_Callback.onError(STATE_SUBSCRIPTION, -100, "GoogleWallet no init");
            }
        } else {
            if (m_BillingClient.isReady()) {
                ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                for (String sku : SKUs) {
                    QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(ProductType.SUBS)
                            .build();
                    productList.add(product);
                }
                QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
                params.setProductList(productList);
                m_BillingClient.queryProductDetailsAsync(params.build(), GoogleWallet::onQuerySubscriptionSkuResult);
            } else {
                if (m_Callback != null) {
                    m_Callback.onError(STATE_SUBSCRIPTION, -101, "GoogleWallet no ready");
                }
            }
        }
    }

    /**
     * Same as QuerySubscriptionSKU for INAPP products. Errors from this call are tagged
     * STATE_PURCHASE, while an error in its result is tagged STATE_QUERY by
     * onQueryPurchaseSkuResult.
     */
    public static void QueryPurchaseSKU(ArrayList<String> SKUs) {
        Log.i(TAG, "QueryPurchaseSKU: " + SKUs.size());
        if (m_BillingClient == null) {
            if (m_Callback != null) {
                m_Callback.onError(STATE_PURCHASE, -100, "GoogleWallet no init");
            }
        } else {
            if (m_BillingClient.isReady()) {
                final ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                for (String sku : SKUs) {
                    QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(ProductType.INAPP)
                            .build();
                    productList.add(product);
                }
                QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
                params.setProductList(productList);
                m_BillingClient.queryProductDetailsAsync(params.build(), GoogleWallet::onQueryPurchaseSkuResult);
            } else {
                if (m_Callback != null) {
                    m_Callback.onError(STATE_PURCHASE, -101, "GoogleWallet no ready");
                }
            }
        }
    }

    /**
     * Result of QueryPurchaseSKU. On OK the in-app cache is replaced with exactly the returned
     * details and handed to onSKUDetail; on failure the old cache stays.
     */
    public static void onQueryPurchaseSkuResult(BillingResult billingResult, QueryProductDetailsResult response) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingResponseCode.OK) {
            m_aryPurchaseDetails.clear();
            m_aryPurchaseDetails.addAll(response.getProductDetailsList());
            if (m_Callback != null) {
                m_Callback.onSKUDetail(m_aryPurchaseDetails);
            }
        } else {
            if (m_Callback != null) {
                m_Callback.onError(STATE_QUERY, billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        }
    }

    /**
     * Result of QueryPurchases; onQueryFinish fires right after processPurchases returns, before
     * the consumes it started have finished.
     */
    public static void onQueryPurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingResponseCode.OK) {
            processPurchases(purchases);
            if (m_Callback != null) {
                m_Callback.onQueryFinish();
            }
        } else {
            if (m_Callback != null) {
                m_Callback.onError(STATE_QUERY, billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        }
    }

    /**
     * Completes ConsumeManual. The account and profile IDs are read from the rebuilt purchase
     * here, and stay empty strings when it carries no identifiers.
     */
    public static void onConsumeResult(Purchase purchase, BillingResult billingResult, String purchaseToken) {
        String accountId = "";
        String profileId = "";
        if (purchase.getAccountIdentifiers() != null) {
            accountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            profileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        }
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingResponseCode.OK) {
            if (m_Callback != null) {
                m_Callback.onConsumeSuccessed(purchase, accountId, profileId);
            }
        } else {
            if (m_Callback != null) {
                m_Callback.onError(STATE_COMSUME, billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        }
    }

    /**
     * Completes a consume started in processPurchases, where the IDs were already read, so they
     * are passed in instead of read again.
     */
    public static void onPurchaseConsumeResult(Purchase purchase, String accountId, String profileId, BillingResult billingResult, String purchaseToken) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingResponseCode.OK) {
            if (m_Callback != null) {
                m_Callback.onConsumeSuccessed(purchase, accountId, profileId);
            }
        } else {
            if (m_Callback != null) {
                m_Callback.onError(STATE_COMSUME, billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        }
    }

    /**
     * Stores the callback on every call. If a client already exists it sends onService(true) at
     * once without checking isReady. Otherwise it builds a client with pending purchases enabled
     * for one-time products and prepaid plans and starts connecting; the outcome arrives later in
     * onBillingSetupFinished, so callers wait for onService(true) before querying or they get
     * -101.
     */
    public static void init(Activity activity, WalletCallback callback) {
        m_Callback = callback;
        if (m_BillingClient != null) {
            if (m_Callback != null) {
                m_Callback.onService(true);
            }
        } else {
            Log.i(TAG, "init");
            PendingPurchasesParams.Builder parentParams = PendingPurchasesParams.newBuilder();
            parentParams.enableOneTimeProducts();
            parentParams.enablePrepaidPlans();
            PendingPurchasesParams pendingPurchasesParams = parentParams.build();
            m_BillingClient = BillingClient.newBuilder(activity)
                    .enablePendingPurchases(pendingPurchasesParams)
                    .setListener(GoogleWallet::onPurchasesUpdated)
                    .build();
            // The listener reads the callback through getCallback() when each event arrives, so a
            // callback replaced by a later init is the one notified.
            m_BillingClient.startConnection(new BillingClientStateListener() {

                // On disconnect both caches are emptied and the client and callback dropped, so
                // every later call reports -100 (to nobody, since the callback is gone) until init
                // runs again and the product queries are repeated.
                @Override
                public void onBillingServiceDisconnected() {
                    Log.i(TAG, "Service Disconnect");
                    if (getCallback() != null) {
                        getCallback().onService(false);
                        getCallback().onError(STATE_INIT, 0, "Billing Service Disconnected");
                    }
                    // The getters return the live lists, so clear() empties the caches themselves.
                    getPurchaseDetails().clear();
                    getSubscriptionDetails().clear();
                    clearBillingClient();
                    clearCallback();
                }

                // A non-OK setup only reports the error and leaves m_BillingClient assigned, so a
                // later init takes the existing-client branch instead of building a new one.
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingResponseCode.OK) {
                        Log.i(TAG, "Service Connect");
                        if (getCallback() != null) {
                            getCallback().onService(true);
                        }
                    } else {
                        if (getCallback() != null) {
                            getCallback().onError(STATE_INIT, billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                    }
                }

            });
        }
    }

    /**
     * The callback is dropped before endConnection, so library events that arrive afterwards find
     * m_Callback null and are ignored.
     */
    public static void release() {
        m_aryPurchaseDetails.clear();
        m_arySubscriptionDetails.clear();
        m_Callback = null;
        if (m_BillingClient != null) {
            m_BillingClient.endConnection();
            m_BillingClient = null;
        }
        Log.i(TAG, "release");
    }

    /**
     * Handles only purchases with at least one product ID in m_aryPurchaseDetails; if
     * QueryPurchaseSKU has not succeeded, the cache is empty and every purchase is skipped.
     * PURCHASED ones are reported and then consumed, PENDING ones are reported as pending, and
     * other states are ignored. Nothing happens when the client is null.
     */
    private static void processPurchases(List<Purchase> purchases) {
        if (m_BillingClient != null) {
            for (Purchase purchase : purchases) {
                // The inner break leaves the product-ID loop on a match; the check below then
                // leaves the details loop too.
                boolean shouldProcess = false;
                for (ProductDetails details : m_aryPurchaseDetails) {
                    String sku = details.getProductId();
                    for (String productID : purchase.getProducts()) {
                        if (Objects.equals(productID, sku)) {
                            shouldProcess = true;
                            break;
                        }
                    }
                    if (shouldProcess) {
                        break;
                    }
                }

                if (!shouldProcess) {
                    continue;
                }

                // getAccountProfile writes account into index 0 and profile into index 1.
                String[] ids = new String[2];
                getAccountProfile(purchase, ids);
                String accountId = ids[0];
                String profileId = ids[1];

                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Handle successful purchase
                    Log.i(TAG, "Purchase ---------------------------------------------------------------");
                    Log.i(TAG, purchase.getOriginalJson());
                    Log.i(TAG, purchase.getSignature());
                    Log.i(TAG, "------------------------------------------------------------------------");
                    if (m_Callback != null) {
                        m_Callback.onPurchaseSuccessed(purchase, accountId, profileId);
                    }
                    // onPurchaseSuccessed fires before the consume starts; onConsumeSuccessed
                    // follows when it completes. If the consume fails, the purchase stays
                    // unconsumed, so a later QueryPurchases can return and process it again.
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    m_BillingClient.consumeAsync(consumeParams,
                            (billingResult, purchaseToken) -> onPurchaseConsumeResult(purchase, accountId, profileId, billingResult, purchaseToken));
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    if (m_Callback != null) {
                        m_Callback.onPurchasePending(purchase, accountId, profileId);
                    }
                }
            }
        }
    }

    /**
     * Handles only purchases with a product ID in m_arySubscriptionDetails. Subscriptions are
     * acknowledged rather than consumed, so they stay owned; one already acknowledged is reported
     * at once, and any other is acknowledged first and reported in
     * onSubscriptionAcknowledgeResult.
     */
    private static void processSubscription(List<Purchase> purchases) {
        if (m_BillingClient != null) {
            for (Purchase purchase : purchases) {
                boolean shouldProcess = false;
                for (ProductDetails details : m_arySubscriptionDetails) {
                    String sku = details.getProductId();
                    for (String productID : purchase.getProducts()) {
                        if (Objects.equals(productID, sku)) {
                            shouldProcess = true;
                            break;
                        }
                    }
                    if (shouldProcess) {
                        break;
                    }
                }

                if (!shouldProcess) {
                    continue;
                }

                String[] ids = new String[2];
                getAccountProfile(purchase, ids);
                String accountId = ids[0];
                String profileId = ids[1];

                // Acknowledged purchases skip the library call, so re-running QuerySubscription
                // reports owned subscriptions again each time.
                if (purchase.isAcknowledged()) {
                    // Handle acknowledged purchase
                    Log.i(TAG, "processSubscription isAcknowledged: " + purchase.getOrderId());
                    if (m_Callback != null) {
                        m_Callback.onSubscriptionSuccessed(purchase, accountId, profileId, purchase.getPurchaseTime() / 1000L, purchase.isAutoRenewing());
                    }
                } else {
                    // Acknowledge the purchase
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    m_BillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            billingResult -> onSubscriptionAcknowledgeResult(purchase, accountId, profileId, billingResult));
                }
            }
        }
    }

    /**
     * Checks each purchase against the in-app cache and then, separately, the subscription cache;
     * a purchase whose products appear in both gets onAlreadyOwned twice, and one in neither gets
     * nothing.
     */
    private static void alreadyOwned(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            boolean hasMatch = false;

            // PURCHASE: check against in-app purchases
            for (ProductDetails details : m_aryPurchaseDetails) {
                String sku = details.getProductId();
                for (String productID : purchase.getProducts()) {
                    if (Objects.equals(productID, sku)) {
                        hasMatch = true;
                        break;
                    }
                }
                if (hasMatch) {
                    break;
                }
            }

            if (hasMatch) {
                Log.i(TAG, "Purchase (Already Owned)------------------------------------------------");
                Log.i(TAG, purchase.getOriginalJson());
                Log.i(TAG, purchase.getSignature());
                Log.i(TAG, "------------------------------------------------------------------------");
                if (m_Callback != null) {
                    m_Callback.onAlreadyOwned(purchase);
                }
            }

            // Reset for the second check, which is done even when the in-app check already
            // matched.
            boolean hasSubscriptionMatch = false;

            // SUBSCRIPTION: check against subscriptions
            for (ProductDetails details : m_arySubscriptionDetails) {
                String sku = details.getProductId();
                for (String productID : purchase.getProducts()) {
                    if (Objects.equals(productID, sku)) {
                        hasSubscriptionMatch = true;
                        break;
                    }
                }
                if (hasSubscriptionMatch) {
                    break;
                }
            }

            if (hasSubscriptionMatch) {
                Log.i(TAG, "Subscription (Already Owned)---------------------------------------------");
                Log.i(TAG, purchase.getOriginalJson());
                Log.i(TAG, purchase.getSignature());
                Log.i(TAG, "-------------------------------------------------------------------------");
                if (m_Callback != null) {
                    m_Callback.onAlreadyOwned(purchase);
                }
            }
        }
    }

    /**
     * Writes the account ID into idsOut[0] and the profile ID into idsOut[1], so the array needs
     * at least two slots; both are empty strings when the purchase has no AccountIdentifiers.
     */
    private static void getAccountProfile(Purchase purchase, String[] idsOut) {
        String accountId = "";
        String profileId = "";
        AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
        if (identifiers != null) {
            accountId = identifiers.getObfuscatedAccountId();
            profileId = identifiers.getObfuscatedProfileId();
        }
        idsOut[0] = accountId;
        idsOut[1] = profileId;
    }

    /**
     * Accessor used by the anonymous connection listener in init.
     */
    public static WalletCallback getCallback() {
        return m_Callback;
    }

    /**
     * Returns the live cache as a raw ArrayList, so a caller that changes it changes what
     * purchases are matched.
     */
    public static ArrayList getPurchaseDetails() {
        return m_aryPurchaseDetails;
    }

    public static ArrayList getSubscriptionDetails() {
        return m_arySubscriptionDetails;
    }

    /**
     * Used by the disconnect handler; the next init sets a new callback.
     */
    public static void clearCallback() {
        m_Callback = null;
    }

    /**
     * Only drops the reference, unlike release, which also calls endConnection; a null reference
     * makes the next init build a new client.
     */
    public static void clearBillingClient() {
        m_BillingClient = null;
    }

    /**
     * Base class with empty methods, so a subclass overrides only the events it needs.
     */
    public static class WalletCallback {
        public void onService(boolean connected) {
        }

        /**
         * iError is one of the STATE_ values; iResponseCode is a BillingResponseCode, or -100 when
         * there is no client, -101 when it is not ready, 0 for an unknown SKU or a disconnect.
         */
        public void onError(int iError, int iResponseCode, String msg) {
        }

        public void onCanceled() {
        }

        public void onPurchaseSuccessed(Purchase purchase, String accountId, String profileId) {
        }

        public void onPurchasePending(Purchase purchase, String accountId, String profileId) {
        }

        public void onQueryFinish() {
        }

        public void onConsumeSuccessed(Purchase purchase, String accountId, String profileId) {
        }

        public void onAlreadyOwned(Purchase purchase) {
        }

        /**
         * Receives the live cache of whichever query just finished, in-app or subscription;
         * nothing in the call says which.
         */
        public void onSKUDetail(ArrayList<ProductDetails> details) {
        }

        /**
         * Both callers pass the purchase time in seconds as expiryTime, plus the purchase's
         * auto-renew flag.
         */
        public void onSubscriptionSuccessed(Purchase purchase, String accountId, String profileId, long expiryTime, boolean isAutoRenewing) {
        }
    }

}
