/*
 * Stand-in for the Facebook SDK (plain, for running the app's code under Robolectric): an error
 * that a Facebook screen reported.
 */
package com.facebook;

public class FacebookException extends RuntimeException
{
    public FacebookException(String message)
    {
        super(message);
    }
}
