/*
 * Stand-in for Google Play Billing (plain, for running the app's code under Robolectric):
 * the store's side. Its catalogue is the file that the system property billing.catalogue names
 * (stubs/billing/catalogue.properties by default), one product a line: id = type, price. The
 * purchases the user owns start as none, and the stand-in never adds one: only test code does.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

final class PlayStore
{
    static final List<Purchase> owned = new ArrayList<>();
    static final List<BillingClient> connected = new ArrayList<>();
    private static Properties catalogue;

    private PlayStore()
    {
    }

    /** The catalogue's product with this id and type, or null. */
    static ProductDetails find(String productId, String productType)
    {
        String[] entry = entry(productId);
        return entry != null && entry[0].equals(productType)
                ? new ProductDetails(productId, productType, entry[1]) : null;
    }

    /** The owned purchases that hold a product of this type, or this product when id is true. */
    static List<Purchase> owned(String typeOrId, boolean id)
    {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned)
        {
            for (String productId : purchase.getProducts())
            {
                String[] entry = entry(productId);
                if (id ? productId.equals(typeOrId) : entry != null && entry[0].equals(typeOrId))
                {
                    found.add(purchase);
                    break;
                }
            }
        }
        return found;
    }

    /** Removes the paid purchase with this token; false when the store knows none. */
    static boolean consume(String purchaseToken)
    {
        return owned.remove(paid(purchaseToken));
    }

    /** Marks the paid purchase with this token acknowledged; false when the store knows none. */
    static boolean acknowledge(String purchaseToken)
    {
        Purchase purchase = paid(purchaseToken);
        if (purchase == null)
        {
            return false;
        }
        try
        {
            String json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString();
            owned.set(owned.indexOf(purchase), new Purchase(json, purchase.getSignature()));
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** The billing service goes away: each connected client stops being ready and is told. */
    static void disconnect()
    {
        for (BillingClient client : connected)
        {
            client.serviceDisconnected();
        }
        connected.clear();
    }

    private static Purchase paid(String purchaseToken)
    {
        for (Purchase purchase : owned)
        {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && purchase.getPurchaseToken() != null && purchase.getPurchaseToken().equals(purchaseToken))
            {
                return purchase;
            }
        }
        return null;
    }

    /** The catalogue's type and price of a product, or null. */
    private static synchronized String[] entry(String productId)
    {
        if (catalogue == null)
        {
            String path = System.getProperty("billing.catalogue", "stubs/billing/catalogue.properties");
            Properties loaded = new Properties();
            try (Reader reader = new FileReader(path))
            {
                loaded.load(reader);
            }
            catch (IOException e)
            {
                throw new UncheckedIOException("No store catalogue at " + path, e);
            }
            catalogue = loaded;
        }
        String value = catalogue.getProperty(productId);
        if (value == null)
        {
            return null;
        }
        String[] parts = value.split(",", 2);
        return new String[] {parts[0].trim(), parts.length > 1 ? parts[1].trim() : ""};
    }
}
