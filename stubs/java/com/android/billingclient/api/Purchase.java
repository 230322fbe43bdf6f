/*
 * Stand-in for Google Play Billing (plain, for running the app's code under Robolectric):
 * a purchase as the store signs it: its JSON (orderId, productId or productIds, purchaseTime,
 * purchaseState 0 purchased or 2 pending, purchaseToken, acknowledged, autoRenewing,
 * obfuscatedAccountId, obfuscatedProfileId) and the signature over it.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase
{
    public interface PurchaseState
    {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
    {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson()
    {
        return originalJson;
    }

    public String getSignature()
    {
        return signature;
    }

    public String getOrderId()
    {
        return json.optString("orderId", null);
    }

    public String getPurchaseToken()
    {
        return json.optString("purchaseToken", null);
    }

    public List<String> getProducts()
    {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null)
        {
            for (int i = 0; i < ids.length(); i++)
            {
                products.add(ids.optString(i));
            }
        }
        else if (json.has("productId"))
        {
            products.add(json.optString("productId"));
        }
        return products;
    }

    public int getPurchaseState()
    {
        switch (json.optInt("purchaseState", -1))
        {
            case 0:
                return PurchaseState.PURCHASED;
            case 2:
                return PurchaseState.PENDING;
            default:
                return PurchaseState.UNSPECIFIED_STATE;
        }
    }

    public long getPurchaseTime()
    {
        return json.optLong("purchaseTime");
    }

    public boolean isAcknowledged()
    {
        return json.optBoolean("acknowledged");
    }

    public boolean isAutoRenewing()
    {
        return json.optBoolean("autoRenewing");
    }

    /** Null when the purchase carries neither id. */
    public AccountIdentifiers getAccountIdentifiers()
    {
        String accountId = json.optString("obfuscatedAccountId", null);
        String profileId = json.optString("obfuscatedProfileId", null);
        return accountId == null && profileId == null ? null : new AccountIdentifiers(accountId, profileId);
    }
}
