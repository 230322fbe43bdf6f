package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test code only: what the user does at the store outside the app. It pays for products (or
 * leaves a payment pending) and takes the billing service away. The Play Billing stand-in itself
 * never makes a purchase paid.
 */
public final class TestStore
{
    private static int orders = 0;

    private TestStore()
    {
    }

    /** The user owns productId: paid (purchaseState 0) or pending (2), for account and profile. */
    public static Purchase buy(String productId, boolean paid, String accountId, String profileId) throws JSONException
    {
        int order = ++orders;
        JSONObject json = new JSONObject()
                .put("orderId", "GPA.0000-0000-0000-" + order)
                .put("packageName", "com.pelrivan.worldcupmj16")
                .put("productId", productId)
                .put("purchaseTime", 1700000000123L + order)
                .put("purchaseState", paid ? 0 : 2)
                .put("purchaseToken", "token-" + order)
                .put("acknowledged", false)
                .put("autoRenewing", true)
                .put("obfuscatedAccountId", accountId)
                .put("obfuscatedProfileId", profileId);
        Purchase purchase = new Purchase(json.toString(), "signature-" + order);
        PlayStore.owned.add(purchase);
        return purchase;
    }

    public static boolean owns(String purchaseToken, boolean acknowledged)
    {
        for (Purchase purchase : PlayStore.owned)
        {
            if (purchase.getPurchaseToken().equals(purchaseToken) && purchase.isAcknowledged() == acknowledged)
            {
                return true;
            }
        }
        return false;
    }

    public static void disconnect()
    {
        PlayStore.disconnect();
    }

    public static void clear()
    {
        PlayStore.owned.clear();
    }
}
