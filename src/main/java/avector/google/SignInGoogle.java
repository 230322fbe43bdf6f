/*
 * Signs the user in with a Google ID token through Credential Manager and reports id, email and
 * name to native code. init must store the server client ID first, because login refuses an empty
 * one. loginImpl first offers only accounts that already authorized the app, and when none exist
 * it repeats the request with all accounts. Results arrive on the main thread and end in one
 * nativeLoginResult report.
 */
package avector.google;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.auth0.android.jwt.JWT;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.axmol.lib.AxmolEngine;

public class SignInGoogle {

    /**
     * Server client ID set by init; while it is still empty, login reports RESULT_ERROR.
     */
    private static String webClientID = "";

    private native static void nativeLoginResult(int result, String id, String email, String name);

    /**
     * Result codes passed as the first argument: 1 success, 0 canceled, -1 error.
     */
    private final static int RESULT_SUCCESS = 1;
    private final static int RESULT_ERROR = -1;
    private final static int RESULT_ERROR_INIT = -2;
    private final static int RESULT_CANCELED = 0;
    private final static int RESULT_UNSUPPORTED = -3;

    public static void reportLoginResult(int result, String id, String email, String name) {
        nativeLoginResult(result, id, email, name);
    }

    public static void init(String strWebClientID) {
        webClientID = strWebClientID;
    }

    public static void login() {
        if (webClientID.isEmpty()) {
            Log.e("SignInGoogle", "webClientID missing");
            nativeLoginResult(RESULT_ERROR, "", "", "");
            return;
        }
        loginImpl(true);
    }

    /**
     * True restricts the picker to accounts that have signed in to this app before; auto-select
     * lets a single matching account be used without a prompt.
     */
    public static void loginImpl(boolean isFilterByAuthorizedAccounts) {

        // Instantiate a Google sign-in request
        GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(isFilterByAuthorizedAccounts)
                .setAutoSelectEnabled(true)
                // Your server's client ID, not your Android client ID.
                .setServerClientId(webClientID)
                .build();

        // Create the Credential Manager request
        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();

        CredentialManager credentialManager = CredentialManager.create(AxmolEngine.getActivity());

        credentialManager.getCredentialAsync(
                AxmolEngine.getActivity(), //Need to pass an Activity context
                request,
                null, // CancellationSignal
                TaskExecutors.MAIN_THREAD,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onError(@NonNull GetCredentialException e) {
                        e.printStackTrace(System.out);
                        // A user cancel reports RESULT_CANCELED with empty strings.
                        if (e instanceof GetCredentialCancellationException) {
                            reportLoginResult(RESULT_CANCELED, "", "", "");
                        }
                        else {
                            String error = "";
                            // With no credential on the filtered pass it starts an unfiltered pass
                            // and reports nothing yet. On the unfiltered pass it reports
                            // RESULT_ERROR with "NoAccount" in the id slot; any other error
                            // reports an empty id.
                            if (e instanceof NoCredentialException) {
                                if (isFilterByAuthorizedAccounts)
                                {
                                    loginImpl(false);
                                    return;
                                }
                                error = "NoAccount";
                            }
                            reportLoginResult(RESULT_ERROR, error, "", "");
                        }
                    }
                    @Override
                    public void onResult(GetCredentialResponse response) {
                        try {
                            // Pass the credential object to googleIdTokenCredential class's static function
                            // to get the GoogleIdTokenCredential instance of the selected credential
                            GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(response.getCredential().getData());

                            // Extract the required credentials and complete the authentication as per your app architecture
                            JWT idToken = new JWT(googleIdTokenCredential.getIdToken());
                            // The token's subject claim is reported as the account id. Any failure
                            // while reading the credential or parsing the token reports
                            // RESULT_ERROR with empty strings.
                            String email = idToken.getClaim("email").asString();
                            reportLoginResult(RESULT_SUCCESS, idToken.getSubject(), email, googleIdTokenCredential.getDisplayName());
                        } catch (Exception e) {
                            e.printStackTrace(System.out);
                            reportLoginResult(RESULT_ERROR, "", "", "");
                        }
                    }
                });
    }

    /**
     * Nothing is reported to native code on success or failure; errors are only printed.
     */
    public static void logout() {
        // When a user signs out, clear the current user credential state from all credential providers.
        ClearCredentialStateRequest clearRequest = new ClearCredentialStateRequest();
        CredentialManager manager = CredentialManager.create(AxmolEngine.getActivity());
        manager.clearCredentialStateAsync(
                clearRequest,
                null,
                TaskExecutors.MAIN_THREAD,
                new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onResult(Void result) {
                    }

                    @Override
                    public void onError(@NonNull ClearCredentialException e) {
                        e.printStackTrace(System.out);
                    }
                });
    }
}
