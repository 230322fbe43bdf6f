/*
 * Stand-in for Google Play Billing (plain, for running the app's code under Robolectric):
 * the app's own account and profile ids that a purchase was made for.
 */
package com.android.billingclient.api;

public final class AccountIdentifiers
{
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId)
    {
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedAccountId()
    {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId()
    {
        return obfuscatedProfileId;
    }
}
