/*
 * Google Sign-In on the engine's activity, reporting every outcome to native code through
 * nativeLoginResult with one of the RESULT_ codes. init creates the sign-in client once and
 * registers an instance of this class as the engine's activity-result listener. login either
 * reports the last signed-in account at once or starts the sign-in activity, whose result later
 * reaches onActivityResult. Failures and cancellations send empty strings for all account fields.
 */
package org.sellelin;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.axmol.lib.AxmolEngine;

public class SignInGoogle implements PreferenceManager.OnActivityResultListener {
    private static GoogleSignInClient m_GoogleSignInClient = null;
    /**
     * Request code that links the activity started in login to the result handled in
     * onActivityResult.
     */
    private static final int RC_SIGN_IN = 1111;
    /**
     * Codes passed as the first argument of nativeLoginResult; only RESULT_SUCCESS comes with
     * account fields.
     */
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_CANCELED = 0;
    private static final int RESULT_ERROR = -1;
    private static final int RESULT_ERROR_INIT = -2;
    private static final int RESULT_UNSUPPORTED = -3;

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are left alone; this handler returns false in every
        // case.
        if (requestCode != RC_SIGN_IN) {
            return false;
        }
        // getResult throws when sign-in failed; any exception, an ApiException or otherwise, is
        // reported as RESULT_UNSUPPORTED with empty fields.
        if (requestCode == RC_SIGN_IN && resultCode == Activity.RESULT_OK) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.d("SignIn Google", "GoogleSignIn SignIn(0)");
                String open_id, display_name, photo;
                String email = account.getEmail();
                open_id = account.getId();
                display_name = account.getDisplayName();
                // The photo URL may be null, so an empty string is sent in its place.
                if (account.getPhotoUrl() != null) {
                    photo = account.getPhotoUrl().toString();
                }
                else {
                    photo = "";
                }
                nativeLoginResult(RESULT_SUCCESS, open_id, email, display_name, photo);
            } catch (Exception e) {
                e.printStackTrace();
                nativeLoginResult(RESULT_UNSUPPORTED, "", "", "", "");
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled sign-in activity maps to RESULT_CANCELED; any other non-OK result code
            // maps to RESULT_ERROR.
            nativeLoginResult(RESULT_CANCELED, "", "", "", "");
        }
        else {
            nativeLoginResult(RESULT_ERROR, "", "", "", "");
        }
        return false;
    }

    public static void init() {
        // Returning early when a client exists keeps the listener from being registered twice.
        if (m_GoogleSignInClient != null) {
            return;
        }
        // requestEmail makes the account email part of the requested sign-in data.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        m_GoogleSignInClient = GoogleSignIn.getClient(AxmolEngine.getActivity(), gso);
        AxmolEngine.addOnActivityResultListener(new SignInGoogle());
    }

    public static void login() {
        if (m_GoogleSignInClient == null) {
            // Reported right away with empty fields when init has not run.
            nativeLoginResult(RESULT_ERROR_INIT, "", "", "", "");
            return;
        }
        Activity activity = AxmolEngine.getActivity();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        // A cached account is reported at once without showing any UI; otherwise the result
        // arrives later through onActivityResult.
        if (account != null) {
            String open_id, display_name, photo;
            String email = account.getEmail();
            Log.d("SignIn Google", "GoogleSignIn SignIn(1)");
            open_id = account.getId();
            display_name = account.getDisplayName();
            if (account.getPhotoUrl() != null) {
                photo = account.getPhotoUrl().toString();
            }
            else {
                photo = "";
            }
            nativeLoginResult(RESULT_SUCCESS, open_id, email, display_name, photo);
            return;
        }
        Intent signInIntent = m_GoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public static void logout() {
        if (m_GoogleSignInClient == null) {
            return;
        }
        Activity activity = AxmolEngine.getActivity();
        // Completion is only logged; native code gets no callback for logout.
        m_GoogleSignInClient.signOut().addOnCompleteListener(activity, task -> Log.d("SignIn Google", "GoogleSignIn Logout"));
    }

    public static void revokeAccess() {
        if (m_GoogleSignInClient == null) {
            return;
        }
        Activity activity = AxmolEngine.getActivity();
        m_GoogleSignInClient.revokeAccess().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Log.d("SignIn Google", "GoogleSignIn Revoke");
            }
        });
    }

    /**
     * Does not need init: it only checks whether a last signed-in account is cached for the
     * activity.
     */
    public static boolean isLogin() {
        Activity activity = AxmolEngine.getActivity();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) {
            return true;
        }
        return false;
    }

    private static native void nativeLoginResult(int result, String openid, String email, String name, String photo);
}
