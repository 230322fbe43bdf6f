/*
 * Follows one shown rewarded ad for a fixed slot and reports its full-screen events to native
 * code: REWARD_SHOW (4) on display, REWARD_FAILED (-1) with the SDK error code, and REWARD_BACKAPP
 * (5) two seconds after dismissal. Dismissal and a failed show both clear the slot, so the ad must
 * be loaded again before it can be shown.
 */
package avector.google;

import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class RewardContentCallback extends FullScreenContentCallback {
    final RewardLoadCallback loadCallback;
    final int iPriority;

    public RewardContentCallback(RewardLoadCallback loadCallback, int iPriority) {
        this.loadCallback = loadCallback;
        this.iPriority = iPriority;
    }

    private static void notifyBackApp(int index) {
        Log.i("Admob", "REWARD_BACKAPP: " + index);
        AdmobHelper.notifyRewardRaw("onAdDismissedFullScreenContent");
        AdmobHelper.notifyRewardCallback(5, index);
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Handler handler = AdmobHelper.getHandler();
        int index = this.iPriority;
        // Only the native notification is delayed. The slot is cleared right away, before the two
        // seconds pass.
        handler.postDelayed(() -> notifyBackApp(index), 2000L);
        AdmobHelper.getRewardAds()[this.iPriority] = null;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        Log.i("Admob", "REWARD_FAILED: " + this.iPriority);
        AdmobHelper.notifyRewardRaw("onAdFailedToShowFullScreenContent");
        int errorCode = adError.getCode();
        AdmobHelper.notifyRewardCallback(-1, errorCode);
        AdmobHelper.getRewardAds()[this.iPriority] = null;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        Log.i("Admob", "REWARD_SHOW: " + this.iPriority);
        AdmobHelper.notifyRewardRaw("onAdShowedFullScreenContent");
        AdmobHelper.notifyRewardCallback(4, this.iPriority);
    }
}
