/*
 * Stand-in for the Play Store's in-app update service (its update manager and factory, under the
 * names the app's code uses). The version code the store holds for an app is a setting: the
 * system property "playstore.versionCode.<package name>". An update is available when it is above
 * the installed version code; with no such setting the store holds no version of the app and the
 * request fails. The answer comes through a Task, completed on the main looper.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.pm.PackageInfoCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class UpdateManagerFactory
{
    public static final String STORE_VERSION_PROPERTY = "playstore.versionCode.";

    public static UpdateManager create(Context context)
    {
        return new UpdateManager(context);
    }

    public static class UpdateManager
    {
        private final Context context;

        UpdateManager(Context context)
        {
            this.context = context;
        }

        public Task<UpdateInfo> requestUpdateInfo()
        {
            TaskCompletionSource<UpdateInfo> source = new TaskCompletionSource<>();
            String packageName = context.getPackageName();
            String storeVersion = System.getProperty(STORE_VERSION_PROPERTY + packageName);
            Runnable answer;
            if (storeVersion == null)
            {
                answer = () -> source.setException(new IllegalStateException("The store holds no version of " + packageName));
            }
            else
            {
                try
                {
                    long installed = PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(packageName, 0));
                    int availability = Long.parseLong(storeVersion.trim()) > installed ? UpdateInfo.UPDATE_AVAILABLE : UpdateInfo.UPDATE_NOT_AVAILABLE;
                    UpdateInfo info = new UpdateInfo(context, availability);
                    answer = () -> source.setResult(info);
                }
                catch (PackageManager.NameNotFoundException | NumberFormatException e)
                {
                    answer = () -> source.setException(e);
                }
            }
            new Handler(Looper.getMainLooper()).post(answer);
            return source.getTask();
        }
    }
}
