/*
 * Stand-in for the Facebook SDK (plain, for running the app's code under Robolectric): a
 * successful login.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult
{
    /** The token the login made. */
    final AccessToken accessToken;

    LoginResult(AccessToken accessToken)
    {
        this.accessToken = accessToken;
    }
}
