/*
 * Wraps the Play Billing client in static state shared by every method. init builds a
 * BillingClient and connects asynchronously; QuerySKU then caches product details, which
 * PurchaseSKU searches to launch the billing flow, so a product must have been queried before it
 * can be bought. Results from the billing flow and from QueryPurchases both pass through
 * processPurchases, which reports PURCHASED items as successes and consumes them at once, and
 * reports PENDING ones. Outcomes and failures go to the single WalletCallback set in init, with
 * errors tagged by a STATE_ stage constant. release or a service disconnect clears all the shared
 * state.
 */
package org.sellelin;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

public class GoogleWallet {
    /**
     * Activity, callback and client are set by init and set to null by release and by a service
     * disconnect; every callback use checks for null first.
     */
    private static Activity m_Activity = null;
    private static WalletCallback m_Callback = null;
    private static BillingClient m_BillingClient = null;
    /**
     * Replaced as a whole by each successful QuerySKU and searched by PurchaseSKU; because the
     * field is final, the callback is handed this same list, which later queries clear and refill.
     */
    private static final ArrayList<ProductDetails> m_arySKUDetails = new ArrayList<ProductDetails>();

    /**
     * Stage tags passed as the first argument of onError; the "no init" and "no ready" errors
     * instead pass STATE_INIT as the stage and the requested stage as the code.
     */
    public static final int STATE_INIT = 1;
    public static final int STATE_QUERY = 2;
    public static final int STATE_PURCHASE = 3;
    public static final int STATE_COMSUME = 4;

    /**
     * Every method is an empty default, so a subclass overrides only the events it needs.
     */
    public static class WalletCallback {
        public void onReady() {}
        public void onError(int state, int code, String message) {}
        public void onSKUDetail(ArrayList<ProductDetails> aryDetail) {}
        public void onPurchasePending(Purchase purchase, String accountID, String profileID) {}
        public void onPurchaseCanceled() {}
        public void onPurchaseSuccessed(Purchase purchase, String accountID, String profileID) {}
        public void onConsumeSuccessed(Purchase purchase, String accountID, String profileID) {}
        public void onConsumeManual(int state, Purchase purchase, String accountID, String profileID) {}
    }

    /**
     * Receives results of launchBillingFlow: OK with a non-null list goes to processPurchases,
     * USER_CANCELED to onPurchaseCanceled, and anything else, including OK with a null list,
     * becomes onError with STATE_PURCHASE.
     */
    private static final PurchasesUpdatedListener m_PurchasesUpdatedListener = (billingResult, purchases) -> {
        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && (purchases != null)) {
            processPurchases(purchases);
            return;
        }
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (m_Callback != null) {
                m_Callback.onPurchaseCanceled();
            }
        }
        else {
            // ITEM_ALREADY_OWNED is only logged in addition; it is still reported through the
            // error callback below.
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                Log.i("Wallet", "ITEM_ALREADY_OWNED >> " + billingResult.getDebugMessage());
            }
            if (m_Callback != null) {
                m_Callback.onError(GoogleWallet.STATE_PURCHASE, billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        }
    };

    public static void init(Activity activity, WalletCallback callback) {
        m_Activity = activity;
        m_Callback = callback;
        // enablePendingPurchases lets pending purchases reach processPurchases in the PENDING
        // state.
        m_BillingClient = BillingClient.newBuilder(m_Activity).enablePendingPurchases().setListener(m_PurchasesUpdatedListener).build();
        // Connection is asynchronous: onReady or an STATE_INIT error arrives later, and QuerySKU
        // or PurchaseSKU called before then fail their isReady check.
        m_BillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (m_Callback != null) {
                        m_Callback.onReady();
                    }
                }
                else {
                    if (m_Callback != null) {
                        m_Callback.onError(GoogleWallet.STATE_INIT, result.getResponseCode(), result.getDebugMessage());
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                if (m_Callback != null) {
                    // Reported with code 0 and a fixed message. Clearing the callback afterwards
                    // means later requests return without any notice until init runs again.
                    m_Callback.onError(GoogleWallet.STATE_INIT, 0, "Billing Service Disconnected");
                }
                m_arySKUDetails.clear();
                m_BillingClient = null;
                m_Activity = null;
                m_Callback = null;
            }
        });
    }

    /**
     * Also works when init never ran: fields are cleared and the null check skips endConnection.
     */
    public static void release() {
        m_arySKUDetails.clear();
        m_Callback = null;
        m_Activity = null;
        if (m_BillingClient != null) {
            m_BillingClient.endConnection();
            m_BillingClient = null;
        }
    }

    public static void QueryPurchases() {
        Log.i("Wallet", "QueryPurchases()");
        QueryPurchasesParams.Builder params = QueryPurchasesParams.newBuilder();
        // Only one-time INAPP products are asked for; owned items found here go through
        // processPurchases, so any still PURCHASED are reported and consumed again.
        params.setProductType(BillingClient.ProductType.INAPP);
        m_BillingClient.queryPurchasesAsync(params.build(), (billingResult, purchases)->{
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                processPurchases(purchases);
            }
            else {
                if (m_Callback != null) {
                    m_Callback.onError(GoogleWallet.STATE_QUERY, billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Handles each purchase on its own; account and profile IDs default to empty strings when the
     * purchase carries no identifiers, otherwise they are the values set on the flow in
     * PurchaseSKU.
     */
    private static void processPurchases(List<Purchase> purchases) {
        for(Purchase purchase : purchases) {
            String accountid = "";
            String profileid = "";
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (accountIdentifiers != null) {
                accountid = accountIdentifiers.getObfuscatedAccountId();
                profileid = accountIdentifiers.getObfuscatedProfileId();
            }
            // Success is reported before consuming, so a later consume failure arrives as a
            // separate STATE_COMSUME error after the success. States other than PURCHASED and
            // PENDING are ignored.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                Log.i("Wallet", "---------------------------------------------------------------------------");
                Log.i("Wallet", purchase.getOriginalJson());
                Log.i("Wallet", purchase.getSignature());
                Log.i("Wallet", "---------------------------------------------------------------------------");
                if (m_Callback != null) {
                    m_Callback.onPurchaseSuccessed(purchase, accountid, profileid);
                }
                ConsumeParams.Builder params = ConsumeParams.newBuilder();
                params.setPurchaseToken(purchase.getPurchaseToken());
                // Copies into locals that are never reassigned, because the lambda below cannot
                // capture accountid and profileid, which were reassigned above.
                String final_accountid = accountid;
                String final_profileid = profileid;
                // Consuming the purchase lets the same product be bought again; the result is
                // reported asynchronously.
                m_BillingClient.consumeAsync(params.build(), (billingResult, purchaseToken)->{
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (m_Callback != null) {
                            m_Callback.onConsumeSuccessed(purchase, final_accountid, final_profileid);
                        }
                    }
                    else {
                        if (m_Callback != null) {
                            m_Callback.onError(GoogleWallet.STATE_COMSUME, billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                    }
                });
            }
            else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                if (m_Callback != null) {
                    m_Callback.onPurchasePending(purchase, accountid, profileid);
                }
            }
        }
    }

    public static void QuerySKU(ArrayList<String> arySKU) {
        // Both guards report STATE_INIT with STATE_QUERY as the code; once the callback has been
        // cleared, the call returns without any notice.
        if (m_BillingClient == null) {
            if (m_Callback != null) {
                m_Callback.onError(GoogleWallet.STATE_INIT, GoogleWallet.STATE_QUERY, "GoogleWallet no init");
            }
            return;
        }
        if (m_BillingClient.isReady() == false) {
            if (m_Callback != null) {
                m_Callback.onError(GoogleWallet.STATE_INIT, GoogleWallet.STATE_QUERY, "GoogleWallet no ready");
            }
            return;
        }
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Each id becomes one INAPP product entry; an empty list is still sent as-is.
        for (String productId : arySKU) {
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductType(BillingClient.ProductType.INAPP).setProductId(productId).build());
        }
        QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
        params.setProductList(productList);
        m_BillingClient.queryProductDetailsAsync(params.build(), (billingResult, details)->{
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // The cache changes only on success; a failed query leaves the previous details
                // for PurchaseSKU.
                m_arySKUDetails.clear();
                m_arySKUDetails.addAll(details);
                if (m_Callback != null) {
                    m_Callback.onSKUDetail(m_arySKUDetails);
                }
            }
            else {
                if (m_Callback != null) {
                    m_Callback.onError(GoogleWallet.STATE_QUERY, billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    public static void PurchaseSKU(String sku, String accountid, String profileid) {
        if (m_BillingClient == null) {
            if (m_Callback != null) {
                m_Callback.onError(GoogleWallet.STATE_INIT, GoogleWallet.STATE_PURCHASE, "GoogleWallet no init");
            }
            return;
        }
        if (m_BillingClient.isReady() == false) {
            if (m_Callback != null) {
                m_Callback.onError(GoogleWallet.STATE_INIT, GoogleWallet.STATE_PURCHASE, "GoogleWallet no ready");
            }
            return;
        }
        // Linear search of the cached details by product id; the first match launches the flow.
        // For example, if QuerySKU never succeeded the cache is empty and the call ends with
        // onError(STATE_PURCHASE, 0, "SKU no found").
        for(ProductDetails details : m_arySKUDetails) {
            if (details.getProductId().equals(sku)) {
                List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
                BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder;
                productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                productDetailsParamsBuilder.setProductDetails(details);
                productList.add(productDetailsParamsBuilder.build());
                BillingFlowParams.Builder params = BillingFlowParams.newBuilder();
                params.setObfuscatedAccountId(accountid).setObfuscatedProfileId(profileid);
                params.setProductDetailsParamsList(productList);
                // The returned result only says whether the flow started; the purchase outcome
                // arrives later in m_PurchasesUpdatedListener.
                BillingResult result = m_BillingClient.launchBillingFlow(m_Activity, params.build());
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    if (m_Callback != null) {
                        m_Callback.onError(GoogleWallet.STATE_PURCHASE, result.getResponseCode(), result.getDebugMessage());
                    }
                }
                // Returning on both paths keeps the not-found error below from also being sent.
                return;
            }
        }
        // product id 查询不到
        if (m_Callback != null) {
            m_Callback.onError(GoogleWallet.STATE_PURCHASE, 0, "SKU no found");
        }
    }

    /**
     * Rebuilds a Purchase from the receipt JSON and signature so its token can be consumed. Here
     * the guards report STATE_COMSUME with code 0.
     */
    public static void consumeManual(String purchase, String signature) {
        if (m_BillingClient == null) {
            if (m_Callback != null) {
                m_Callback.onError(GoogleWallet.STATE_COMSUME, 0, "GoogleWallet no init");
            }
            return;
        }
        if (m_BillingClient.isReady() == false) {
            if (m_Callback != null) {
                m_Callback.onError(GoogleWallet.STATE_COMSUME, 0, "GoogleWallet no ready");
            }
            return;
        }
        try {
            // The Purchase constructor throws on invalid JSON; the catch below only prints it, so
            // no callback fires in that case.
            Purchase p = new Purchase(purchase, signature);
            ConsumeParams.Builder params = ConsumeParams.newBuilder();
            params.setPurchaseToken(p.getPurchaseToken());
            m_BillingClient.consumeAsync(params.build(), (billingResult, purchaseToken)->{
                String accountid = "";
                String profileid = "";
                AccountIdentifiers accountIdentifiers = p.getAccountIdentifiers();
                if (accountIdentifiers != null) {
                    accountid = accountIdentifiers.getObfuscatedAccountId();
                    profileid = accountIdentifiers.getObfuscatedProfileId();
                }
                if (m_Callback != null) {
                    // The billing response code goes into the state argument whether the consume
                    // succeeded or failed, so the receiver must check it.
                    m_Callback.onConsumeManual(billingResult.getResponseCode(), p, accountid, profileid);
                }
            });
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
}
