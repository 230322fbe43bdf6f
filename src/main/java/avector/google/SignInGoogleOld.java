/*
 * Bridges Google Sign-In on Android to native engine code, reporting every outcome through
 * nativeLoginResult as a status code plus the account id, email and display name. init must run
 * first: it builds one shared client that asks for email on top of the default sign-in, and it
 * registers an instance of this class as the engine's activity-result listener. login either
 * reports a cached account at once or launches the sign-in activity, whose outcome later arrives
 * in onActivityResult. logout and revokeAccess act on the same client and only log when they
 * complete.
 */
package avector.google;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.axmol.lib.AxmolEngine;

/**
 * Instances hold no state of their own; all shared state lives in the static client, so the single
 * instance registered by init exists only to receive activity results.
 */
public class SignInGoogleOld implements PreferenceManager.OnActivityResultListener {

    //------------------------------------------------------
    //Error Code
    //------------------------------------------------------
    final static private int RESULT_CANCELED			= 0;
    /**
     * Status codes passed as error_code to nativeLoginResult; every non-success case sends empty
     * strings in place of the account fields.
     */
    final static private int RESULT_SUCCESS				= 1;
    final static private int RESULT_ERROR				= -1;
    final static private int RESULT_ERROR_INIT			= -2;
    final static private int RESULT_UNSUPPORTED			= -3;


    private static GoogleSignInClient 					m_GoogleSignInClient;
    /**
     * Request code that tags the sign-in activity so onActivityResult can recognise its result.
     */
    private static final int 							RC_SIGN_IN				= 1111;

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results of other requests (image picking, other sign-ins) are not this listener's.
        if (requestCode != RC_SIGN_IN) return false;
        // Only a successful result for the sign-in request is parsed here; otherwise a result code
        // of 0 reports cancellation and anything else reports an error.
        if (requestCode == RC_SIGN_IN && resultCode == Activity.RESULT_OK)
        {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try
            {
                // getResult throws ApiException when sign-in failed, and the catch below reports
                // that as RESULT_UNSUPPORTED.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.d("SignIn Google", "GoogleSignIn SignIn(0)");

                String 	google_id      	= account.getId();
                String 	google_email   	= account.getEmail();
                String 	google_name  	= account.getDisplayName();

                Uri photoURL = account.getPhotoUrl();
                if (photoURL != null)
                {
                    photoURL.toString();
                }
                nativeLoginResult(RESULT_SUCCESS, google_id, google_email, google_name);
            }
            catch (Exception ex)
            {
                ex.printStackTrace(System.out);
                nativeLoginResult(RESULT_UNSUPPORTED, "", "", "");
            }

        }else if (resultCode == Activity.RESULT_CANCELED) {
            nativeLoginResult(RESULT_CANCELED, "", "", "");
        }else{
            nativeLoginResult(RESULT_ERROR, "", "", "");
        }
        // Returning false tells the engine this listener did not consume the result.
        return false;
    }

    public static void init()
    {
        //default email, profile
        if(m_GoogleSignInClient != null) return;
        {

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

            m_GoogleSignInClient = GoogleSignIn.getClient(AxmolEngine.getActivity(), gso);
            AxmolEngine.addOnActivityResultListener(new SignInGoogleOld());
        }
    }

    public static void login()
    {
        // Calling login before init is reported to native code as RESULT_ERROR_INIT rather than
        // thrown.
        if(m_GoogleSignInClient == null)
        {
            nativeLoginResult(RESULT_ERROR_INIT, "", "", "");
            return;
        }
        Activity activity = AxmolEngine.getActivity();
        // A previously signed-in account is reported synchronously, without showing any UI.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if(account != null)
        {
            Log.d("SignIn Google", "GoogleSignIn SignIn(1)");
            String 	google_id      	= account.getId();
            String 	google_email   	= account.getEmail();
            String 	google_name  	= account.getDisplayName();
            nativeLoginResult(RESULT_SUCCESS, google_id, google_email, google_name);
        }else
        {
            Intent signInIntent = m_GoogleSignInClient.getSignInIntent();
            // The outcome arrives asynchronously in onActivityResult through the listener
            // registered in init.
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    public static void logout()
    {
        if(m_GoogleSignInClient == null) return;
        m_GoogleSignInClient.signOut()
        .addOnCompleteListener(AxmolEngine.getActivity(), task -> Log.d("SignIn Google", "GoogleSignIn Logout"));
    }

    public static void revokeAccess()
    {
        if(m_GoogleSignInClient == null) return;
        m_GoogleSignInClient.revokeAccess()
        .addOnCompleteListener(AxmolEngine.getActivity(), task -> Log.d("SignIn Google", "GoogleSignIn Revoke"));
    }

    public static boolean isLogin()
    {
        // Reads only the cached account, so this check works even if init was never called.
        GoogleSignInAccount 	googleAccount 	= GoogleSignIn.getLastSignedInAccount(AxmolEngine.getActivity());
        return googleAccount != null;
    }

    //------------------------------------------------------
    //Callback
    //------------------------------------------------------
    private static native void nativeLoginResult(int error_code, String google_id, String google_email, String google_name);

}
