package avector;

import android.app.Notification;
import android.app.NotificationManager;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Robolectric's notification manager, noting each notification that is posted before its channel
 * exists: Android 8 and later do not show such a notification, while Robolectric keeps it.
 * robolectric.properties names it, so that every test runs in the same configuration.
 */
@Implements(NotificationManager.class)
public class ChannelCheckingNotificationManager extends ShadowNotificationManager
{
    private static final Set<Notification> postedWithoutChannel = Collections.newSetFromMap(new WeakHashMap<>());

    @Implementation
    @Override
    protected void notify(String tag, int id, Notification notification)
    {
        if ((notification.getChannelId() == null) || (getNotificationChannel(notification.getChannelId()) == null))
        {
            postedWithoutChannel.add(notification);
        }
        super.notify(tag, id, notification);
    }

    public static boolean postedToExistingChannel(Notification notification)
    {
        return !postedWithoutChannel.contains(notification);
    }
}
