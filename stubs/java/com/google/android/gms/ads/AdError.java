/*
 * Stand-in for the Google Mobile Ads SDK (plain, for running the app's code under Robolectric):
 * an error with a code, a message, the domain that raised it and an optional cause.
 */
package com.google.android.gms.ads;

public class AdError
{
    private final int code;
    private final String message;
    private final String domain;
    private final AdError cause;

    public AdError(int code, String message, String domain)
    {
        this(code, message, domain, null);
    }

    public AdError(int code, String message, String domain, AdError cause)
    {
        this.code = code;
        this.message = message;
        this.domain = domain;
        this.cause = cause;
    }

    public int getCode()
    {
        return code;
    }

    public AdError getCause()
    {
        return cause;
    }

    @Override
    public String toString()
    {
        return "{ Code: " + code + ", Message: " + message + ", Domain: " + domain
                + ", Cause: " + (cause == null ? "null" : cause.toString()) + " }";
    }
}
