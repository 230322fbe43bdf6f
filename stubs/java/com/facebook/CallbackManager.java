/*
 * Stand-in for the Facebook SDK (plain, for running the app's code under Robolectric): hands each
 * activity result to the login or share callback registered for its request code.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManager
{
    /** Takes the result code and data of the activity result for one request code. */
    public interface ResultHandler
    {
        void onResult(int resultCode, Intent data);
    }

    public static final class Factory
    {
        public static CallbackManager create()
        {
            return new CallbackManager();
        }
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    private CallbackManager()
    {
    }

    public void registerCallback(int requestCode, ResultHandler handler)
    {
        handlers.put(requestCode, handler);
    }

    /** Returns whether a callback was registered for the request code. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        ResultHandler handler = handlers.get(requestCode);
        if (handler == null)
        {
            return false;
        }
        handler.onResult(resultCode, data);
        return true;
    }
}
