/*
 * Stand-in for the Play Store's in-app update info, under the name the app's code uses. When an
 * update is available, its update intent opens the store's page of the app, where the update is
 * made; the update type rides along as the extra "updateType".
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UpdateInfo
{
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;

    public final int availability;
    /** Set by the caller once it has started the update flow with this info. */
    public boolean flowStarted;

    private final Context context;

    UpdateInfo(Context context, int availability)
    {
        this.context = context;
        this.availability = availability;
    }

    /** The pending intent that opens the store's update screen, or null with no update available. */
    public PendingIntent getUpdateIntent(UpdateOptions options)
    {
        if (availability != UPDATE_AVAILABLE)
        {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))
            .setPackage("com.android.vending")
            .putExtra("updateType", options.updateType);
        return PendingIntent.getActivity(context, options.updateType, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
