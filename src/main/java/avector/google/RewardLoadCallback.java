/*
 * Receives the result of one RewardedAd.load for a fixed slot and clears that slot's in-flight
 * flag either way. On success it stores the ad, tells native code it is ready and attaches a
 * RewardContentCallback. On failure it empties the slot and retries the next lower one.
 */
package avector.google;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

class RewardLoadCallback extends RewardedAdLoadCallback {
    final int iPriority;

    public RewardLoadCallback(int iPriority) {
        this.iPriority = iPriority;
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        Log.i("Admob", "onAdFailedToLoad: " + this.iPriority);
        int slot = this.iPriority;
        AdmobHelper.getRewardAds()[slot] = null;
        AdmobHelper.getRewardRequested()[slot] = false;
        // A failure moves down one slot: slot 2 tries 1, and slot 1 tries 0. The retry is issued
        // before native code hears about this failure.
        if (slot > 0) {
            AdmobHelper.loadRewardIndex(slot - 1);
        }
        AdmobHelper.notifyRewardRaw("onAdFailedToLoad");
        AdmobHelper.notifyRewardCallback(-1, loadAdError.getCode());
        super.onAdFailedToLoad(loadAdError);
    }

    @Override
    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
        Log.i("Admob", "REWARD_LOAD: " + this.iPriority);
        int slot = this.iPriority;
        AdmobHelper.getRewardRequested()[slot] = false;
        // The ad is stored before the ready notifications, so a readiness query from native code
        // sees the slot as filled.
        AdmobHelper.getRewardAds()[slot] = rewardedAd;
        AdmobHelper.notifyRewardRaw("onAdLoaded");
        AdmobHelper.notifyRewardCallback(3, this.iPriority);
        AdmobHelper.notifyRewardReady();

        //debug code
        StringBuilder builder = new StringBuilder("REWARD isRewardVideoReady >> ");
        for (int i = 0; i < 3; i++) {
            builder.append("Reward");
            builder.append(i);
            builder.append(": ");
            if (AdmobHelper.getRewardAds()[i] != null) {
                builder.append("1, ");
            } else {
                builder.append("0, ");
            }
        }
        Log.i("Admob", builder.toString());
        //debug code
        AdmobHelper.getRewardAds()[this.iPriority].setFullScreenContentCallback(new RewardContentCallback(this, this.iPriority));
        super.onAdLoaded(rewardedAd);
    }
}
