/*
 * Stand-in for Firebase Messaging's message: read from the extras of the delivering intent. The
 * notification payload comes in "gcm.notification.title" and "gcm.notification.body"; every other
 * extra, less the reserved "from", "collapse_key" and the "google." and "gcm." keys, is data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage
{
    private final Notification notification;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras)
    {
        String title = extras.getString("gcm.notification.title");
        String body = extras.getString("gcm.notification.body");
        notification = title == null && body == null ? null : new Notification(title, body);
        for (String key : extras.keySet())
        {
            Object value = extras.get(key);
            if (value != null && !key.startsWith("google.") && !key.startsWith("gcm.")
                && !key.equals("from") && !key.equals("collapse_key"))
            {
                data.put(key, value.toString());
            }
        }
    }

    /** The notification payload, or null when the message has none. */
    public Notification getNotification()
    {
        return notification;
    }

    public Map<String, String> getData()
    {
        return data;
    }

    public static class Notification
    {
        private final String title;
        private final String body;

        Notification(String title, String body)
        {
            this.title = title;
            this.body = body;
        }

        public String getTitle()
        {
            return title;
        }

        public String getBody()
        {
            return body;
        }
    }
}
