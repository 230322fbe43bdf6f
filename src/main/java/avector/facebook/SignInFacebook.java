/*
 * Bridges Facebook login, business-ID lookups and sharing to native code: each public entry point
 * either starts an SDK flow or a Graph request, and the outcome later reaches one of the native
 * callbacks as an integer result code plus strings. init must run first. It creates the shared
 * CallbackManager, registers the login and share callbacks on it, and adds an instance as an
 * activity-result listener so SDK activity results are routed back. Login uses the current token
 * if one is valid. Otherwise it tries silent login-status retrieval and then an interactive
 * read-permission login. Successful logins are reported through getProfile, either at once or
 * after a ProfileTracker sees the new profile.
 */
package avector.facebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.LoginStatusCallback;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.axmol.lib.AxmolEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInFacebook implements PreferenceManager.OnActivityResultListener {

    private static native void nativeLoginResult(int result, String id, String name, String profilePicURL);
    private static native void nativePostResult(int result);
    private static native void nativeBusinessIDResult(int result, String id);
    private static native void nativeBusinessTokenResult(int result, String id, String token_for_business);

    /**
     * Result codes passed as the first argument of the native callbacks: 1 success, 0 canceled, -1
     * error, -2 init not run, -3 the dialog cannot be shown on this device.
     */
    private final static int RESULT_ERROR_INIT = -2;

    private final static int RESULT_SUCCESS = 1;

    private final static int RESULT_ERROR = -1;

    private final static int RESULT_CANCELED = 0;

    private final static int RESULT_UNSUPPORTED = -3;

    /**
     * Created once by init; the other entry points treat null here as "init has not run". Login
     * and share callbacks both hang on it, so one onActivityResult forward serves both.
     */
    private static CallbackManager m_CallbackManager;
    private static ShareDialog m_ShareDialog;
    /**
     * Message of the most recent login or share error; a later success does not clear it.
     */
    private static String m_strLastError = "";

    /**
     * Asks the Graph API for the user's app-scoped IDs across the business's apps; the answer
     * arrives asynchronously in onBusinessIdResponse. Without init or a current token it reports
     * through the login callback with empty strings.
     */
    public static void businessID() {
        if (m_CallbackManager == null) {
            nativeLoginResult(RESULT_ERROR_INIT, "", "", "");
            return;
        }

        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            nativeLoginResult(RESULT_ERROR, "", "", "");
            return;
        }
        new GraphRequest(token, "/me/ids_for_business", null, HttpMethod.GET, SignInFacebook::onBusinessIdResponse).executeAsync();
    }
    /**
     * Requests the token_for_business field of the current user, answered in
     * onBusinessTokenResponse, with the same early exits as businessID.
     */
    public static void businessToken() {

        if (m_CallbackManager == null) {
            nativeLoginResult(RESULT_ERROR_INIT, "", "", "");
            return;
        }

        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            nativeLoginResult(RESULT_ERROR, "", "", "");
            return;
        }
        new GraphRequest(token, "/me?fields=token_for_business", null, HttpMethod.GET, SignInFacebook::onBusinessTokenResponse).executeAsync();
    }

    /**
     * Joins each entry of the data array as id_appId, separated by commas, and passes the whole
     * string to nativeBusinessIDResult. Example: entries {id:"11", app:{id:"7"}} and {id:"12",
     * app:{id:"8"}} give "11_7,12_8"; an empty data array gives an empty string with
     * RESULT_SUCCESS.
     */
    public static void onBusinessIdResponse(GraphResponse graphResponse) {
        FacebookRequestError error = graphResponse.getError();
        if (error != null) {
            Log.d("SignIn Facebook", "Business ID Exception: " + error.getErrorMessage());
            nativeLoginResult(RESULT_ERROR, "", "", "");
            return;
        }

        JSONObject obj = graphResponse.getJSONObject();
        if (obj == null) {
            Log.d("SignIn Facebook", "JSON data error");
            nativeLoginResult(RESULT_ERROR, "", "", "");
            return;
        }
        String appId;
        String BIz_unique_id;
        StringBuilder str_unique_id = new StringBuilder();
        try {
            JSONArray list = obj.getJSONArray("data");
            for (int i = 0; i < list.length(); ++i) {
                JSONObject jsonObject = list.getJSONObject(i);
                BIz_unique_id = jsonObject.optString("id");
                appId = jsonObject.getJSONObject("app").optString("id");

                // Only entries after the first get a leading comma, so the result has no trailing
                // separator.
                if(str_unique_id.length() != 0) str_unique_id.append(",");

                str_unique_id.append(BIz_unique_id);
                str_unique_id.append("_");
                str_unique_id.append(appId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        nativeBusinessIDResult(RESULT_SUCCESS, str_unique_id.toString());
    }

    /**
     * Reports the user id and token_for_business; optString gives an empty string for either field
     * when it is absent from the response.
     */
    public static void onBusinessTokenResponse(GraphResponse graphResponse) {
        FacebookRequestError error = graphResponse.getError();
        if (error != null) {
            Log.d("SignIn Facebook", "Business Token Exception: " + error.getErrorMessage());
            nativeLoginResult(RESULT_ERROR, "", "", "");
            return;
        }

        JSONObject obj = graphResponse.getJSONObject();
        if (obj == null) {
            Log.d("SignIn Facebook", "JSON data error");
            nativeLoginResult(RESULT_ERROR, "", "", "");
            return;
        }
        else {
            String id = obj.optString("id");
            nativeBusinessTokenResult(RESULT_SUCCESS, id, obj.optString("token_for_business"));

        }
    }

    /**
     * Answers whether the share dialog can show link content (true) or photo content (false) on
     * this device, without showing anything.
     */
    public static boolean canShareContent(boolean bShareLink) {
        Class<?> cls;
        if (bShareLink) {
            cls = ShareLinkContent.class;
        } else {
            cls = SharePhotoContent.class;
        }
        return ShareDialog.canShow(cls);
    }

    /**
     * Posted to the UI thread by login. If the SDK restores an earlier login silently, profile
     * tracking takes over. Otherwise an interactive login for public_profile starts, and its
     * outcome comes back through the LoginManager callback registered in init.
     */
    public static void checkExpressLogin(AppCompatActivity activity)
    {
        LoginManager.getInstance().retrieveLoginStatus(activity, new LoginStatusCallback() {
            @Override
            public void onCompleted(AccessToken token) {
                startProfileTracking();
            }

            @Override
            public void onError(Exception e) {
                Log.d("SignIn Facebook", "Express Login Exception: " + e.getLocalizedMessage());
                reportLoginResult(RESULT_ERROR);
            }

            @Override
            public void onFailure() {
                LoginManager.getInstance().logInWithReadPermissions(AxmolEngine.getActivity(), Collections.singletonList("public_profile"));
            }
        });
    }

    public static void onProfileChanged(Profile profile) {
        getProfile(profile);
    }

    /**
     * Completion of the permission-revoking DELETE from logout; the local session is cleared
     * whatever the response holds, Graph errors included.
     */
    public static void onLogoutResponse(GraphResponse graphResponse) {
        LoginManager.getInstance().logOut();
    }

    /**
     * Reports the user and returns true only when a non-expired token exists; otherwise it reports
     * nothing and returns false, letting login fall back to the interactive flows. A null argument
     * means the SDK's current profile is used.
     */
    private static boolean getProfile(Profile profile)
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired() ) {
            if (profile == null) {
                profile = Profile.getCurrentProfile();
            }

            String userName = "";
            String profilePictureUri = "";

            if (profile != null) {
                // The picture is requested at 130 by 130 pixels, the same size the fallback URL
                // below asks for.
                int W = 130;
                int H = 130;
                profilePictureUri = profile.getProfilePictureUri(W, H).toString();

                // The name is first, middle and last joined with single spaces, skipping null or
                // empty parts. First "Ann" and last "Lee" with no middle name gives "Ann Lee"; all
                // parts missing gives an empty name.
                String firstName = profile.getFirstName();
                if (firstName != null && !firstName.isEmpty())
                    userName = firstName;

                String middleName = profile.getMiddleName();
                if (middleName != null && !middleName.isEmpty()) {
                    if (!userName.isEmpty())
                        userName += " ";

                    userName += middleName;
                }

                String lastName = profile.getLastName();
                if (lastName != null && !lastName.isEmpty()) {
                    if (!userName.isEmpty())
                        userName += " ";

                    userName += lastName;
                }

                nativeLoginResult(RESULT_SUCCESS, profile.getId(), userName, profilePictureUri);
            } else {
                // No profile loaded: report the user id with the picture URL of the token's user
                profilePictureUri = "https://graph.facebook.com/v5.0/" + accessToken.getUserId()
                        + "/picture?height=130&width=130&access_token=" + accessToken.getToken();
                nativeLoginResult(RESULT_SUCCESS, accessToken.getUserId(), "", profilePictureUri);
            }

            return true;
        }
        return false;
    }

    /**
     * A second call returns at once because the callback manager already exists. The share dialog
     * is bound to the engine's activity at this moment.
     */
    public static void init() {

        if (null != m_CallbackManager) {
            return;
        }

        m_CallbackManager = CallbackManager.Factory.create();

        // On login success it waits for the profile through a tracker instead of reporting at
        // once, so the native side receives id, name and picture together.
        LoginManager.getInstance().registerCallback(m_CallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        startProfileTracking();
                        Log.d("SignIn Facebook","FacebookSignIn SignIn(0)");
                    }

                    @Override
                    public void onCancel() {
                        Log.d("SignIn Facebook","FacebookSignIn SignIn canceled");
                        reportLoginResult(RESULT_CANCELED);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        setLastError(e.getMessage());
                        Log.d("SignIn Facebook","FacebookSignIn Error: " + e.getLocalizedMessage());
                        reportLoginResult(RESULT_ERROR);
                    }
                });

        // This listener is what feeds login and share activity results to the callback manager;
        // without it none of the callbacks registered here would fire.
        AxmolEngine.addOnActivityResultListener(new SignInFacebook());

        m_ShareDialog = new ShareDialog(AxmolEngine.getActivity());
        m_ShareDialog.registerCallback(m_CallbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        reportPostResult(RESULT_SUCCESS);
                    }

                    @Override
                    public void onCancel() {
                        reportPostResult(RESULT_CANCELED);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // A canceled-operation exception returns without a native report and
                        // without storing an error.
                        if (e instanceof FacebookOperationCanceledException)
                        {
                            return;
                        }
                        setLastError(e.getMessage());
                        Log.d("SignIn Facebook", "Facebook Post Exception: " + e.getLocalizedMessage());
                        reportPostResult(RESULT_ERROR);
                    }
                });
    }

    /**
     * Revokes the app's permissions with a Graph DELETE and logs out locally only when that
     * request completes. Without init or a token it does nothing and reports nothing.
     */
    public static void logout() {
        if (m_CallbackManager == null) {
            return;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            return;
        }

        new GraphRequest(token, "/me/permissions/", null, HttpMethod.DELETE, SignInFacebook::onLogoutResponse).executeAsync();
    }

    /**
     * Looks only at the locally cached token; no network call is made.
     */
    public static boolean isLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired() ) {
            return true;
        }
        return false;
    }
    public static void reportLoginResult(int result) {
        nativeLoginResult(result, "", "", "");
    }

    public static void reportPostResult(int result) {
        nativePostResult(result);
    }

    public static String getLastError() {
        return m_strLastError;
    }

    public static void setLastError(String strError) {
        m_strLastError = strError;
    }
    /**
     * Without init nothing is reported. An existing valid token reports the user at once;
     * otherwise checkExpressLogin is posted to the UI thread with the engine's activity.
     */
    public static void login() {
        if(m_CallbackManager == null) {
            return;
        }

        if(getProfile(null))
        {
            Log.d("SignIn Facebook","FacebookSignIn SignIn(1)");
            return;
        }

        AppCompatActivity activity = AxmolEngine.getActivity();
        AxmolEngine.getActivity().runOnUiThread(() -> checkExpressLogin(activity));
    }

    public static void startProfileTracking() {
        trackProfile();
    }

    /**
     * Each call creates a new tracker that stops itself on the first profile change and forwards
     * that profile once. If the profile never changes, nothing is reported.
     */
    private static void trackProfile() {
        new ProfileTracker() {
            @Override
            public void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {

                stopTracking();
                SignInFacebook.onProfileChanged(newProfile);
            }
        }.startTracking();
    }

    /**
     * Shows the share dialog for the URL, with the outcome coming back through the share callback
     * from init. Without init, or when link sharing cannot be shown, it reports RESULT_UNSUPPORTED
     * at once.
     */
    public static void postLink(String url) {
        if (!ShareDialog.canShow(ShareLinkContent.class) || m_ShareDialog == null) {
            reportPostResult(RESULT_UNSUPPORTED);
        } else {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();
            m_ShareDialog.show(content);
        }
        Log.i("Facebook", "postLink failed");
    }

    /**
     * Decodes the file as a 32-bit ARGB bitmap and shares it with the hashtag through the dialog.
     * The result arrives through the share callback registered in init.
     */
    public static void postPhoto(String fileName, String hashTag) {
        if (!ShareDialog.canShow(SharePhotoContent.class) || m_ShareDialog == null) {
            reportPostResult(RESULT_UNSUPPORTED);
            Log.i("Facebook", "postPhoto failed");
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap image = BitmapFactory.decodeFile(fileName, options);
        // An unreadable or undecodable file ends here with an error result.
        if (image == null) {
            reportPostResult(RESULT_ERROR);
            return;
        }
        SharePhoto sharePhoto = new SharePhoto.Builder()
                .setBitmap(image)
                .build();
        List<SharePhoto> photos = new ArrayList<SharePhoto>(2);
        photos.add(sharePhoto);

        // The content carries a single photo with the given hashtag.
        SharePhotoContent content = new SharePhotoContent.Builder()
                .setPhotos(photos)
                .setShareHashtag(new ShareHashtag.Builder().setHashtag(hashTag).build())
                .build();
        m_ShareDialog.show(content);
    }

    /**
     * Forwards each activity result to the callback manager so the login and share callbacks fire,
     * and returns false, meaning the result is not marked as consumed.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (m_CallbackManager != null) {
            m_CallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }
}
