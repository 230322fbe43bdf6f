/*
 * Stand-in for Firebase Messaging's service. Android starts the app's declared service with the
 * intent that delivers a push: the action com.google.firebase.messaging.NEW_TOKEN with the extra
 * "token" hands a new registration token to onNewToken; any other intent is a message, whose
 * extras become the RemoteMessage handed to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage message)
    {
    }

    public void onNewToken(String token)
    {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            if (ACTION_NEW_TOKEN.equals(intent.getAction()))
            {
                onNewToken(intent.getStringExtra("token"));
            }
            else
            {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
