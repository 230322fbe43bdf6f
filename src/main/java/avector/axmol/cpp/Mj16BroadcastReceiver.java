/*
 * Posts a local notification each time the receiver fires, with title and text from the intent's
 * "notification_title" and "notification_text" extras. On Android 8 and later it first creates or
 * updates a channel and builds for that channel. Below Android 12 a non-simple notification uses
 * the custom notification layout; otherwise it uses plain title and text. Tapping the notification
 * opens AppActivity. Earlier notifications of the app are cancelled first and the new one uses id
 * 0, so only one is shown; any exception is printed and nothing is posted.
 */
package avector.axmol.cpp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.pelrivan.worldcupmj16.R;

public class Mj16BroadcastReceiver
    extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent data)
    {
        try
        {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null)
            {
                return;
            }

            Resources resources = context.getResources();
            NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                String Mj16TEST = "MahjongGlobalCup";
                CharSequence name = context.getString(R.string.app_name);
                // Creating a channel whose id already exists does not replace it, so this is safe
                // to repeat on each broadcast; only the name and description are updated.
                NotificationChannel channel = new NotificationChannel(Mj16TEST, name, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(resources.getString(R.string.app_description));
                channel.enableLights(true);
                channel.setLightColor(0xFFEAB742);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
                builder = new NotificationCompat.Builder(context, Mj16TEST);
            }
            else
            {
                // Below Android 8 there are no channels, so no channel id is given.
                builder = new NotificationCompat.Builder(context, (String)null);
            }
            PendingIntent pendingIntent;
            // Both branches use FLAG_IMMUTABLE, which Android 12 and later require; below that,
            // FLAG_ONE_SHOT also lets the intent be used for one tap only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            {
                pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, AppActivity.class), PendingIntent.FLAG_IMMUTABLE);
            }
            else
            {
                pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, AppActivity.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            }

            String strTitle = data.getStringExtra("notification_title");
            String strText = data.getStringExtra("notification_text");
            builder.setAutoCancel(true);
            builder.setColor(0xFFEAB742);
            builder.setContentIntent(pendingIntent);
            // A missing notification_type extra counts as false, which selects the custom layout
            // below Android 12.
            boolean simple = data.getBooleanExtra("notification_type", false);

            // Android 12 and later always use the standard template; a missing title or text
            // becomes an empty string rather than null.
            if (simple || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            {
                builder.setContentTitle(strTitle != null ? strTitle : "");
                builder.setContentText(strText != null ? strText : "");
            }
            else
            {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);
                remoteViews.setTextViewText(R.id.title, strTitle != null ? strTitle : "");
                remoteViews.setTextViewText(R.id.message, strText != null ? strText : "");
                builder.setContent(remoteViews);
            }

            builder.setSmallIcon(R.mipmap.mj);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // cancelAll removes every notification this app has posted, including ones with other
            // ids, before the new one is shown with id 0.
            notificationManager.cancelAll();
            notificationManager.notify(0, notification);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
