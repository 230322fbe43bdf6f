/*
 * Stand-in for Google Sign-In's options (play-services-auth): whether the signed-in account's
 * email is asked for on top of the default sign-in.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions
{
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    final boolean requestEmail;

    private GoogleSignInOptions(boolean requestEmail)
    {
        this.requestEmail = requestEmail;
    }

    public static final class Builder
    {
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options)
        {
            requestEmail = options.requestEmail;
        }

        public Builder requestEmail()
        {
            requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build()
        {
            return new GoogleSignInOptions(requestEmail);
        }
    }
}
