/*
 * Runs the same Facebook login and share tests against two bridge classes, which are named only as
 * strings and reached by reflection, as the native game calls them. Each call goes through call,
 * which invokes the first public method with that name statically and then drains the main looper.
 * What the bridge reports back to native code is read from the NativeCalls rule and filtered to
 * the bridge under test. Screens the bridge starts for a result are answered by answerScreen,
 * which hands a result code and intent back to the activity as the finished Facebook screen would.
 * startApp resets the static state of both bridges before each test, so no test inherits another's
 * login or callbacks.
 */
package avector.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import avector.NativeCalls;
import avector.axmol.cpp.AppActivity;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.axmol.lib.AxmolEngine;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

/** Both Facebook bridges, called by name as the native game calls them. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SignInFacebookTest
{
    /**
     * The picture URL expected for user 555 when the login returned a profile; the 130 by 130 size
     * is part of the string the bridge reports.
     */
    private static final String PICTURE = "https://graph.facebook.com/555/picture?height=130&width=130";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> bridges()
    {
        // Each array is one run of the whole class: its single element is passed to the
        // constructor and also serves as the run's name.
        return Arrays.asList(new Object[] {"avector.facebook.SignInFacebook"}, new Object[] {"org.jalroria.SignInFacebook"});
    }

    @Rule
    public final NativeCalls nativeCalls = new NativeCalls();
    private final String bridge;
    private Activity activity;

    public SignInFacebookTest(String bridge)
    {
        this.bridge = bridge;
    }

    /** Each test starts as a new process would: no Facebook login, the bridge not initialised. */
    @Before
    public void startApp() throws Exception
    {
        // AxmolEngine keeps activity-result listeners in a static list, and a bridge instance left
        // there by an earlier test would also receive this test's results, so instances of either
        // bridge class are removed.
        Field listeners = AxmolEngine.class.getDeclaredField("sOnActivityResultListeners");
        listeners.setAccessible(true);
        for (Object[] each : bridges())
        {
            Class<?> cls = Class.forName((String) each[0]);
            // Nulling the static callback manager and share dialog leaves each bridge as it is
            // before init, for callsBeforeInit and for a fresh init.
            for (String name : new String[] {"m_CallbackManager", "m_ShareDialog"})
            {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            ((List<?>) listeners.get(null)).removeIf(cls::isInstance);
        }
        // logOut clears the SDK's current access token and profile, so each test begins logged
        // out.
        LoginManager.getInstance().logOut();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Calls made while the activity started are dropped, so each test counts only its own.
        nativeCalls.clear();
    }

    /** The native calls of this bridge so far. */
    private List<String> calls()
    {
        // Both bridges report through the same rule, and the class-name prefix keeps this run's
        // calls apart, for example "org.jalroria.SignInFacebook.nativeLoginResult(...)".
        return nativeCalls.calls().stream().filter(c -> c.startsWith(bridge + ".")).collect(Collectors.toList());
    }

    private Object call(String method, Object... args) throws Exception
    {
        // Only the name is matched, so the arguments must fit the first public method with that
        // name; a null receiver means the method must be static.
        for (Method m : Class.forName(bridge).getMethods())
        {
            if (m.getName().equals(method))
            {
                Object result = m.invoke(null, args);
                // Idling after every call lets work the bridge posted to the main thread run
                // before the test looks at the results.
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        throw new NoSuchMethodException(method);
    }

    private void assertCalled(String call)
    {
        nativeCalls.assertCalled(bridge + "." + call);
    }

    /** Answers the Facebook screen the bridge started, as the user would; returns its intent. */
    private Intent answerScreen(int resultCode, Intent result)
    {
        // getNextStartedActivityForResult also removes the entry it returns, so a later call sees
        // only screens started since, or null if none was started.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // receiveResult hands the code and intent to the activity as the result of the intent that
        // started the screen.
        shadowOf(activity).receiveResult(started.intent, resultCode, result);
        shadowOf(Looper.getMainLooper()).idle();
        return started.intent;
    }

    private static Intent ann()
    {
        // The extras stand in for what the login screen returns: user_id becomes the token's user,
        // and the first and last names are expected back joined as "Ann Lee".
        return new Intent().putExtra("user_id", "555").putExtra("first_name", "Ann").putExtra("last_name", "Lee");
    }

    private void logIn(Intent user) throws Exception
    {
        call("init");
        call("login");
        answerScreen(Activity.RESULT_OK, user);
    }

    @Test
    public void loginThroughTheLoginScreen() throws Exception
    {
        call("init");
        call("login");
        // The screen's action and permissions show that the bridge went through the SDK's login
        // activity and asked only for public_profile.
        Intent screen = answerScreen(Activity.RESULT_OK, ann());
        assertEquals("com.facebook.login.LOGIN", screen.getAction());
        assertEquals(Collections.singletonList("public_profile"), screen.getStringArrayListExtra("permissions"));
        // The native result is a status, where 1 means success, followed by the user id, full name
        // and picture URL.
        assertCalled("nativeLoginResult(1, 555, Ann Lee, " + PICTURE + ")");
        assertEquals(true, call("isLogin"));
    }

    @Test
    public void loginWhenLoggedInAnswersAtOnce() throws Exception
    {
        logIn(ann());
        nativeCalls.clear();
        // The method is invoked directly with no idle, so the answer must arrive before login
        // returns, and no screen may start.
        Class.forName(bridge).getMethod("login").invoke(null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Collections.singletonList(bridge + ".nativeLoginResult(1, 555, Ann Lee, " + PICTURE + ")"), calls());
    }

    @Test
    public void expressLoginRenewsTheTokenTheDeviceHolds() throws Exception
    {
        // An expires_in of 0 yields a token that has already expired, so isLogin is false and no
        // result is reported yet; the next login renews that token without a screen.
        logIn(ann().putExtra("expires_in", 0L));
        assertEquals(false, call("isLogin"));
        assertEquals(Collections.emptyList(), calls());
        call("login");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertCalled("nativeLoginResult(1, 555, Ann Lee, " + PICTURE + ")");
        assertEquals(true, call("isLogin"));
    }

    @Test
    public void loginWithoutProfileGivesThePictureOfTheTokensUser() throws Exception
    {
        // Without names, the name field is empty and the picture URL becomes a versioned Graph URL
        // that carries the current access token.
        logIn(new Intent().putExtra("user_id", "777"));
        assertCalled("nativeLoginResult(1, 777, , https://graph.facebook.com/v5.0/777/picture?height=130&width=130&access_token="
                + AccessToken.getCurrentAccessToken().getToken() + ")");
    }

    @Test
    public void loginCancelledOrFailed() throws Exception
    {
        call("init");
        call("login");
        answerScreen(Activity.RESULT_CANCELED, null);
        // A cancel reports status 0. An OK result that carries an error reports -1 and keeps the
        // message for getLastError.
        assertCalled("nativeLoginResult(0, , , )");
        call("login");
        answerScreen(Activity.RESULT_OK, new Intent().putExtra("error", "Network unreachable"));
        assertCalled("nativeLoginResult(-1, , , )");
        assertEquals("Network unreachable", call("getLastError"));
        assertEquals(false, call("isLogin"));
    }

    @Test
    public void businessID() throws Exception
    {
        logIn(ann());
        call("businessID");
        // The expected business ID joins the user id and the application's package name with an
        // underscore.
        assertCalled("nativeBusinessIDResult(1, 555_com.pelrivan.worldcupmj16)");
    }

    @Test
    public void businessToken() throws Exception
    {
        logIn(ann());
        call("businessToken");
        String prefix = bridge + ".nativeBusinessTokenResult(1, 555, ";
        // The token part must be 36 characters of hex digits and hyphens, the form of a UUID
        // string, followed by the closing parenthesis; the message shows the calls actually made.
        assertTrue(calls().toString(), calls().stream()
                .anyMatch(c -> c.startsWith(prefix) && c.substring(prefix.length()).matches("[0-9a-f-]{36}\\)")));
    }

    @Test
    public void logoutRevokesTheTokenAndLogsOut() throws Exception
    {
        logIn(ann());
        nativeCalls.clear();
        call("logout");
        assertEquals(false, call("isLogin"));
        // Logging out is expected to make no native call.
        assertEquals(Collections.emptyList(), calls());
    }

    @Test
    public void businessRequestsFailWithoutALiveToken() throws Exception
    {
        call("init");
        call("businessID");
        call("businessToken");
        // Without a live token, both business requests answer through nativeLoginResult with -1,
        // not through their own callbacks.
        assertEquals(Collections.nCopies(2, bridge + ".nativeLoginResult(-1, , , )"), calls());
        logIn(ann());
        nativeCalls.clear();
        // After logout with no idle, businessID must again answer -1.
        Class.forName(bridge).getMethod("logout").invoke(null);
        call("businessID");
        assertEquals(Collections.singletonList(bridge + ".nativeLoginResult(-1, , , )"), calls());
    }

    @Test
    public void callsBeforeInit() throws Exception
    {
        // Before init, the six calls give four results in this order: two login results of -2 and
        // two post results of -3. Neither login nor logout starts a screen.
        call("login");
        call("logout");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        call("businessID");
        call("businessToken");
        call("postLink", "https://example.com/mj16");
        call("postPhoto", "photo.png", "#mj16");
        assertEquals(Arrays.asList(bridge + ".nativeLoginResult(-2, , , )", bridge + ".nativeLoginResult(-2, , , )",
                bridge + ".nativePostResult(-3)", bridge + ".nativePostResult(-3)"), calls());
    }

    @Test
    public void canShareContent() throws Exception
    {
        // canShareContent is expected to be true for either argument, even without init.
        assertEquals(true, call("canShareContent", true));
        assertEquals(true, call("canShareContent", false));
    }

    @Test
    public void postLink() throws Exception
    {
        call("init");
        call("postLink", "https://example.com/mj16");
        Intent screen = answerScreen(Activity.RESULT_OK, new Intent().putExtra("post_id", "555_1"));
        // The link passed in must appear as the share screen's link extra, and a post_id in the
        // answer counts as success.
        assertEquals("https://example.com/mj16", screen.getStringExtra("link"));
        assertCalled("nativePostResult(1)");
    }

    @Test
    public void postPhoto() throws Exception
    {
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo))
        {
            // A real 4 by 3 PNG is written so that the bridge has an image to decode; its width of
            // 4 is checked in the shared photo.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        call("init");
        call("postPhoto", photo.getPath(), "#mj16");
        Intent screen = answerScreen(Activity.RESULT_OK, new Intent().putExtra("post_id", "555_2"));
        assertEquals("#mj16", screen.getStringExtra("hashtag"));
        List<Bitmap> photos = screen.getParcelableArrayListExtra("photos");
        assertEquals(1, photos.size());
        assertEquals(4, photos.get(0).getWidth());
        assertCalled("nativePostResult(1)");
    }

    @Test
    public void postPhotoOfAFileThatIsNoImageFails() throws Exception
    {
        File text = new File(activity.getCacheDir(), "notes.png");
        Files.write(text.toPath(), "no image".getBytes());
        // By default Robolectric's bitmap factory returns a bitmap for any data; this setting
        // makes decoding the text file fail, as it would on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        call("init");
        call("postPhoto", text.getPath(), "#mj16");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Collections.singletonList(bridge + ".nativePostResult(-1)"), calls());
    }

    @Test
    public void shareCancelledOrFailed() throws Exception
    {
        call("init");
        call("postLink", "https://example.com/mj16");
        answerScreen(Activity.RESULT_CANCELED, null);
        // A plain cancel reports 0.
        assertEquals(Collections.singletonList(bridge + ".nativePostResult(0)"), calls());
        call("postLink", "https://example.com/mj16");
        answerScreen(Activity.RESULT_CANCELED, new Intent().putExtra("error", "Closed").putExtra("error_type", "UserCanceled"));
        call("postLink", "https://example.com/mj16");
        answerScreen(Activity.RESULT_OK, new Intent().putExtra("error", "Post refused"));
        // A cancel carrying a UserCanceled error reports nothing. An OK result with an error
        // reports -1 and sets the last error.
        assertEquals(Arrays.asList(bridge + ".nativePostResult(0)", bridge + ".nativePostResult(-1)"), calls());
        assertEquals("Post refused", call("getLastError"));
    }
}
