package avector.axmol.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import avector.ChannelCheckingNotificationManager;
import avector.NativeCalls;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest
{
    @Rule
    public final NativeCalls nativeCalls = new NativeCalls();

    /**
     * The local broadcast manager is one per process, but Robolectric gives each test a new
     * application: activities that earlier tests left resumed would still be listening.
     */
    @Before
    public void forgetEarlierReceivers() throws Exception
    {
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private ActivityController<AppActivity> controller;

    private ActivityController<AppActivity> start()
    {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        return controller;
    }

    /** An activity left resumed would go on listening in later tests. */
    @After
    public void close()
    {
        if (!controller.get().isDestroyed())
        {
            controller.pause().stop().destroy();
        }
    }

    /** Starts the service that the manifest declares for messaging events, as Android does. */
    @SuppressWarnings("unchecked")
    private static void deliver(Intent intent) throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(event, 0);
        Class<? extends Service> service = (Class<? extends Service>)Class.forName(info.serviceInfo.name);
        Robolectric.buildService(service, intent).create().startCommand(0, 1).destroy();
    }

    private static Intent message(String... extras)
    {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "1234");
        for (int i = 0; i < extras.length; i += 2)
        {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    private static List<Notification> notifications()
    {
        NotificationManager manager = (NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static void assertShown(String title, String text)
    {
        assertEquals(1, notifications().size());
        assertEquals(title, shadowOf(notifications().get(0)).getContentTitle().toString());
        assertEquals(text, shadowOf(notifications().get(0)).getContentText().toString());
    }

    private static SharedPreferences queue()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AXPrefsFile", Context.MODE_PRIVATE);
    }

    @Test
    public void notificationPayloadIsPosted() throws Exception
    {
        start();
        deliver(message("gcm.notification.title", "Cup", "gcm.notification.body", "A new round"));
        assertShown("Cup", "A new round");
        assertTrue("the first notification goes to a channel that exists", ChannelCheckingNotificationManager.postedToExistingChannel(notifications().get(0)));
        nativeCalls.assertCalled("avector.Function.firebaseReceiveData()");
    }

    @Test
    public void dataWhileResumedGoesToTheGame() throws Exception
    {
        start();
        deliver(message("gift", "50", "notice_message", "Gift"));
        List<String> calls = nativeCalls.calls();
        assertEquals(1, calls.size());
        String data = calls.get(0).replaceFirst("^avector\\.Function\\.firebaseReceiveData\\((.*)\\)$", "$1");
        assertEquals(new HashSet<>(Arrays.asList("gift\u000150", "notice_message\u0001Gift")), new HashSet<>(Arrays.asList(data.split("\u0002"))));
        assertEquals(0, queue().getInt("FBECount", 0));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void dataWhilePausedIsQueuedAndNoticeShown() throws Exception
    {
        start().pause();
        deliver(message("notice_title", "Cup", "notice_message", "Come back"));
        assertEquals(1, queue().getInt("FBECount", 0));
        assertTrue(queue().getString("FBE1", "").contains("notice_message\u0001Come back"));
        assertShown("Cup", "Come back");
        assertTrue(nativeCalls.calls().isEmpty());
    }

    @Test
    public void dataWhenNotAliveIsQueuedInTurn() throws Exception
    {
        start().pause().stop().destroy();
        deliver(message("gift", "50"));
        deliver(message("gift", "70"));
        assertEquals(2, queue().getInt("FBECount", 0));
        assertEquals("gift\u000150", queue().getString("FBE1", null));
        assertEquals("gift\u000170", queue().getString("FBE2", null));
        assertTrue("no notice_message, no notice", notifications().isEmpty());
        assertTrue(nativeCalls.calls().isEmpty());
    }

    @Test
    public void newTokenGoesToTheGame() throws Exception
    {
        start();
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-42"));
        assertEquals(List.of("avector.Function.sendFirebaseToken(tok-42)"), nativeCalls.calls());
    }

    @Test
    public void notificationTitleDefaultsToAppNameAndNoBodyPostsNothing() throws Exception
    {
        start();
        deliver(message("gcm.notification.title", "Cup"));
        assertTrue(notifications().isEmpty());
        deliver(message("gcm.notification.body", "A new round"));
        assertShown(RuntimeEnvironment.getApplication().getString(com.pelrivan.worldcupmj16.R.string.app_name), "A new round");
    }
}
