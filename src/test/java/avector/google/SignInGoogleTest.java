/*
 * Robolectric tests of SignInGoogle's login through androidx.credentials, which reports to native
 * code through nativeLoginResult with a result code, then the id, email and name. setUp turns off
 * the platform credential service before building the activity, so the library asks the provider
 * named in the manifest. The device account a test adds is what that provider finds. A login with
 * a client id answers only after the main looper is idled, while an empty client id makes login
 * fail at once.
 */
package avector.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.util.Collections;

import avector.NativeCalls;
import avector.axmol.cpp.AppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;

/** Google sign-in through androidx.credentials, reaching the Google account provider named in the manifest. */
@RunWith(RobolectricTestRunner.class)
public class SignInGoogleTest
{
    /**
     * Prefix of every recorded login line; the arguments follow in parentheses as result, id,
     * email, name.
     */
    private static final String LINE = "avector.google.SignInGoogle.nativeLoginResult";

    @Rule
    public final NativeCalls natives = new NativeCalls();
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void setUp()
    {
        // A device without the platform's Credential Manager service (its Robolectric stand-in
        // answers nothing), so androidx.credentials asks the provider its manifest meta-data names.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    /** Closes the activity, whose local receiver would outlive the test. */
    @After
    public void tearDown()
    {
        controller.pause().stop().destroy();
    }

    private void addGoogleAccount()
    {
        Bundle data = new Bundle();
        data.putString("id", "1098");
        data.putString("name", "Ann Lee");
        // Only id and name go into the user data; the email in the success line is the account's
        // name.
        AccountManager.get(activity.getApplicationContext())
            .addAccountExplicitly(new Account("ann@example.com", "com.google"), null, data);
    }

    private void loginAndIdle()
    {
        SignInGoogle.login();
        // The credential request answers on the main looper, so idling is what delivers its
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginAnswersWithTheDeviceAccount()
    {
        addGoogleAccount();
        SignInGoogle.init("1234-web.apps.googleusercontent.com");
        loginAndIdle();
        // Native receives the token's subject, then the email and the display name.
        assertEquals(Collections.singletonList(LINE + "(1, 1098, ann@example.com, Ann Lee)"), natives.calls());
    }

    @Test
    public void loginWithNoAccountReportsNoAccountAfterItsRetry()
    {
        SignInGoogle.init("1234-web.apps.googleusercontent.com");
        loginAndIdle();
        // With no com.google account the login fails with -1, and NoAccount stands where the id
        // would be.
        assertEquals(Collections.singletonList(LINE + "(-1, NoAccount, , )"), natives.calls());
    }

    @Test
    public void loginWithoutClientIdReportsAnErrorAtOnce()
    {
        addGoogleAccount();
        SignInGoogle.init("");
        // No idle here: with an empty client id, login reports the error inside the call.
        SignInGoogle.login();
        assertEquals(Collections.singletonList(LINE + "(-1, , , )"), natives.calls());
    }

    @Test
    public void logoutClearsStateAndReportsNothing()
    {
        addGoogleAccount();
        SignInGoogle.init("1234-web.apps.googleusercontent.com");
        loginAndIdle();
        natives.clear();
        SignInGoogle.logout();
        // Logout is idled too, so any native call it posted would be recorded; none may appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), natives.calls());
    }
}
