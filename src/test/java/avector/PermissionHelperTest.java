/*
 * Robolectric tests of PermissionHelper on a live AppActivity. Robolectric's application shadow
 * decides which permissions count as granted. start() grants INTERNET, ACCESS_NETWORK_STATE and
 * billing, and denies POST_NOTIFICATIONS, so every test starts with exactly one permission
 * missing. answer() plays the system's part: it reads the activity's last permission request,
 * grants the chosen permissions and feeds the results back to onRequestPermissionsResult. The
 * NativeCalls rule records the nativeRequirePermissionResult calls that reach the game, and the
 * tests compare them with the answers given.
 */
package avector;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import avector.axmol.cpp.AppActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest
{
    /**
     * Billing has no constant in android.Manifest.permission, so its name is spelled out.
     */
    private static final String BILLING = "com.android.vending.BILLING";

    @Rule
    public NativeCalls natives = new NativeCalls();

    private ActivityController<AppActivity> controller;
    private AppActivity activity;
    private ShadowApplication app;

    @Before
    public void start()
    {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        app = shadowOf(activity.getApplication());
        app.grantPermissions(INTERNET, ACCESS_NETWORK_STATE, BILLING);
        app.denyPermissions(POST_NOTIFICATIONS);
    }

    /** Closes the activity, whose local receiver would otherwise outlive the test. */
    @After
    public void close()
    {
        controller.pause().stop().destroy();
    }

    /** Answers the activity's last permission request as Android does, granting the given ones. */
    private ShadowActivity.PermissionsRequest answer(String... granted)
    {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; ++i)
        {
            // Each requested permission is granted only if the caller listed it, and denied
            // otherwise.
            boolean yes = Arrays.asList(granted).contains(request.requestedPermissions[i]);
            results[i] = yes ? PERMISSION_GRANTED : PERMISSION_DENIED;
            if (yes)
            {
                // Also grants it in the shadow application, because the result array alone does
                // not change what later checks such as isAllPermissionsGranted see.
                app.grantPermissions(request.requestedPermissions[i]);
            }
        }
        // Passes the request's own code back, so the helper treats this as the answer to its
        // request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return request;
    }

    @Test
    public void listsTheManifestPermissionsAndTheirState()
    {
        // INTERNET is a String, so adding the char '\1' concatenates. The expected value is the
        // four names in this order, joined by '\1'.
        assertEquals(INTERNET + '\1' + ACCESS_NETWORK_STATE + '\1' + POST_NOTIFICATIONS + '\1' + BILLING, PermissionHelper.checkPermissionsNeed());
        assertEquals(POST_NOTIFICATIONS, PermissionHelper.getPermissionsNoGrant());
        assertFalse(PermissionHelper.isAllPermissionsGranted());
        assertTrue(PermissionHelper.isPermissionGranted(INTERNET));
        assertFalse(PermissionHelper.isPermissionGranted(POST_NOTIFICATIONS));
        // The rationale stays false until the package manager shadow is told to show it for this
        // permission.
        assertFalse(PermissionHelper.shouldShowRequestPermission(POST_NOTIFICATIONS));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(POST_NOTIFICATIONS, true);
        assertTrue(PermissionHelper.shouldShowRequestPermission(POST_NOTIFICATIONS));

        app.grantPermissions(POST_NOTIFICATIONS);
        // With nothing missing, the list of ungranted permissions is the empty string.
        assertEquals("", PermissionHelper.getPermissionsNoGrant());
        assertTrue(PermissionHelper.isAllPermissionsGranted());
    }

    @Test
    public void requestedPermissionReachesTheGameWithItsAnswer()
    {
        PermissionHelper.requestPermission(POST_NOTIFICATIONS);
        answer(POST_NOTIFICATIONS);
        // One answer produces exactly one native call, carrying the permission name and true.
        assertEquals(Collections.singletonList(
            "avector.PermissionHelper.nativeRequirePermissionResult(android.permission.POST_NOTIFICATIONS, true)"), natives.calls());
        assertTrue(PermissionHelper.isAllPermissionsGranted());
    }

    @Test
    public void requestAllAsksOnlyForTheMissingOnes()
    {
        // Denying INTERNET as well leaves two permissions missing.
        app.denyPermissions(INTERNET);
        PermissionHelper.requestAllPermissions();
        // The request holds only the two missing permissions, in this order. Only INTERNET is
        // granted, so the game receives true for it and false for notifications.
        assertArrayEquals(new String[] {INTERNET, POST_NOTIFICATIONS}, answer(INTERNET).requestedPermissions);
        assertEquals(Arrays.asList(
            "avector.PermissionHelper.nativeRequirePermissionResult(android.permission.INTERNET, true)",
            "avector.PermissionHelper.nativeRequirePermissionResult(android.permission.POST_NOTIFICATIONS, false)"), natives.calls());
    }

    @Test
    public void grantedPermissionsAreNotAskedAgain()
    {
        app.grantPermissions(POST_NOTIFICATIONS);
        PermissionHelper.requestPermission(POST_NOTIFICATIONS);
        // For an already granted permission, the game gets true without any system request.
        natives.assertCalled("avector.PermissionHelper.nativeRequirePermissionResult(android.permission.POST_NOTIFICATIONS, true)");
        PermissionHelper.requestAllPermissions();
        // No request was started, so the shadow has no last request.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void onlyItsOwnRequestIsAnsweredAndAMismatchFails()
    {
        // Request code 7 is not the helper's own, so the result is ignored and nothing reaches the
        // game.
        activity.onRequestPermissionsResult(7, new String[] {POST_NOTIFICATIONS}, new int[] {PERMISSION_GRANTED});
        assertEquals(0, natives.calls().size());
        PermissionHelper.requestPermission(POST_NOTIFICATIONS);
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // One permission with an empty results array is a mismatch. The game receives an empty
        // name and false.
        activity.onRequestPermissionsResult(code, new String[] {POST_NOTIFICATIONS}, new int[0]);
        natives.assertCalled("avector.PermissionHelper.nativeRequirePermissionResult(, false)");
    }

    @Test
    public void settingsShowTheAppDetails()
    {
        PermissionHelper.showPermissionSetting();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The data URI names the app's own package, so the settings screen opens on this app.
        assertEquals("package:com.pelrivan.worldcupmj16", started.getDataString());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        // Masking checks only that these three flags are set, and ignores any others.
        assertEquals(flags, started.getFlags() & flags);
    }
}
