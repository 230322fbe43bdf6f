/*
 * Stand-in for the Google account credential provider behind androidx.credentials
 * (credentials-play-services-auth with Google Play services). androidx.credentials finds it by the
 * meta-data that the app's manifest gives CredentialProviderMetadataHolder. A Google ID request is
 * answered for the device's Google account: an Android account of type "com.google" whose name is
 * its email and whose user data "id", "name" and "photo" hold its Google id, display name and
 * photo URL. The answer is a Google ID token credential whose JWT carries the account's subject,
 * email and name for the asked server client id; it is unsigned, as there is no Google key here.
 * With no such account there is no credential. Answers are posted on the main looper.
 */
package androidx.credentials.playservices;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

public final class CredentialProviderPlayServicesImpl implements CredentialProvider
{
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CredentialProviderPlayServicesImpl(Context context)
    {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isAvailableOnDevice()
    {
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                Executor executor,
                                CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback)
    {
        handler.post(() ->
        {
            Account[] accounts = AccountManager.get(this.context).getAccountsByType("com.google");
            for (CredentialOption option : request.getCredentialOptions())
            {
                if (option instanceof GetGoogleIdOption && accounts.length > 0)
                {
                    GetCredentialResponse response = new GetCredentialResponse(
                        credential(accounts[0], ((GetGoogleIdOption) option).getServerClientId()));
                    executor.execute(() -> callback.onResult(response));
                    return;
                }
            }
            executor.execute(() -> callback.onError(new NoCredentialException("no Google account on this device")));
        });
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request,
                                   CancellationSignal cancellationSignal, Executor executor,
                                   CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback)
    {
        handler.post(() -> executor.execute(() -> callback.onError(
            new CreateCredentialUnsupportedException("this provider creates no credentials"))));
    }

    /** There is no sign-in state kept here, so clearing it always succeeds. */
    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                  Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback)
    {
        handler.post(() -> executor.execute(() -> callback.onResult(null)));
    }

    private GoogleIdTokenCredential credential(Account account, String serverClientId)
    {
        AccountManager manager = AccountManager.get(context);
        String name = manager.getUserData(account, "name");
        String photo = manager.getUserData(account, "photo");
        long now = System.currentTimeMillis() / 1000;
        JSONObject claims = new JSONObject();
        try
        {
            claims.put("iss", "https://accounts.google.com").put("aud", serverClientId)
                .put("sub", manager.getUserData(account, "id")).put("email", account.name).put("name", name)
                .put("iat", now).put("exp", now + 3600);
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
        String token = encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(claims.toString()) + ".";
        return new GoogleIdTokenCredential.Builder().setId(account.name).setIdToken(token).setDisplayName(name)
            .setProfilePictureUri(photo == null ? null : Uri.parse(photo)).build();
    }

    private static String encode(String json)
    {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
            Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
