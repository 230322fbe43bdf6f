/*
 * Bridges the game's native code to the Facebook SDK for login, business id and token lookups,
 * logout and share dialogs, and reports outcomes back through four native callbacks with the
 * integer codes declared below. init must run first: it creates the shared CallbackManager,
 * registers the login and share callbacks on it, and hooks an activity-result listener that
 * forwards results into it. Most operations return at once or report an error while that manager
 * is null. Login success is always reported from getProfile, either directly when a valid token
 * exists or after a ProfileTracker sees the profile change.
 */
package org.jalroria;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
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

import org.axmol.lib.AxmolEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInFacebook implements PreferenceManager.OnActivityResultListener
{
	// Return data to caller
	private static final int RESULT_CANCELED 		= 	0; 
	/**
	 * Codes passed as nCode to the native callbacks; the init error is used only by the business
	 * lookups and the unsupported code only by the share methods.
	 */
	private static final int RESULT_SUCCESS 		= 	1; 
	private static final int RESULT_ERROR 			= 	-1; 
	private static final int RESULT_ERROR_INIT 		= 	-2; 
	private static final int RESULT_UNSUPPORTED 	= 	-3; 

	/**
	 * Shared by every callback; a non-null value is what marks init as done.
	 */
	private static CallbackManager 	m_CallbackManager;
	private static ShareDialog 		m_ShareDialog;
	/**
	 * Holds the message of the last login or share error and stays empty until one occurs.
	 */
	private static String 			m_strLastError = "";

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Feeds activity results into the Facebook callbacks; it always returns false, so the
		// result is never claimed as handled.
		if (m_CallbackManager != null)
			m_CallbackManager.onActivityResult(requestCode, resultCode, data);
		return false;
	}
	
	public static void init() 
	{
		// A repeated call returns early, so callbacks and the listener are registered only once.
		if (m_CallbackManager != null)
			return;

		m_CallbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(m_CallbackManager, new FacebookCallback<LoginResult>() 
		{
			@Override
			public void onSuccess(LoginResult loginResult)
			{
				// Success is not reported here; the profile tracker sends it once the profile
				// arrives.
				trackProfile();
				Log.d("SignIn Facebook", "FacebookSignIn SignIn(0)");
			}

			@Override
			public void onCancel() 
			{
				Log.d("SignIn Facebook", "FacebookSignIn SignIn canceled");
				nativeLoginResult(RESULT_CANCELED, "", "", "");
			}

			@Override
			public void onError(FacebookException exception) 
			{
				m_strLastError = exception.getMessage();
				Log.d("SignIn Facebook", "FacebookSignIn Error: " + exception.getLocalizedMessage());
				nativeLoginResult(RESULT_ERROR, "", "", "");
			}
		});

		// Without this listener the login and share dialogs would never deliver results to the
		// callbacks above.
		AxmolEngine.addOnActivityResultListener(new SignInFacebook());

		// The dialog is bound to whichever activity is current at init time.
		m_ShareDialog = new ShareDialog(AxmolEngine.getActivity());

		m_ShareDialog.registerCallback(m_CallbackManager, new FacebookCallback<Sharer.Result>()
		{
			@Override
			public void onSuccess(Sharer.Result result)
			{
				nativePostResult(RESULT_SUCCESS);
			}

			@Override
			public void onCancel()
			{
				nativePostResult(RESULT_CANCELED);
			}

			@Override
			public void onError(FacebookException error)
			{
				// A cancelled-operation error returns without any native result.
				if (error instanceof FacebookOperationCanceledException)
					return;
				m_strLastError = error.getMessage();
				Log.d("SignIn Facebook", "Facebook Post Exception: " + error.getLocalizedMessage());
				nativePostResult(RESULT_ERROR);
			}
		});
	}

	public static void login()
	{
		if (m_CallbackManager == null)
			return;

		// Already logged in with a valid token
		if(getProfile(null)) {
			Log.d("SignIn Facebook", "FacebookSignIn SignIn(" + RESULT_SUCCESS + ")");
			return;
		}

		final Activity activity = AxmolEngine.getActivity();

		// The login status check runs on the UI thread; on failure it falls back to the
		// interactive login, whose outcome arrives through the callback registered in init.
		AxmolEngine.getActivity().runOnUiThread(() -> LoginManager.getInstance().retrieveLoginStatus(activity, new LoginStatusCallback()
		{
			@Override
			public void onCompleted(AccessToken accessToken)
			{
				trackProfile();
			}

			@Override
			public void onFailure()
			{
				LoginManager.getInstance().logInWithReadPermissions(AxmolEngine.getActivity(), Collections.singletonList("public_profile"));
			}

			@Override
			public void onError(Exception exception)
			{
				Log.d("SignIn Facebook", "Express Login Exception: " + exception.getLocalizedMessage());
				nativeLoginResult(RESULT_ERROR, "", "", "");
			}
		}));
	}

	/**
	 * Before the request, errors are reported through nativeLoginResult; only the request's
	 * success goes through nativeBusinessIDResult.
	 */
	public static void businessID() {
		if (m_CallbackManager == null) {
			nativeLoginResult(RESULT_ERROR_INIT, "", "", "");
			return;
		}

		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		if (accessToken == null)
		{
			nativeLoginResult(RESULT_ERROR, "", "", "");
			return;
		}

		new GraphRequest(accessToken, "/me/ids_for_business", null, HttpMethod.GET, response ->
		{
			FacebookRequestError error = response.getError();
			if (error != null) {
				Log.d("SignIn Facebook", "Business ID Exception: " + error.getErrorMessage());
				nativeLoginResult(RESULT_ERROR, "", "", "");
				return;
			}
			JSONObject jsonObject = response.getJSONObject();
			if (jsonObject == null) {
				Log.d("SignIn Facebook", "JSON data error");
				nativeLoginResult(RESULT_ERROR, "", "", "");
				return;
			}

			// Entries are joined with commas as id_appID, for example two entries give "a_x,b_y";
			// an empty data array yields an empty string.
			StringBuilder stringBuilder = new StringBuilder();
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject data = jsonArray.getJSONObject(i);
					String id = data.optString("id");
					JSONObject appJSONObject = data.getJSONObject("app");
					String appID = appJSONObject.optString("id");
					// format: id_appID
					if (stringBuilder.length() != 0)
						stringBuilder.append(",");
					stringBuilder.append(id);
					stringBuilder.append("_");
					stringBuilder.append(appID);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			nativeBusinessIDResult(RESULT_SUCCESS, stringBuilder.toString());
		}).executeAsync();
	}

	public static void businessToken() {
		if (m_CallbackManager == null) {
			nativeLoginResult(RESULT_ERROR_INIT, "", "", "");
			return;
		}

		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		if (accessToken == null)
		{
			nativeLoginResult(RESULT_ERROR, "", "", "");
			return;
		}

		// The token request reports its early errors the same way as businessID.
		new GraphRequest(accessToken, "/me?fields=token_for_business", null, HttpMethod.GET, response ->
		{
			FacebookRequestError error = response.getError();
			if (error != null) {
				Log.d("SignIn Facebook", "Business Token Exception: " + error.getErrorMessage());
				nativeLoginResult(RESULT_ERROR, "", "", "");
				return;
			}
			JSONObject jsonObject = response.getJSONObject();
			if (jsonObject == null) {
				Log.d("SignIn Facebook", "JSON data error");
				nativeLoginResult(RESULT_ERROR, "", "", "");
				return;
			}

			// optString gives an empty string for a missing field rather than throwing.
			String id = jsonObject.optString("id");
			String token = jsonObject.optString("token_for_business");
			nativeBusinessTokenResult(RESULT_SUCCESS, id, token);
		}).executeAsync();
	}

	public static void logout() {
		if (m_CallbackManager == null)
			return;

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null)
			return;

		// The permissions are revoked first, and the local logout runs in the response callback
		// whatever the response is; nothing is reported to native code.
		new GraphRequest(accessToken, "/me/permissions/", null, HttpMethod.DELETE, response-> LoginManager.getInstance().logOut()).executeAsync();
	}

	public static boolean isLogin()
	{
		AccessToken token = AccessToken.getCurrentAccessToken();
	   	// True only when a token exists and is not expired.
	   	return (token != null && !token.isExpired());
	}

	public static boolean canShareContent(boolean bShareLink) {
		return ShareDialog.canShow(bShareLink ? ShareLinkContent.class : SharePhotoContent.class);
	}

	public static void postLink(String url) {
		// Unless the dialog can show link content and init has created it, the post is reported as
		// unsupported.
		if (ShareDialog.canShow(ShareLinkContent.class) && m_ShareDialog != null) {
			ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
			m_ShareDialog.show(content);
			return;
		}

		nativePostResult(RESULT_UNSUPPORTED);

		Log.i("Facebook", "postLink failed");
	}

	public static void postPhoto(String fileName, String hashTag)
	{
		if (ShareDialog.canShow(SharePhotoContent.class) && m_ShareDialog != null) {
			// Create a bitmap
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The photo file is decoded as full 32-bit ARGB.
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
			// A file that cannot be decoded returns with an error result.
			if (bitmap == null) {
				nativePostResult(RESULT_ERROR);
				return;
			}

			SharePhoto photo = new SharePhoto.Builder()
				.setBitmap(bitmap)
				.build();

			// The list holds the single decoded photo.
			ArrayList<SharePhoto> photos = new ArrayList<>(2);
			photos.add(photo);

			SharePhotoContent content = new SharePhotoContent.Builder()
				.setPhotos(photos)
				.setShareHashtag(new ShareHashtag.Builder().setHashtag(hashTag).build())
				.build();

			m_ShareDialog.show(content);
			return;
		}

		nativePostResult(RESULT_UNSUPPORTED);

		Log.i("Facebook", "postPhoto failed");
	}

	public static String getLastError() {
		return m_strLastError;
	}
	
	/**
	 * The tracker stops itself on the first profile change it sees, so it reports the login at
	 * most once.
	 */
	private static void trackProfile()
	{
		ProfileTracker profileTracker = new ProfileTracker() 
		{
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile)
			{
				stopTracking();
				getProfile(currentProfile);
			}
		};
		profileTracker.startTracking();
	}

	/**
	 * Returns false without reporting anything when there is no valid token; otherwise it reports
	 * success and returns true.
	 */
	private static boolean getProfile(Profile profile)
	{
		AccessToken token = AccessToken.getCurrentAccessToken();
	   	if (token == null || token.isExpired())
	   		return false;

	   	// When no profile is passed in, the cached current profile is used.
	   	if (profile == null)
	   		profile = Profile.getCurrentProfile();

		if(profile != null) {
			String imageUrl = profile.getProfilePictureUri(130, 130).toString();
			// Non-empty name parts are joined with single spaces, so a first and last name with an
			// empty middle name give "first last".
			String userName = "";
			String firstName = profile.getFirstName();
			if (firstName != null && !firstName.isEmpty())
				userName += firstName;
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
			nativeLoginResult(RESULT_SUCCESS, profile.getId(), userName, imageUrl);
		}
		else {
			// With no profile, success is still reported with the token's user id, an empty name,
			// and a picture URL built from the user id and the access token.
			String userID = token.getUserId();
			// If User did not allow to get their public profile,but Facebook remember their user and picture.
			String imageUrl = "https://graph.facebook.com/v5.0/"+ userID + "/picture?height=130&width=130&access_token=" + token.getToken();
			nativeLoginResult(RESULT_SUCCESS, token.getUserId(), "", imageUrl);
		}

		return true;
	}
	
	/**
	 * Implemented in native code; every result path above ends in one of these calls.
	 */
	private static native void nativeLoginResult(int nCode, String id, String name, String imageUrl);
	private static native void nativePostResult(int nCode);
	private static native void nativeBusinessIDResult(int nCode, String data);
	private static native void nativeBusinessTokenResult(int nCode, String id, String token);
}
