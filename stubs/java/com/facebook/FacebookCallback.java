/*
 * Stand-in for the Facebook SDK (plain, for running the app's code under Robolectric): the outcome
 * of a login or a share.
 */
package com.facebook;

public interface FacebookCallback<RESULT>
{
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
