/*
 * Checks for in-app updates from the Play Store, starts them, and reports outcomes to native code
 * through two callbacks. checkUpdate fetches update info asynchronously and stores it. updateApp
 * consumes the stored info; if none is stored, it saves the requested mode, runs a check and is
 * called again from onUpdateInfoReceived. An attempt that does not throw clears the stored info,
 * so the next updateApp begins with a fresh check. The final result of the update screen arrives
 * through onActivityResult, registered the first time updateApp reaches that point.
 */
package avector.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import avector.Function;

import com.google.android.gms.tasks.Task;

import org.axmol.lib.AxmolEngine;

import unnamed.UpdateInfo;
import unnamed.UpdateManagerFactory;
import unnamed.UpdateOptions;

public class PlayStoreUpdate implements PreferenceManager.OnActivityResultListener {

    /**
     * Check replies: 1 update available, 0 none, -1 the check failed. Update results: 1 ok, 0
     * canceled, -1 RESULT_FIRST_USER, -2 any other code, -3 an exception while starting.
     */
    private native static void nativeCheckUpdate(int reply);
    private native static void nativeUpdateResult(int result);

    /**
     * Request code for the update flow; onActivityResult ignores results carrying any other code.
     */
    private final static int REQUEST_UPDATE = 2000;

    /**
     * Latest info from a successful check; null means no check result is waiting to be used.
     */
    private static UpdateInfo m_AppUpdateInfo;
    /**
     * Keeps updateApp from adding a second activity-result listener on later calls.
     */
    private static boolean m_bActivityResult = false;

    /**
     * Set when updateApp had to run a check first; onUpdateInfoReceived then repeats the call with
     * the mode saved in m_bUpdateImmediate.
     */
    private static boolean m_bUpdateAuto = false;
    private static boolean m_bUpdateImmediate = false;

    /**
     * Results arrive later on the listeners; only an exception while creating the request reports
     * -1 from here.
     */
    public static void checkUpdate() {
        try {
            Task<UpdateInfo> appUpdateInfoTask = UpdateManagerFactory.create(AxmolEngine.getActivity()).requestUpdateInfo();

            appUpdateInfoTask.addOnSuccessListener(PlayStoreUpdate::onUpdateInfoReceived);
            appUpdateInfoTask.addOnFailureListener(PlayStoreUpdate::onUpdateCheckFailed);
        } catch (Exception e) {
            e.printStackTrace(System.out);
            nativeCheckUpdate(-1);
        }
    }

    /**
     * With no stored info it queues itself: it saves the mode, sets the auto flag, starts a check
     * and returns at once.
     */
    public static void updateApp(boolean bImmediate) {
        if (m_AppUpdateInfo == null) {
            m_bUpdateImmediate = bImmediate;
            m_bUpdateAuto = true;
            checkUpdate();
            return;
        }
        try {
            if (!m_bActivityResult) {
                m_bActivityResult = true;
                AxmolEngine.addOnActivityResultListener(new PlayStoreUpdate());
            }
            AppCompatActivity activity = AxmolEngine.getActivity();
            if (Function.isDebug()) {
                // Debug builds only go through the update checks without starting a flow
                String tag = "UID: [" + android.os.Process.myUid() + "]  PID: [" + android.os.Process.myPid() + "] ";
                tag = tag.concat("AppUpdateListenerRegistry");
                IntentFilter intentFilter = new IntentFilter("com.google.android.play.core.install.ACTION_INSTALL_STATUS");
                Context applicationContext = activity.getApplicationContext();
                UpdateInfo appUpdateInfo = m_AppUpdateInfo;
                // update type: 1 immediate, 0 flexible
                UpdateOptions options = UpdateOptions.newBuilder(bImmediate ? 1 : 0).build();

                boolean hasUpdateIntent = appUpdateInfo.getUpdateIntent(options) != null;
                int updateType = options.updateType;
                if (!hasUpdateIntent && UpdateOptions.newBuilder(updateType).build().equals(options)) {
                    UpdateOptions.newBuilder(updateType).build();
                }
            } else {
                UpdateManagerFactory.create(activity);
                UpdateInfo appUpdateInfo = m_AppUpdateInfo;
                // update type: 1 immediate, 0 flexible
                UpdateOptions options = UpdateOptions.newBuilder(bImmediate ? 1 : 0).build();

                // The flow starts only when the info offers an intent for this update type and no
                // flow has started from it yet; otherwise nothing is reported.
                if (activity != null && appUpdateInfo != null && appUpdateInfo.getUpdateIntent(options) != null
                        && !appUpdateInfo.flowStarted) {
                    appUpdateInfo.flowStarted = true;
                    activity.startIntentSenderForResult(appUpdateInfo.getUpdateIntent(options).getIntentSender(),
                            REQUEST_UPDATE, null, 0, 0, 0, null);
                }
            }
            m_AppUpdateInfo = null;
        } catch (Exception e) {
            e.printStackTrace(System.out);
            nativeUpdateResult(-3);
        }
    }

    /**
     * The info is stored before the reply, so a native handler that calls updateApp from within
     * nativeCheckUpdate finds it.
     */
    public static void onUpdateInfoReceived(UpdateInfo info) {
        Log.i("PlayStoreUpdate", "Update Status: " + info.availability);

        m_AppUpdateInfo = info;
        // 2: an update is available
        nativeCheckUpdate(info.availability == 2 ? 1 : 0);

        // The flag is cleared before the call, so the retry cannot loop: updateApp now sees stored
        // info and does not start another check.
        if (m_bUpdateAuto) {
            m_bUpdateAuto = false;
            updateApp(m_bUpdateImmediate);
        }
    }

    public static void onUpdateCheckFailed(Exception e) {
        // A failed check ends a pending updateApp, so a later check does not start it.
        m_bUpdateAuto = false;
        nativeCheckUpdate(-1);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Maps the activity result code of the update request to the native update result.
        if (requestCode == REQUEST_UPDATE) {
            Log.i("PlayStoreUpdate", "Update Result: " + resultCode);
            switch (resultCode) {
                case Activity.RESULT_OK:
                    nativeUpdateResult(1);
                    break;
                case Activity.RESULT_CANCELED:
                    nativeUpdateResult(0);
                    break;
                case Activity.RESULT_FIRST_USER:
                    nativeUpdateResult(-1);
                    break;
                default:
                    nativeUpdateResult(-2);
                    break;
            }
        }
        return false;
    }
}
