/*
 * Stand-in for the Facebook SDK (plain, for running the app's code under Robolectric): the answer
 * of the express-login check.
 */
package com.facebook;

public interface LoginStatusCallback
{
    void onCompleted(AccessToken accessToken);

    void onFailure();

    void onError(Exception exception);
}
