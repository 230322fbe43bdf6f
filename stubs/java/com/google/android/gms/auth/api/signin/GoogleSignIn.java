/*
 * Stand-in for Google Sign-In (play-services-auth). The device's Google accounts are its Android
 * accounts of type "com.google": an account's name is its email, and its user data "id", "name"
 * and "photo" hold its Google id, display name and photo URL. The account signed in last is kept
 * in the app's preferences until sign-out or revoke, and read anew from the device each time.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn
{
    static final String ACCOUNT_TYPE = "com.google";
    static final String KEY_ACCOUNT = "account";
    static final String KEY_REQUEST_EMAIL = "requestEmail";
    /** The app, as last handed in. */
    private static Context sContext;

    private GoogleSignIn()
    {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
    {
        sContext = activity.getApplicationContext();
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context)
    {
        sContext = context.getApplicationContext();
        return find(store().getString(KEY_ACCOUNT, null));
    }

    /** Reads the chooser's answer: the picked account, which becomes the signed-in one. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
    {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        GoogleSignInAccount account = find(name);
        if (account == null)
        {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED,
                "no Google account " + name + " on this device")));
        }
        store().edit().putString(KEY_ACCOUNT, name).apply();
        return Tasks.forResult(account);
    }

    static SharedPreferences store()
    {
        return sContext.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    private static GoogleSignInAccount find(String name)
    {
        AccountManager manager = AccountManager.get(sContext);
        for (Account account : manager.getAccountsByType(ACCOUNT_TYPE))
        {
            if (account.name.equals(name))
            {
                String photo = manager.getUserData(account, "photo");
                return new GoogleSignInAccount(manager.getUserData(account, "id"),
                    store().getBoolean(KEY_REQUEST_EMAIL, false) ? account.name : null,
                    manager.getUserData(account, "name"), photo == null ? null : Uri.parse(photo));
            }
        }
        return null;
    }
}
