/*
 * Stand-in for the Facebook SDK (plain, for running the app's code under Robolectric): the error a
 * Graph request ended with.
 */
package com.facebook;

public final class FacebookRequestError
{
    private final String errorMessage;

    public FacebookRequestError(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
}
