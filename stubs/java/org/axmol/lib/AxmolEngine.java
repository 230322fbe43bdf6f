/*
 * Stand-in for the Axmol engine's Java helper: the running activity, its layout, density and safe
 * insets, and the activity-result listeners.
 */
package org.axmol.lib;

import android.os.Build;
import android.preference.PreferenceManager;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activity passed to init by AxmolActivity.onCreate in a static field; getDensity and
 * getSafeInsets need init to have run first, while getLayout gives null before it.
 */
public class AxmolEngine
{
    private static AxmolActivity sActivity;
    private static final List<PreferenceManager.OnActivityResultListener> sOnActivityResultListeners = new ArrayList<>();

    static void init(AxmolActivity activity)
    {
        sActivity = activity;
    }

    public static AxmolActivity getActivity()
    {
        return sActivity;
    }

    public static ResizeLayout getLayout()
    {
        return sActivity == null ? null : sActivity.mFrameLayout;
    }

    public static float getDensity()
    {
        return sActivity.getResources().getDisplayMetrics().density;
    }

    /** Safe insets in pixels, in the order bottom, left, right, top. */
    public static int[] getSafeInsets()
    {
        int[] insets = new int[4];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            WindowInsets windowInsets = sActivity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = windowInsets == null ? null : windowInsets.getDisplayCutout();
            if (cutout != null)
            {
                insets[0] = cutout.getSafeInsetBottom();
                insets[1] = cutout.getSafeInsetLeft();
                insets[2] = cutout.getSafeInsetRight();
                insets[3] = cutout.getSafeInsetTop();
            }
        }
        return insets;
    }

    public static void addOnActivityResultListener(PreferenceManager.OnActivityResultListener listener)
    {
        sOnActivityResultListeners.add(listener);
    }

    static List<PreferenceManager.OnActivityResultListener> getOnActivityResultListeners()
    {
        return new ArrayList<>(sOnActivityResultListeners);
    }
}
