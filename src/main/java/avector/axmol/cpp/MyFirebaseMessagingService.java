package avector.axmol.cpp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import avector.Function;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrivan.worldcupmj16.R;

import java.util.Locale;
import java.util.Map;

import org.axmol.lib.AxmolEngine;

@SuppressWarnings({"ExtractMethodRecommender", "unused"})
public class MyFirebaseMessagingService
    extends FirebaseMessagingService
{
    private static final int NOTIFICATION_REQUEST_CODE = 100;
    private static final String NOTIFICATION_CHANNEL_ID = "Mj16";

    private Context getContext()
    {
        Context context = AxmolEngine.getActivity();
        if (context == null)
        {
            context = this.getApplicationContext();
        }
        if (context == null)
        {
            context = this;
        }
        return context;
    }

    private void makeNotification(String title, String content)
    {
        if ((content == null) || content.isEmpty())
        {
            return;
        }
        try
        {
            Context context = getContext();

            if ((title == null) || title.isEmpty())
            {
                title = context.getString(R.string.app_name);
            }
            PendingIntent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            {
                intent = PendingIntent.getActivity(context, NOTIFICATION_REQUEST_CODE, new Intent(context, AppActivity.class), PendingIntent.FLAG_IMMUTABLE);
            }
            else
            {
                intent = PendingIntent.getActivity(context, 0, new Intent(context, AppActivity.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            }

            NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
            }
            else
            {
                builder = new NotificationCompat.Builder(context, (String)null);
            }
            builder.setAutoCancel(true);
            builder.setContentIntent(intent);
            builder.setSmallIcon(R.mipmap.mj);
            builder.setContentTitle(title);
            builder.setContentText(content);

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.setDescription(content);
                    notificationChannel.enableLights(false);
                    notificationChannel.enableVibration(false);
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                Notification notification = builder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.cancelAll();
                notificationManager.notify(NOTIFICATION_REQUEST_CODE, notification);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);
        try
        {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            if (notification != null)
            {
                makeNotification(notification.getTitle(), notification.getBody());
            }
            Context context = getContext();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isPause = sharedPref.getBoolean("isPause", false);
            boolean fromDeviceAlive = LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("Pelrivan::Mahjong16"));
            Map<String, String> data = remoteMessage.getData();
            String strContent = data.get("notice_message");
            if (!fromDeviceAlive)
            {
                if ((strContent != null) && !strContent.isEmpty())
                {
                    makeNotification(data.get("notice_title"), strContent);
                }
            }

            StringBuilder dataString = new StringBuilder();
            for (Map.Entry<String, String> entry : data.entrySet())
            {
                if (dataString.length() > 0)
                {
                    dataString.append((char)2);
                }
                dataString.append(String.format("%s\u0001%s", entry.getKey(), entry.getValue()));
            }
            if (!fromDeviceAlive || isPause)
            {
                try
                {
                    SharedPreferences prefsFile = context.getSharedPreferences("AXPrefsFile", Context.MODE_PRIVATE);
                    int count = prefsFile.getInt("FBECount", 0) + 1;
                    SharedPreferences.Editor editor = prefsFile.edit();
                    editor.putString(String.format(Locale.US, "FBE%d", count), dataString.toString());
                    editor.putInt("FBECount", count);
                    editor.apply();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            else
            {
                Function.firebaseReceiveData(dataString.toString());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onNewToken(@NonNull String token)
    {
        super.onNewToken(token);
        try
        {
            Function.sendFirebaseToken(token);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
