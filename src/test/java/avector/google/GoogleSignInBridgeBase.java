/*
 * Shared JUnit tests, run under Robolectric, for a sign-in bridge class that a subclass names
 * through bridge(); the subclass also formats the bridge's native result lines through line().
 * Before each test a fresh AppActivity is built, a com.google account for EMAIL is registered with
 * id, name and photo data, and the bridge's static init is called. The bridge's static methods are
 * reached by reflection through call(). Logins go through the platform account chooser, and the
 * tests feed its answer back with receiveResult. The NativeCalls rule keeps the lines the bridge
 * sends to native code so the tests can assert on them.
 */
package avector.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Field;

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
import org.robolectric.shadows.ShadowActivity;

/**
 * The jobs of a bridge on the Google Sign-In API, run as the native game runs them, with Ann's
 * Google account on the device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GoogleSignInBridgeBase
{
    /**
     * The account registered in setUp and picked in successful chooser answers; subclasses build
     * their success line from it.
     */
    protected static final String EMAIL = "ann@example.com";

    @Rule
    public final NativeCalls natives = new NativeCalls();
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    /**
     * call() looks up the bridge's public static no-argument methods on this class.
     */
    protected abstract Class<?> bridge();

    /** Calls the bridge's public static method of that name. */
    private Object call(String method)
    {
        try
        {
            // getMethod finds only public methods, and a null receiver works only for static ones.
            // Any lookup failure, or an exception thrown inside the method (wrapped as
            // InvocationTargetException), fails the test as an AssertionError.
            return bridge().getMethod(method).invoke(null);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    /** The native line for a result; a success carries Ann's account. */
    protected abstract String line(int result);

    @Before
    public void setUp()
    {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        Bundle data = new Bundle();
        data.putString("id", "1098");
        data.putString("name", "Ann Lee");
        data.putString("photo", "https://example.com/ann.png");
        // The type com.google matches the type choose() puts in the chooser answer, and the id
        // 1098 is what a success line carries.
        AccountManager.get(activity.getApplicationContext())
            .addAccountExplicitly(new Account(EMAIL, "com.google"), null, data);
        // init runs only after the account exists; loginBeforeInitIsReported clears the bridge's
        // client to test login without it.
        call("init");
    }

    /** Closes the activity, whose local receiver would outlive the test. */
    @After
    public void tearDown()
    {
        controller.pause().stop().destroy();
    }

    /** Logs in through the account chooser, which answers with the result code and the account. */
    private void choose(int resultCode, String account)
    {
        call("login");
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The bridge's chooser request must use code 1111; resultOfAnotherRequestIsLeftAlone
        // checks that a result under another code gets no answer.
        assertEquals(1111, chooser.requestCode);
        assertEquals("android.accounts.ChooseTypeAndAccountActivity", chooser.intent.getComponent().getClassName());
        Intent picked = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account)
            .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google");
        // The answer goes through the activity's result path. A null account leaves the name extra
        // null, as a cancelled chooser would.
        shadowOf(activity).receiveResult(chooser.intent, resultCode, picked);
    }

    @Test
    public void loginThroughTheChooser()
    {
        assertFalse((Boolean) call("isLogin"));
        choose(Activity.RESULT_OK, EMAIL);
        natives.assertCalled(line(1));
        assertTrue((Boolean) call("isLogin"));
    }

    @Test
    public void loginWhenSignedInAnswersAtOnce()
    {
        choose(Activity.RESULT_OK, EMAIL);
        // Cleared so the next assertion can only match the second login's answer.
        natives.clear();
        call("login");
        natives.assertCalled(line(1));
        // The second login answers without starting the chooser again.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void loginCancelledOrFailedInTheChooser()
    {
        // A cancel reports 0, an account that is not on the device reports -3, and any other
        // result code such as RESULT_FIRST_USER reports -1. None of these leaves the user signed
        // in.
        choose(Activity.RESULT_CANCELED, null);
        natives.assertCalled(line(0));
        choose(Activity.RESULT_OK, "bob@example.com");
        natives.assertCalled(line(-3));
        choose(Activity.RESULT_FIRST_USER, EMAIL);
        natives.assertCalled(line(-1));
        assertFalse((Boolean) call("isLogin"));
    }

    @Test
    public void resultOfAnotherRequestIsLeftAlone()
    {
        Intent other = new Intent(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(other, 7);
        shadowOf(activity).receiveResult(other, Activity.RESULT_CANCELED, null);
        // A cancelled result under request code 7 must not produce the line that a cancelled
        // chooser would.
        assertFalse(natives.calls().contains(line(0)));
    }

    @Test
    public void logoutForgetsTheAccount()
    {
        choose(Activity.RESULT_OK, EMAIL);
        call("logout");
        // Runs the tasks queued on the main looper, so sign-out work posted there is done before
        // isLogin is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse((Boolean) call("isLogin"));
    }

    @Test
    public void revokeAccessForgetsTheAccount()
    {
        choose(Activity.RESULT_OK, EMAIL);
        call("revokeAccess");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse((Boolean) call("isLogin"));
    }

    @Test
    public void loginBeforeInitIsReported() throws ReflectiveOperationException
    {
        // The client outlives a test; set it aside to stand before init.
        Field client = bridge().getDeclaredField("m_GoogleSignInClient");
        client.setAccessible(true);
        Object kept = client.get(null);
        // With the static client null, the bridge is in the state it has before init, and login
        // must report -2.
        client.set(null, null);
        try
        {
            call("login");
        }
        finally
        {
            // Restored in finally even if login throws, since the static field would otherwise
            // stay null for later tests in the same JVM.
            client.set(null, kept);
        }
        natives.assertCalled(line(-2));
    }
}
