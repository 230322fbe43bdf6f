/*
 * Sends explicit broadcasts to Mj16BroadcastReceiver and inspects what it posts, through
 * Robolectric's shadow of the notification manager. The extras notification_title,
 * notification_text and notification_type feed the notification. The tests check its channel,
 * title, text and small icon, and that tapping it opens AppActivity. A second broadcast is
 * expected to replace the first rather than add a new notification, and a missing text is expected
 * to show as an empty string.
 */
package avector.axmol.cpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelrivan.worldcupmj16.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class Mj16BroadcastReceiverTest
{
    /**
     * Robolectric gives each test a new application, so this context and the shadow below see only
     * the notifications posted in the current test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));

    private void broadcast(Intent extras)
    {
        // setClass makes the intent explicit, so it reaches the receiver with no intent filter;
        // idle then runs the delivery queued on the main looper.
        context.sendBroadcast(extras.setClass(context, Mj16BroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void broadcastPostsTheNotification()
    {
        broadcast(new Intent().putExtra("notification_title", "Daily bonus")
            .putExtra("notification_text", "Your tiles are waiting").putExtra("notification_type", true));

        // getNotification looks a notification up by its id, so the receiver is expected to post
        // under id 0 with no tag.
        Notification posted = notifications.getNotification(0);
        assertEquals("MahjongGlobalCup", posted.getChannelId());
        assertEquals(context.getString(R.string.app_name), notifications.getNotificationChannels().get(0).getName());
        assertEquals("Daily bonus", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your tiles are waiting", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.mipmap.mj, posted.getSmallIcon().getResId());
        // The shadow of the content PendingIntent gives back the Intent it wraps, whose component
        // shows which activity a tap opens.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void missingTextShowsEmptyAndReplacesTheLastNotification()
    {
        broadcast(new Intent().putExtra("notification_title", "First"));
        broadcast(new Intent().putExtra("notification_title", "Second"));

        // Two broadcasts leave a single notification because both are posted under the same id, so
        // the second replaces the first.
        assertEquals(1, notifications.size());
        Notification posted = notifications.getNotification(0);
        assertEquals("Second", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
