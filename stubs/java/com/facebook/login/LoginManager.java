/*
 * Stand-in for the Facebook SDK (plain, for running the app's code under Robolectric): login
 * through the Facebook login screen (an activity started for result with the action
 * com.facebook.login.LOGIN and the asked "permissions"). Its result comes back as the activity
 * result: RESULT_OK with the user's "user_id", the names the user shares ("first_name",
 * "middle_name", "last_name"; none: no public profile) and the token's lifetime "expires_in" in
 * seconds (60 days if absent); an "error" message; anything else is cancelled. The express-login
 * check renews the token the device holds. Callbacks are posted on the main looper.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LoginStatusCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

public final class LoginManager
{
    private static final int REQUEST_CODE = 0xface;
    private static final long LIFETIME_SECONDS = 60L * 24 * 60 * 60;
    private static final LoginManager instance = new LoginManager();

    private String applicationId;

    private LoginManager()
    {
    }

    public static LoginManager getInstance()
    {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
    {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        applicationId = activity.getPackageName();
        Intent intent = new Intent("com.facebook.login.LOGIN").putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Fails when the device holds no token; else the token is renewed for its user and app. */
    public void retrieveLoginStatus(Context context, LoginStatusCallback callback)
    {
        AccessToken held = AccessToken.getCurrentAccessToken();
        if (held == null)
        {
            post(callback::onFailure);
            return;
        }
        AccessToken token = newToken(held.getApplicationId(), held.getUserId(), LIFETIME_SECONDS);
        Profile profile = Profile.getCurrentProfile();
        post(() ->
        {
            AccessToken.setCurrentAccessToken(token);
            callback.onCompleted(token);
        });
        post(() -> Profile.setCurrentProfile(profile));
    }

    public void logOut()
    {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback)
    {
        String error = data == null ? null : data.getStringExtra("error");
        if (error != null)
        {
            post(() -> callback.onError(new FacebookException(error)));
            return;
        }
        String userId = data == null ? null : data.getStringExtra("user_id");
        if (resultCode != Activity.RESULT_OK || userId == null)
        {
            post(callback::onCancel);
            return;
        }
        AccessToken token = newToken(applicationId, userId, data.getLongExtra("expires_in", LIFETIME_SECONDS));
        String firstName = data.getStringExtra("first_name");
        String middleName = data.getStringExtra("middle_name");
        String lastName = data.getStringExtra("last_name");
        Profile profile = firstName == null && middleName == null && lastName == null ? null
                : new Profile(userId, firstName, middleName, lastName);
        post(() ->
        {
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        });
        post(() -> Profile.setCurrentProfile(profile));
    }

    private static AccessToken newToken(String applicationId, String userId, long lifetimeSeconds)
    {
        return new AccessToken(UUID.randomUUID().toString(), applicationId, userId,
                new Date(System.currentTimeMillis() + lifetimeSeconds * 1000));
    }

    private static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
