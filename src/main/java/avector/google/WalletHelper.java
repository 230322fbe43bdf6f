/*
 * Connects the engine's native code to the GoogleWallet billing layer in both directions. The
 * public static methods forward native requests for setup, product queries, purchases, consumption
 * and purchase queries. The callback registered in init turns billing events into calls on
 * matching native methods. Purchases cross the boundary as their original JSON plus signature, so
 * the native side gets the raw receipt instead of Purchase objects. init has to run first, because
 * it hands GoogleWallet the engine's current activity and the callback object.
 */
package avector.google;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collections;

import org.axmol.lib.AxmolEngine;

public class WalletHelper {
    public static void init() {
        // The anonymous callback is the only route from billing events to native code; its
        // overrides forward each event to a native method.
        GoogleWallet.init(AxmolEngine.getActivity(), new GoogleWallet.WalletCallback() {
            @Override
            public void onSKUDetail(ArrayList<ProductDetails> aryDetail) {
                // Only products that have one-time purchase offer details are reported, as product
                // id plus the store's formatted price string; any other product is skipped without
                // notice.
                for (ProductDetails pd : aryDetail) {
                    ProductDetails.OneTimePurchaseOfferDetails od = pd.getOneTimePurchaseOfferDetails();
                    if (od == null) {
                        continue;
                    }
                    nativeSKUDetails(pd.getProductId(), od.getFormattedPrice());
                }
                // Sent after the loop even when the list is empty, so native code can tell that
                // the batch of price reports is complete.
                nativeQuerySKUFinish();
            }
            @Override
            public void onPurchasePending(Purchase purchase, String accountID, String profileID) {
                // Account and profile IDs are not forwarded; native code receives only the receipt
                // JSON and its signature.
                nativeWalletPurchasePending(purchase.getOriginalJson(), purchase.getSignature());
            }
            @Override
            public void onPurchaseSuccessed(Purchase purchase, String accountID, String profileID) {
                nativeWalletPurchaseSuccessed(purchase.getOriginalJson(), purchase.getSignature());
            }
            @Override
            public void onSubscriptionSuccessed(Purchase purchase, String accountID, String profileID, long expiryTime, boolean isAutoRenewing) {
                // Subscriptions reuse the purchase-success native call, so the expiry time and
                // auto-renew flag are dropped here.
                nativeWalletPurchaseSuccessed(purchase.getOriginalJson(), purchase.getSignature());
            }
            @Override
            public void onConsumeSuccessed(Purchase purchase, String accountID, String profileID) {
                nativeWalletConsumeSuccessed(purchase.getOriginalJson(), purchase.getSignature());
            }
            @Override
            public void onCanceled() {
                nativeWalletPurchaseCanceled();
            }
            @Override
            public void onService(boolean ready) {
                // A service that is not ready produces no native call at all.
                if (ready) {
                    nativeWalletReady();
                }
            }
            @Override
            public void onError(int state, int code, String message) {
                nativeWalletError(state, code, message);
            }
        });
    }

    public static void release() {
        GoogleWallet.release();
    }

    public static void QuerySKU(String productIDs) {
        // An empty string returns before any query, so no nativeQuerySKUFinish follows it.
        if (productIDs.isEmpty()) {
            return;
        }
        // All IDs arrive in one string separated by the \001 control character; for example, two
        // IDs joined by a single separator split into a two-element list, and split drops trailing
        // empty entries.
        String separator = "\001";
        String[] aryID = productIDs.split(separator);
        ArrayList<String> productIdList = new ArrayList<String>();
        Collections.addAll(productIdList, aryID);
        GoogleWallet.QueryPurchaseSKU(productIdList);
    }

    public static void PurchaseSKU(String productID, String accountID, String profileID) {
        GoogleWallet.PurchaseSKU(AxmolEngine.getActivity(), productID, accountID, profileID);
    }

    public static void ConsumeManual(String purchase_data, String signature) {
        GoogleWallet.ConsumeManual(purchase_data, signature);
    }

    public static void QueryPurchases() {
        GoogleWallet.QueryPurchases();
    }

    private static native void nativeWalletReady();
    private static native void nativeWalletError(int state, int error, String text);
    private static native void nativeSKUDetails(String id, String cost);
    private static native void nativeQuerySKUFinish();
    private static native void nativeWalletPurchasePending(String json, String signature);
    private static native void nativeWalletPurchaseSuccessed(String json, String signature);
    private static native void nativeWalletConsumeSuccessed(String json, String signature);
    private static native void nativeWalletConsumeManual(int state, String json, String signature);
    private static native void nativeWalletPurchaseCanceled();
}
