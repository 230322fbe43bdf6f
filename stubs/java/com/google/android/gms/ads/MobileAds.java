/*
 * Stand-in for the Google Mobile Ads SDK (plain, for running the app's code under Robolectric):
 * SDK start-up and app-wide settings. The stand-in serves every ad itself, so its one adapter is
 * this class.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;
import java.util.Map;

public class MobileAds
{
    private static volatile boolean initialized = false;
    private static volatile boolean appMuted = false;
    private static volatile float appVolume = 1.0f;

    private MobileAds()
    {
    }

    /**
     * Completes on the main looper: the adapter is READY, with the milliseconds from this call to
     * completion as its latency.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener)
    {
        final long start = SystemClock.elapsedRealtime();
        new Handler(Looper.getMainLooper()).post(() ->
        {
            initialized = true;
            int latency = (int) (SystemClock.elapsedRealtime() - start);
            Map<String, AdapterStatus> statusMap = new HashMap<>();
            statusMap.put(MobileAds.class.getName(), new AdapterStatus(AdapterStatus.State.READY,
                    "Stand-in adapter: ads are served locally.", latency));
            if (listener != null)
            {
                listener.onInitializationComplete(new InitializationStatus(statusMap));
            }
        });
    }

    /** Ads play at the app volume, zero while the app is muted; each change is logged. */
    public static void setAppMuted(boolean muted)
    {
        appMuted = muted;
        Log.i("Ads", "App volume: " + (appMuted ? 0.0f : appVolume));
    }

    public static void setAppVolume(float volume)
    {
        appVolume = volume;
        Log.i("Ads", "App volume: " + (appMuted ? 0.0f : appVolume));
    }

    /**
     * There is no inspector to show: once initialize has completed, the listener is told it
     * closed without error; before that, it gets an internal error (code 0).
     */
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener)
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            AdInspectorError error = initialized ? null
                    : new AdInspectorError(0, "MobileAds.initialize has not completed.", "com.google.android.gms.ads");
            listener.onAdInspectorClosed(error);
        });
    }
}
