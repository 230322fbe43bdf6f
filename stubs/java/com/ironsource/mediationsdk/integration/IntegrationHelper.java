/*
 * Stand-in for the IronSource LevelPlay SDK (plain, for running the app's code under Robolectric):
 * the integration check, which logs whether the app holds the permissions ads need.
 */
package com.ironsource.mediationsdk.integration;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

public class IntegrationHelper
{
    public static void validateIntegration(Activity activity)
    {
        for (String permission : new String[] {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE})
        {
            boolean granted = activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            Log.i("IntegrationHelper", permission + (granted ? " - VERIFIED" : " - MISSING"));
        }
    }
}
