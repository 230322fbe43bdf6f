/*
 * Builds and posts one local notification each time this broadcast arrives, using the title, text
 * and layout flag carried as intent extras. On Android O and later it first creates the
 * notification channel that the builder then targets. It then picks the PendingIntent flags by
 * platform level and fills in either the standard title and text or a custom RemoteViews layout.
 * Every notification from the manager is cancelled before posting under id 0, so at most one stays
 * visible, and any exception is caught and printed rather than thrown out of onReceive.
 */
package org.cocos2dx.cpp;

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

import avector.axmol.cpp.AppActivity;

public class Mj16BroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent){
        try
        {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Without a manager nothing is built or posted.
            if(manager != null) {
                Resources res = context.getResources();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Runs on every broadcast; the channel name comes from a runtime lookup of the
                    // "app_name" string resource, and the id must match the one given to the
                    // builder below.
                    NotificationChannel channel = new NotificationChannel(
                            "MahjongGlobalCup",
                            context.getString(res.getIdentifier("app_name", "string", context.getPackageName())),
                            NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setDescription("General Notification Channel");
                    channel.enableLights(true);
                    channel.setLightColor(0xFFEAB742);
                    channel.enableVibration(false);
                    manager.createNotificationChannel(channel);
                }

                // The builder without a channel is used only below O, where channels do not exist.
                NotificationCompat.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        new NotificationCompat.Builder(context, "MahjongGlobalCup") :
                        new NotificationCompat.Builder(context);
                PendingIntent pendingIntent;
                // From S on, a mutability flag is required, so only FLAG_IMMUTABLE is given; from
                // M up to S the intent is also one-shot.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, AppActivity.class), PendingIntent.FLAG_IMMUTABLE);
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, AppActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
                else
                    pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, AppActivity.class), PendingIntent.FLAG_ONE_SHOT);

                String title = intent.getStringExtra("notification_title");
                String content = intent.getStringExtra("notification_text");
                // An absent extra reads as false, which selects the custom layout on versions
                // below S.
                boolean needCustomContent = intent.getBooleanExtra("notification_type", false);

                builder.setAutoCancel(true);
                builder.setColor(0xFFEAB742);
                builder.setContentIntent(pendingIntent);

                // From S on, the custom layout branch is never taken, whatever the extra says.
                if(needCustomContent || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    builder.setContentTitle(title);
                    builder.setContentText(content);
                }
                else {
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification);
                    // A null or empty title keeps the layout's own title text, while the message
                    // is set even when null.
                    if (title != null && !title.isEmpty())
                        views.setTextViewText(R.id.title, title);
                    views.setTextViewText(R.id.message, content);
                    builder.setContent(views);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    builder.setSmallIcon(R.mipmap.mj);
                else
                    builder.setSmallIcon(R.mipmap.ic_launcher);

                Notification notification = builder.build();

                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                // Clearing first means this notification replaces any earlier one instead of
                // stacking.
                manager.cancelAll();
                manager.notify(0, notification);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
