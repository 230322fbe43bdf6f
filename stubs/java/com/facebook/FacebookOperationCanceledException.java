/*
 * Stand-in for the Facebook SDK (plain, for running the app's code under Robolectric): the error a
 * Facebook screen reports when the user cancelled it.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException
{
    public FacebookOperationCanceledException(String message)
    {
        super(message);
    }
}
