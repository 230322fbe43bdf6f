/*
 * Walks AppActivity through resume, pause and resume again, and checks what each step leaves
 * behind. The engine's activity and layout must refer to this activity. An "isPause" flag in the
 * default shared preferences must follow the state. A local receiver for the "Pelrivan::Mahjong16"
 * action must be registered only while the activity is resumed.
 * LocalBroadcastManager.sendBroadcast returns true only when a registered receiver matched, which
 * is how the test sees whether the receiver is there.
 */
package avector.axmol.cpp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.axmol.lib.AxmolEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest
{
    @Test
    public void startsResumesAndPauses() throws Exception
    {
        // The broadcast manager outlives each test's application: start from one that holds no
        // receiver of an activity that an earlier test left open.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // Setting the static mInstance to null makes the next getInstance build a fresh manager
        // for this test's application.
        instance.setAccessible(true);
        instance.set(null, null);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        assertSame(activity, AxmolEngine.getActivity());
        assertSame(activity, AxmolEngine.getLayout().getContext());
        System.out.println("AppActivity is up: " + activity.getLocalClassName());

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        // Each default is the opposite of the expected value, so a missing key fails the
        // assertion: true here and false after the pause.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isPause", true));
        assertTrue("the receiver listens while resumed", broadcasts.sendBroadcast(new Intent("Pelrivan::Mahjong16")));
        // The local manager delivers queued broadcasts through the main looper, so idling runs the
        // receiver before the pause.
        shadowOf(Looper.getMainLooper()).idle();

        controller.pause();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isPause", false));
        assertFalse("the receiver is gone while paused", broadcasts.sendBroadcast(new Intent("Pelrivan::Mahjong16")));

        controller.resume();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isPause", true));
        controller.pause().stop().destroy();
    }
}
