/*
 * Robolectric tests of PlayStoreUpdate, which compares the store's version code for the app with
 * the installed one and opens the store's update screen. Each test sets the store's version as a
 * system property relative to INSTALLED. A higher version reports 1 to nativeCheckUpdate, an equal
 * or lower one reports 0, and no property at all reports -1. Answers come from tasks on the main
 * looper, not from inside the call, so tests idle the looper before reading the NativeCalls
 * record. updateApp opens the update screen with updateType 1 for true and 0 for false. Results
 * for request code 2000 go to nativeUpdateResult.
 */
package avector.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import avector.NativeCalls;
import avector.axmol.cpp.AppActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayStoreUpdateTest
{
    /** The setting the store stand-in reads: the version code the store holds for this app. */
    private static final String STORE_VERSION = "playstore.versionCode.com.pelrivan.worldcupmj16";
    /**
     * The version code the tests take as installed; every store version is written as an offset
     * from it.
     */
    private static final int INSTALLED = 220526;

    @Rule
    public final NativeCalls nativeCalls = new NativeCalls();

    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    /** The bridge keeps its cached info and pending request between calls, so between tests too. */
    @Before
    public void setUp() throws Exception
    {
        // Both static fields keep their values across tests in the same JVM, so the cached update
        // info is reset to null and the flag to false. Field.set on a static field ignores its
        // object argument, hence the null.
        for (String name : new String[] {"m_AppUpdateInfo", "m_bUpdateAuto"})
        {
            java.lang.reflect.Field field = PlayStoreUpdate.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("m_bUpdateAuto") ? (Object)false : null);
        }
        // System properties are JVM-wide, so the store version is cleared both before and after
        // each test to keep one test's value out of the next.
        System.clearProperty(STORE_VERSION);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown()
    {
        System.clearProperty(STORE_VERSION);
        controller.pause().stop().destroy();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asserts that the store's update screen was opened for the given update type. */
    private void assertUpdateScreen(int updateType)
    {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        // 2000 is the update screen's request code; updateScreenResultGoesToTheGame feeds results
        // back under it.
        assertEquals(2000, request.requestCode);
        // The started update screen is read from the application's shadow rather than the
        // activity's.
        Intent screen = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.pelrivan.worldcupmj16", screen.getDataString());
        // Defaulting to -1 makes a missing updateType extra fail against both 0 and 1.
        assertEquals(updateType, screen.getIntExtra("updateType", -1));
    }

    @Test
    public void checkUpdateFindsAnUpdate()
    {
        System.setProperty(STORE_VERSION, String.valueOf(INSTALLED + 1));
        PlayStoreUpdate.checkUpdate();
        // Nothing may be reported inside checkUpdate; only idling the main looper delivers the
        // answer.
        assertTrue("answered after the call", nativeCalls.calls().isEmpty());
        idle();
        assertEquals(List.of("avector.google.PlayStoreUpdate.nativeCheckUpdate(1)"), nativeCalls.calls());
    }

    @Test
    public void checkUpdateFindsNoneWhenTheStoreHoldsTheInstalledVersion()
    {
        System.setProperty(STORE_VERSION, String.valueOf(INSTALLED));
        PlayStoreUpdate.checkUpdate();
        idle();
        assertEquals(List.of("avector.google.PlayStoreUpdate.nativeCheckUpdate(0)"), nativeCalls.calls());
    }

    @Test
    public void checkUpdateFailsWhenTheStoreHoldsNoVersion()
    {
        PlayStoreUpdate.checkUpdate();
        idle();
        assertEquals(List.of("avector.google.PlayStoreUpdate.nativeCheckUpdate(-1)"), nativeCalls.calls());
    }

    @Test
    public void updateAppWithoutCheckChecksThenOpensTheStore()
    {
        System.setProperty(STORE_VERSION, String.valueOf(INSTALLED + 3));
        PlayStoreUpdate.updateApp(true);
        idle();
        assertEquals(List.of("avector.google.PlayStoreUpdate.nativeCheckUpdate(1)"), nativeCalls.calls());
        // updateApp(true) with no cached check runs the check, reports 1, and then opens the
        // screen with updateType 1.
        assertUpdateScreen(1);
    }

    @Test
    public void updateAppAfterCheckOpensTheStoreAtOnce()
    {
        System.setProperty(STORE_VERSION, String.valueOf(INSTALLED + 3));
        PlayStoreUpdate.checkUpdate();
        idle();
        nativeCalls.clear();
        PlayStoreUpdate.updateApp(false);
        // After a successful check, updateApp opens the screen within the call, with no idle and
        // no second check.
        assertUpdateScreen(0);
        assertTrue(nativeCalls.calls().isEmpty());
    }

    @Test
    public void updateScreenResultGoesToTheGame()
    {
        System.setProperty(STORE_VERSION, String.valueOf(INSTALLED + 3));
        PlayStoreUpdate.updateApp(true);
        idle();
        nativeCalls.clear();
        // OK reports 1, CANCELED reports 0, FIRST_USER reports -1, and any other code such as 7
        // reports -2. The result under request code 1234 is ignored, so exactly four lines are
        // expected.
        int[] results = {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER, 7};
        for (int result : results)
        {
            shadowOf(activity).callOnActivityResult(2000, result, null);
        }
        shadowOf(activity).callOnActivityResult(1234, Activity.RESULT_OK, null);
        assertEquals(List.of("avector.google.PlayStoreUpdate.nativeUpdateResult(1)", "avector.google.PlayStoreUpdate.nativeUpdateResult(0)",
            "avector.google.PlayStoreUpdate.nativeUpdateResult(-1)", "avector.google.PlayStoreUpdate.nativeUpdateResult(-2)"), nativeCalls.calls());
    }

    @Test
    public void updateAppWhoseCheckFailsIsNotStartedByALaterCheck()
    {
        // With no store version this check fails with -1, and the later successful check must not
        // start the update that this call asked for.
        PlayStoreUpdate.updateApp(true);
        idle();
        System.setProperty(STORE_VERSION, String.valueOf(INSTALLED + 3));
        PlayStoreUpdate.checkUpdate();
        idle();
        assertEquals(List.of("avector.google.PlayStoreUpdate.nativeCheckUpdate(-1)", "avector.google.PlayStoreUpdate.nativeCheckUpdate(1)"), nativeCalls.calls());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void updateAppWithNoUpdateOpensNothingAndChecksAgainNextTime()
    {
        // A store version below INSTALLED counts as no update, just as an equal one does, so no
        // screen request is ever made.
        System.setProperty(STORE_VERSION, String.valueOf(INSTALLED - 1));
        PlayStoreUpdate.checkUpdate();
        idle();
        PlayStoreUpdate.updateApp(true);
        idle();
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        PlayStoreUpdate.updateApp(true);
        idle();
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals(List.of("avector.google.PlayStoreUpdate.nativeCheckUpdate(0)", "avector.google.PlayStoreUpdate.nativeCheckUpdate(0)"), nativeCalls.calls());
    }

    @Test
    public void updateAppFailsWhenTheStoreScreenCannotStart()
    {
        System.setProperty(STORE_VERSION, String.valueOf(INSTALLED + 3));
        // Starting the intent sender now throws. updateApp(false) with no cached info first checks
        // and reports 1, then reports -3 for the failed start.
        shadowOf(activity).setThrowIntentSenderException(true);
        PlayStoreUpdate.updateApp(false);
        idle();
        assertEquals(List.of("avector.google.PlayStoreUpdate.nativeCheckUpdate(1)", "avector.google.PlayStoreUpdate.nativeUpdateResult(-3)"), nativeCalls.calls());
    }
}
