/*
 * Gives native code a view of the app's runtime permissions and a way to request them. Each check
 * starts from getRequiredPermissions, which lists the permissions the package declares. Lists
 * returned to native code are joined with character code 1 as the separator. requestAllPermissions
 * and requestPermission start the system dialog with request code 3001. The activity forwards the
 * answer to onRequestPermissionsResult, which reports each permission back through
 * nativeRequirePermissionResult.
 */
package avector;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.axmol.lib.AxmolEngine;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

@SuppressWarnings({"UnusedDeclaration", "unused"})
public class PermissionHelper
{
    private final static int PERMISSION_HELPER = 3001;

    public static String checkPermissionsNeed()
    {
        StringBuilder strBuilder = new StringBuilder();
        String[] permissions = getRequiredPermissions();

        for (String permission : permissions)
        {
            if (!permission.isEmpty())
            {
                if (strBuilder.length() > 0)
                {
                    strBuilder.append((char)1);
                }
                strBuilder.append(permission);
            }
        }
        return strBuilder.toString();
    }

    // Uses the same format as checkPermissionsNeed but lists only declared permissions not yet
    // granted; an empty string means nothing is missing.
    public static String getPermissionsNoGrant()
    {
        StringBuilder sb = new StringBuilder();

        String[] permissions = getRequiredPermissions();
        for (String permission : permissions)
        {
            if (!isPermissionGranted(permission))
            {
                if (sb.length() > 0)
                {
                    sb.append((char)1);
                }
                sb.append(permission);
            }
        }
        return sb.toString();
    }
    // Reads the requested permissions from the package's own manifest; no permissions, or any
    // lookup failure, give an empty array, so callers loop zero times.
    private static String[] getRequiredPermissions()
    {
        try
        {
            AppCompatActivity activity = AxmolEngine.getActivity();
            PackageManager pm = activity.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if ((pi.requestedPermissions != null) && (pi.requestedPermissions.length > 0))
            {
                return pi.requestedPermissions;
            }
        }
        catch (Exception ignored)
        {
        }
        return new String[0];
    }

    // True when no permissions are declared, since the loop then has nothing to reject; it stops
    // at the first permission that is not granted.
    public static boolean isAllPermissionsGranted()
    {
        String[] permissions = getRequiredPermissions();
        for (String permission : permissions)
        {
            if (!isPermissionGranted(permission))
            {
                return false;
            }
        }
        return true;
    }
    public static boolean isPermissionGranted(String permission)
    {
        return ContextCompat.checkSelfPermission(AxmolEngine.getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }
    // Ignores request codes other than 3001. When the name and result arrays have the same length,
    // each permission gets its own callback; when both are empty, no callback is made.
    public static void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults)
    {
        if (requestCode == PERMISSION_HELPER)
        {
            if (permissions.length == grantResults.length)
            {
                for (int i = 0; i < permissions.length; ++i)
                {
                    nativeRequirePermissionResult(permissions[i], (grantResults[i] == PackageManager.PERMISSION_GRANTED));
                    Log.i("Permission", permissions[i] + " >>" + grantResults[i]);
                }
            }
            else
            {
                // Mismatched arrays are reported as a single failure with an empty permission
                // name.
                nativeRequirePermissionResult("", false);
            }
        }
    }
    private static native void nativeRequirePermissionResult(String permission, boolean granted);
    // Asks for all missing permissions in one dialog; if every permission is already granted,
    // nothing is requested and no native callback follows.
    public static void requestAllPermissions()
    {
        List<String> requestPermissions = new ArrayList<>();
        String[] permissions = getRequiredPermissions();
        for (String permission : permissions)
        {
            if (!isPermissionGranted(permission))
            {
                requestPermissions.add(permission);
            }
        }
        if (!requestPermissions.isEmpty())
        {
            ActivityCompat.requestPermissions(
                AxmolEngine.getActivity(),
                requestPermissions.toArray(new String[0]),
                PERMISSION_HELPER);
        }
    }

    // An already granted permission is answered at once, from this call and on the calling thread,
    // without a dialog; otherwise the answer arrives later through onRequestPermissionsResult.
    public static void requestPermission(String permission)
    {
        if (isPermissionGranted(permission))
        {
            nativeRequirePermissionResult(permission, true);
            return;
        }

        List<String> requestPermissions = new ArrayList<>();
        requestPermissions.add(permission);
        ActivityCompat.requestPermissions(
            AxmolEngine.getActivity(),
            requestPermissions.toArray(new String[0]),
            PERMISSION_HELPER);
    }

    public static boolean shouldShowRequestPermission(String permission)
    {
        return ActivityCompat.shouldShowRequestPermissionRationale(AxmolEngine.getActivity(), permission);
    }

    // Opens this app's page in system settings, where the user can change permissions by hand; any
    // failure is only printed.
    public static void showPermissionSetting()
    {
        try
        {
            AppCompatActivity activity = AxmolEngine.getActivity();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            // NEW_TASK starts the page in its own task; NO_HISTORY and EXCLUDE_FROM_RECENTS keep
            // it out of the back stack and the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace(System.out);
        }
    }
}
