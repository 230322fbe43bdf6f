/*
 * Stand-in for Google Sign-In's client (play-services-auth): its sign-in intent opens Android's
 * account chooser for the device's Google accounts; signing out or revoking access forgets the
 * signed-in account, done on the main looper after the call returns.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GoogleSignInClient
{
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options)
    {
        this.options = options;
    }

    /** The chooser answers with the picked account's name and type, as AccountManager defines. */
    public Intent getSignInIntent()
    {
        GoogleSignIn.store().edit().putBoolean(GoogleSignIn.KEY_REQUEST_EMAIL, options.requestEmail).apply();
        return AccountManager.newChooseAccountIntent(null, null, new String[] {GoogleSignIn.ACCOUNT_TYPE},
            null, null, null, null);
    }

    public Task<Void> signOut()
    {
        return forget();
    }

    public Task<Void> revokeAccess()
    {
        return forget();
    }

    private Task<Void> forget()
    {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() ->
        {
            GoogleSignIn.store().edit().remove(GoogleSignIn.KEY_ACCOUNT).apply();
            source.setResult(null);
        });
        return source.getTask();
    }
}
