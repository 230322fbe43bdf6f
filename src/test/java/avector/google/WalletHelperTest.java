/*
 * Robolectric tests of the WalletHelper and GoogleWallet billing bridge against TestStore,
 * checking the lines each step sends to native code. setUp releases any wallet left from an
 * earlier test and clears the store, so each test starts unconnected with nothing bought. init
 * connects and reports nativeWalletReady once the main looper runs. Purchases need the product
 * caches that ready() fills, and an id not queried yet fails with SKU no found. Most answers come
 * from posted tasks, so tests idle the main looper before reading the recorded calls. A purchase
 * is reported with its original JSON and its signature.
 */
package avector.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import avector.NativeCalls;
import avector.axmol.cpp.AppActivity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WalletHelperTest
{
    /**
     * Prefix of every recorded native call.
     */
    private static final String W = "avector.google.WalletHelper.";

    @Rule
    public final NativeCalls calls = new NativeCalls();

    private AppActivity activity;

    @Before
    public void setUp()
    {
        // Called first so that a wallet left by an earlier test cannot answer in this one.
        WalletHelper.release();
        TestStore.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Drops whatever building the activity reported, so tests start from an empty record.
        calls.clear();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns an ArrayList, the type the subscription query is given in these tests.
     */
    private static ArrayList<String> ids(String... ids)
    {
        return new ArrayList<>(Arrays.asList(ids));
    }

    /** Connected, with both product caches filled, as the game is before it sells. */
    private void ready()
    {
        WalletHelper.init();
        idle();
        // Several product ids go in one string, separated by the \001 control character.
        WalletHelper.QuerySKU("coins_100\001coins_600");
        GoogleWallet.QuerySubscriptionSKU(ids("vip_month"));
        idle();
        // Clears the ready and query-finish lines so tests see only what follows.
        calls.clear();
    }

    private static String reported(String method, Purchase purchase)
    {
        // The recorded form of a purchase report: original JSON, a comma and space, then the
        // signature.
        return W + method + "(" + purchase.getOriginalJson() + ", " + purchase.getSignature() + ")";
    }

    private static boolean logged(String text)
    {
        // Some outcomes are only logged under the GoogleWallet tag and never sent to native code.
        return ShadowLog.getLogsForTag("GoogleWallet").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void initReportsReady()
    {
        WalletHelper.init();
        idle();
        assertEquals(Arrays.asList(W + "nativeWalletReady()"), calls.calls());
    }

    @Test
    public void querySkuReportsTheKnownInAppProductsThenFinishes()
    {
        WalletHelper.init();
        idle();
        calls.clear();
        // Of these four ids, only the two coin products are reported, in the order shown, with
        // their prices, followed by one finish line.
        WalletHelper.QuerySKU("coins_100\001gems_1\001vip_month\001coins_600");
        idle();
        assertEquals(Arrays.asList(W + "nativeSKUDetails(coins_100, US$0.99)",
                W + "nativeSKUDetails(coins_600, US$4.99)", W + "nativeQuerySKUFinish()"), calls.calls());
    }

    @Test
    public void purchaseSkuEndsUnpaidAndAnUnqueriedIdIsAnError()
    {
        ready();
        WalletHelper.PurchaseSKU("coins_100", "account-1", "profile-1");
        // The unqueried id fails inside the call, while the known id's purchase ends canceled only
        // after idling, which is why the error comes first.
        WalletHelper.PurchaseSKU("coins_9999", "account-1", "profile-1");
        idle();
        assertEquals(Arrays.asList(W + "nativeWalletError(3, 0, SKU no found)",
                W + "nativeWalletPurchaseCanceled()"), calls.calls());
    }

    @Test
    public void consumeManualConsumesOnlyAPaidPurchaseTheStoreHolds() throws Exception
    {
        ready();
        Purchase paid = TestStore.buy("coins_600", true, "account-1", "profile-1");
        WalletHelper.ConsumeManual(paid.getOriginalJson(), paid.getSignature());
        idle();
        // The token was consumed by the first call, so the second consume fails with code 8.
        WalletHelper.ConsumeManual(paid.getOriginalJson(), paid.getSignature());
        idle();
        assertEquals(Arrays.asList(reported("nativeWalletConsumeSuccessed", paid),
                W + "nativeWalletError(4, 8, The store knows no paid purchase with this token.)"), calls.calls());
    }

    @Test
    public void queryPurchasesReportsPaidAndPendingAndConsumesThePaid() throws Exception
    {
        ready();
        WalletHelper.QueryPurchases();
        idle();
        assertEquals(Collections.emptyList(), calls.calls());

        Purchase paid = TestStore.buy("coins_100", true, "account-1", "profile-1");
        Purchase pending = TestStore.buy("coins_600", false, "account-1", "profile-1");
        // The paid subscription is bought too, but QueryPurchases reports no line for it.
        TestStore.buy("vip_month", true, "account-1", "profile-1");
        WalletHelper.QueryPurchases();
        idle();
        // The paid purchase is reported, then the pending one, then the paid one's consumption.
        // After that the second query finds only the pending purchase.
        assertEquals(Arrays.asList(reported("nativeWalletPurchaseSuccessed", paid),
                reported("nativeWalletPurchasePending", pending),
                reported("nativeWalletConsumeSuccessed", paid)), calls.calls());

        calls.clear();
        WalletHelper.QueryPurchases();
        idle();
        assertEquals(Arrays.asList(reported("nativeWalletPurchasePending", pending)), calls.calls());
    }

    @Test
    public void releaseDropsTheWalletUntilTheNextInit()
    {
        ready();
        WalletHelper.release();
        // After release these calls report nothing, not even a not-ready error.
        WalletHelper.QuerySKU("coins_100");
        WalletHelper.PurchaseSKU("coins_100", "account-1", "profile-1");
        idle();
        assertEquals(Collections.emptyList(), calls.calls());

        WalletHelper.init();
        idle();
        // The new connection starts with an empty product cache, so the purchase fails inside the
        // call with SKU no found.
        WalletHelper.PurchaseSKU("coins_100", "account-1", "profile-1");
        assertEquals(Arrays.asList(W + "nativeWalletReady()", W + "nativeWalletError(3, 0, SKU no found)"),
                calls.calls());
    }

    @Test
    public void subscriptionQueryAndPurchaseEndUnpaid()
    {
        WalletHelper.init();
        idle();
        calls.clear();
        // The subscription query reports only a finish line. coins_100 is not found as a
        // subscription, and its error comes before vip_month's purchase ends canceled.
        GoogleWallet.QuerySubscriptionSKU(ids("vip_month", "coins_100"));
        idle();
        GoogleWallet.SubscriptionSKU(activity, "coins_100", "account-1", "profile-1");
        GoogleWallet.SubscriptionSKU(activity, "vip_month", "account-1", "profile-1");
        idle();
        assertEquals(Arrays.asList(W + "nativeQuerySKUFinish()", W + "nativeWalletError(5, 0, SKU no found)",
                W + "nativeWalletPurchaseCanceled()"), calls.calls());
    }

    @Test
    public void querySubscriptionAcknowledgesAPaidSubscriptionOnce() throws Exception
    {
        ready();
        Purchase subscription = TestStore.buy("vip_month", true, "account-1", "profile-1");
        GoogleWallet.QuerySubscription();
        idle();
        // The first query acknowledges the subscription in the store, logs its JSON and reports it
        // as successful.
        assertTrue(TestStore.owns(subscription.getPurchaseToken(), true));
        assertTrue(logged(subscription.getOriginalJson()));
        assertEquals(Arrays.asList(reported("nativeWalletPurchaseSuccessed", subscription)), calls.calls());

        calls.clear();
        GoogleWallet.QuerySubscription();
        idle();
        assertTrue(logged("processSubscription isAcknowledged: " + subscription.getOrderId()));
        // The second query logs that the subscription is already acknowledged and reports it
        // again, with its JSON now showing acknowledged true.
        String acknowledged = subscription.getOriginalJson().replace("\"acknowledged\":false", "\"acknowledged\":true");
        assertEquals(Arrays.asList(W + "nativeWalletPurchaseSuccessed(" + acknowledged + ", " + subscription.getSignature() + ")"),
                calls.calls());
    }

    @Test
    public void showSubscriptionControlOpensTheStoresSubscriptionPage()
    {
        GoogleWallet.ShowSubscriptionControl(activity, "vip_month");
        Intent product = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, product.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?sku=vip_month&package=com.pelrivan.worldcupmj16",
                product.getDataString());
        // An empty id opens the general subscriptions page with no query parameters.
        GoogleWallet.ShowSubscriptionControl(activity, "");
        assertEquals("https://play.google.com/store/account/subscriptions",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void callsBeforeTheConnectionIsSetUpReportNotReady()
    {
        // Without idling, init has not finished connecting, so each call reports error -101 inside
        // the call, and nativeWalletReady comes last.
        WalletHelper.init();
        WalletHelper.QuerySKU("coins_100");
        WalletHelper.PurchaseSKU("coins_100", "account-1", "profile-1");
        WalletHelper.ConsumeManual("{}", "signature");
        WalletHelper.QueryPurchases();
        idle();
        assertEquals(Arrays.asList(W + "nativeWalletError(3, -101, GoogleWallet no ready)",
                W + "nativeWalletError(3, -101, GoogleWallet no ready)",
                W + "nativeWalletError(4, -101, GoogleWallet no ready)",
                W + "nativeWalletError(2, -101, GoogleWallet no ready)", W + "nativeWalletReady()"), calls.calls());
    }

    @Test
    public void buyingAnOwnedProductReportsItOwnedNotCanceled() throws Exception
    {
        ready();
        Purchase owned = TestStore.buy("coins_100", true, "account-1", "profile-1");
        WalletHelper.PurchaseSKU("coins_100", "account-1", "profile-1");
        idle();
        // Buying a product already owned is only logged, with the owned purchase's JSON; no native
        // line is sent, not even a cancel.
        assertTrue(logged("Purchase (Already Owned)"));
        assertTrue(logged(owned.getOriginalJson()));
        assertEquals(Collections.emptyList(), calls.calls());
    }

    @Test
    public void disconnectReportsAnErrorAndDropsTheWalletUntilInit()
    {
        ready();
        // The disconnect reaches the wallet through the main looper and is reported as an error.
        // After it, PurchaseSKU reports nothing until init connects again.
        TestStore.disconnect();
        idle();
        WalletHelper.PurchaseSKU("coins_100", "account-1", "profile-1");
        WalletHelper.init();
        idle();
        assertEquals(Arrays.asList(W + "nativeWalletError(1, 0, Billing Service Disconnected)",
                W + "nativeWalletReady()"), calls.calls());
    }
}
