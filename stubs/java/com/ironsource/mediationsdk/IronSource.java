/*
 * Stand-in for the IronSource LevelPlay SDK (plain, for running the app's code under Robolectric):
 * start-up, settings, banners, and the interstitial and rewarded-video ad units. Every result is
 * posted on the main looper after the call returns, and held while the app is paused. A load fails
 * when init has not started its ad unit (as with an empty app key) or when there is no network.
 * Rewarded videos load by themselves once init has run and after each show; the reward is the one
 * set up for the app key in ironsource/<app key>.properties on the class path (rewardName,
 * rewardAmount), else it comes with no placement.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class IronSource
{
    public enum AD_UNIT
    {
        INTERSTITIAL, REWARDED_VIDEO, BANNER
    }

    private static final String TAG = "IronSource";
    private static final int ERROR_INIT_FAILED = 508;
    private static final int ERROR_NO_ADS_TO_SHOW = 509;
    private static final int ERROR_NO_CONNECTION = 520;

    private static Context context;
    private static final Set<AD_UNIT> adUnits = EnumSet.noneOf(AD_UNIT.class);
    private static Placement rewardPlacement;
    private static LevelPlayInterstitialListener interstitialListener;
    private static LevelPlayRewardedVideoListener rewardedVideoListener;
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;
    private static boolean rewardedVideoLoading;
    private static boolean paused;
    private static final List<Runnable> held = new ArrayList<>();

    public static void setMetaData(String key, String value)
    {
        Log.i(TAG, "setMetaData: " + key + " = " + value);
    }

    public static void setConsent(boolean consent)
    {
        Log.i(TAG, "setConsent: " + consent);
    }

    public static void shouldTrackNetworkState(Context context, boolean track)
    {
        Log.i(TAG, "shouldTrackNetworkState: " + track);
    }

    /**
     * Starts the ad units given for the app key, from scratch. An empty key starts nothing, so
     * every later load fails.
     */
    public static void init(Activity activity, String appKey, InitializationListener listener, AD_UNIT... units)
    {
        adUnits.clear();
        interstitialReady = false;
        rewardedVideoAvailable = false;
        rewardedVideoLoading = false;
        if (appKey == null || appKey.isEmpty())
        {
            Log.e(TAG, "init failed: the app key is empty");
            return;
        }
        context = activity.getApplicationContext();
        adUnits.addAll(Arrays.asList(units));
        rewardPlacement = readPlacement(appKey);
        deliver(listener::onInitializationComplete);
        if (adUnits.contains(AD_UNIT.REWARDED_VIDEO))
        {
            loadRewardedVideo();
        }
    }

    public static void onPause(Activity activity)
    {
        paused = true;
    }

    /** Delivers, in order, what was held while paused. */
    public static void onResume(Activity activity)
    {
        paused = false;
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable result : held)
        {
            handler.post(result);
        }
        held.clear();
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size)
    {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner)
    {
        IronSourceError error = loadError(AD_UNIT.BANNER);
        deliver(() -> banner.loaded(error));
    }

    public static void destroyBanner(IronSourceBannerLayout banner)
    {
        banner.destroy();
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener)
    {
        interstitialListener = listener;
    }

    public static void loadInterstitial()
    {
        IronSourceError error = loadError(AD_UNIT.INTERSTITIAL);
        deliver(() ->
        {
            interstitialReady |= error == null;
            if (interstitialListener == null)
            {
                return;
            }
            if (error == null)
            {
                interstitialListener.onAdReady(new AdInfo());
            }
            else
            {
                interstitialListener.onAdLoadFailed(error);
            }
        });
    }

    public static boolean isInterstitialReady()
    {
        return interstitialReady;
    }

    /** Opens, shows and closes the ready ad, as if the user closed it; with none, fails. */
    public static void showInterstitial()
    {
        boolean ready = interstitialReady;
        interstitialReady = false;
        AdInfo adInfo = new AdInfo();
        deliver(() ->
        {
            if (interstitialListener == null)
            {
                return;
            }
            if (!ready)
            {
                interstitialListener.onAdShowFailed(new IronSourceError(ERROR_NO_ADS_TO_SHOW, "No ads to show"), null);
                return;
            }
            interstitialListener.onAdOpened(adInfo);
            interstitialListener.onAdShowSucceeded(adInfo);
            interstitialListener.onAdClosed(adInfo);
        });
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener)
    {
        rewardedVideoListener = listener;
    }

    public static void removeRewardedVideoListener()
    {
        rewardedVideoListener = null;
    }

    /** Loads a video unless one is available or loading; its availability is then reported. */
    public static void loadRewardedVideo()
    {
        if (rewardedVideoAvailable || rewardedVideoLoading)
        {
            return;
        }
        IronSourceError error = loadError(AD_UNIT.REWARDED_VIDEO);
        rewardedVideoLoading = true;
        deliver(() ->
        {
            rewardedVideoLoading = false;
            rewardedVideoAvailable = error == null;
            if (error != null)
            {
                Log.i(TAG, "Rewarded video load failed: " + error.getErrorMessage());
            }
            if (rewardedVideoListener == null)
            {
                return;
            }
            if (error == null)
            {
                rewardedVideoListener.onAdAvailable(new AdInfo());
            }
            else
            {
                rewardedVideoListener.onAdUnavailable();
            }
        });
    }

    public static boolean isRewardedVideoAvailable()
    {
        return rewardedVideoAvailable;
    }

    /**
     * Opens the available video, grants its reward and closes it, as if the user watched it to
     * the end, then loads the next one; with none available, fails.
     */
    public static void showRewardedVideo()
    {
        boolean available = rewardedVideoAvailable;
        rewardedVideoAvailable = false;
        Placement placement = rewardPlacement;
        AdInfo adInfo = new AdInfo();
        deliver(() ->
        {
            if (rewardedVideoListener == null)
            {
                return;
            }
            if (!available)
            {
                rewardedVideoListener.onAdShowFailed(new IronSourceError(ERROR_NO_ADS_TO_SHOW, "No ads to show"), null);
                return;
            }
            rewardedVideoListener.onAdOpened(adInfo);
            rewardedVideoListener.onAdRewarded(placement, adInfo);
            rewardedVideoListener.onAdClosed(adInfo);
        });
        if (available)
        {
            loadRewardedVideo();
        }
    }

    /** Why a load of the ad unit fails now, or null when it can be served. */
    private static IronSourceError loadError(AD_UNIT unit)
    {
        if (!adUnits.contains(unit))
        {
            return new IronSourceError(ERROR_INIT_FAILED, "Init failure: " + unit + " was not initialised");
        }
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected())
        {
            return new IronSourceError(ERROR_NO_CONNECTION, "No internet connection");
        }
        return null;
    }

    private static Placement readPlacement(String appKey)
    {
        try (InputStream in = IronSource.class.getResourceAsStream("/ironsource/" + appKey + ".properties"))
        {
            if (in == null)
            {
                return null;
            }
            Properties reward = new Properties();
            reward.load(in);
            return new Placement(reward.getProperty("rewardName", ""), Integer.parseInt(reward.getProperty("rewardAmount", "0")));
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot read the placement of " + appKey, e);
            return null;
        }
    }

    /** Posts a result on the main looper; while the app is paused it is held for onResume. */
    private static void deliver(Runnable result)
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            if (paused)
            {
                held.add(result);
            }
            else
            {
                result.run();
            }
        });
    }
}
