/*
 * Game activity that loads the native library, keeps the system font size from changing text size,
 * and ties lifecycle events to the rest of the app. On pause it stores "isPause" as true in the
 * default shared preferences and unregisters a local receiver. On resume it stores false and
 * registers the receiver again for the "Pelrivan::Mahjong16" action. The messaging service
 * broadcasts that action, and whether a receiver took it tells the service if the activity is
 * resumed. Permission results are passed on to PermissionHelper, and ad lifecycle calls to
 * AdmobHelper.
 */
package avector.axmol.cpp;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import avector.PermissionHelper;
import avector.UIView;
import avector.google.AdmobHelper;

import org.axmol.lib.AxmolActivity;
import org.axmol.lib.SharedLoader;

@SuppressLint("ApplySharedPref")
public class AppActivity extends AxmolActivity
{
    static
    {
        // Runs when the class is loaded, so the native library is available before any activity
        // code runs.
        SharedLoader.load();
    }

    /**
     * Only logs; its purpose is to be registered, so that the broadcast finds a receiver while the
     * activity is resumed.
     */
    private final BroadcastReceiver m_Receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.v("AppActivity", "BroadcastReceiver received intent");
        }
    };

    private void adjustFontScale(Configuration configuration)
    {
        // Forces a font scale of 1 and recomputes scaledDensity from density, so sp-sized text
        // keeps the same size whatever font setting the user has.
        configuration.fontScale = 1.0f;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Applied again after each configuration change so the fixed scale still holds.
        adjustFontScale(getResources().getConfiguration());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        landscapePortrait = true;
        setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);
        adjustFontScale(getResources().getConfiguration());
        UIView.init(mFrameLayout);
        // When this activity is not the root of its task, the window, WebView and crash handler
        // setup below is skipped; UIView has already been given the layout.
        if (!isTaskRoot())
        {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Lets the window draw into the display cutout along the short edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            try
            {
                // Gives this process its own WebView data directory; the call throws if a WebView
                // was already used in the process, so failure is only printed.
                WebView.setDataDirectorySuffix(Application.getProcessName());
            }
            catch (Exception ex)
            {
                ex.printStackTrace(System.out);
            }
        }
        // Captured before the new handler is installed, so the lambda can pass other crashes on to
        // it.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(
            (thread, throwable) ->
            {
                // Ignore a missing Chrome activity raised by the ad SDK; everything else goes
                // to the previous handler, or exits the process if there is none.
                if (throwable instanceof ActivityNotFoundException
                    && throwable.getMessage() != null
                    && throwable.getMessage().contains("com.android.chrome"))
                {
                    Log.w("AdSdkCrashMitigation", "Ignored missing Chrome ActivityNotFoundException from Meta Audience Network SDK", throwable);
                    return;
                }
                if (defaultHandler != null)
                {
                    defaultHandler.uncaughtException(thread, throwable);
                }
                else
                {
                    // With no previous handler, exit code 2 ends the process instead of leaving it
                    // running after an uncaught exception.
                    System.exit(2);
                }
            });
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // Unregistered here as well; any error is printed and does not stop super.onDestroy.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(m_Receiver);
        }
        catch (Exception ex)
        {
            ex.printStackTrace(System.out);
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        try
        {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            if (sharedPref != null)
            {
                SharedPreferences.Editor editor = sharedPref.edit();
                if (editor != null)
                {
                    editor.putBoolean("isPause", true);
                    // commit writes synchronously, so the flag is already stored when pausing
                    // finishes and another component reads the preferences.
                    editor.commit();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace(System.out);
        }

        try
        {
            // While paused no receiver matches, so the messaging service's broadcast is not
            // delivered.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(m_Receiver);
        }
        catch (Exception ex)
        {
            ex.printStackTrace(System.out);
        }
        AdmobHelper.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs after the base class so PermissionHelper can report the results to native code.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            if (sharedPref != null)
            {
                SharedPreferences.Editor editor = sharedPref.edit();
                if (editor != null)
                {
                    // Cleared after super.onResume, the counterpart of the true written in
                    // onPause.
                    editor.putBoolean("isPause", false);
                    editor.commit();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace(System.out);
        }
        try
        {
            // Registered on every resume and unregistered on every pause.
            LocalBroadcastManager.getInstance(this).registerReceiver(m_Receiver, new IntentFilter("Pelrivan::Mahjong16"));
        }
        catch (Exception ex)
        {
            ex.printStackTrace(System.out);
        }
        AdmobHelper.onResume();
    }
}
