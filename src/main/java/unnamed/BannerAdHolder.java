/*
 * Adapts a banner for mediation: the load callback is fixed at construction, while the banner
 * callback and the container view are public fields that other code fills in, and getView hands
 * that container to the mediation layer.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;

public final class BannerAdHolder implements MediationBannerAd, BannerLoadListener, BannerInteractionListener {
    public MediationBannerAdCallback bannerCallback;
    public FrameLayout bannerContainer;
    public final MediationAdLoadCallback loadCallback;

    public BannerAdHolder(MediationAdLoadCallback mediationAdLoadCallback) {
        this.loadCallback = mediationAdLoadCallback;
    }

    @Override
    public final View getView() {
        // Returns null until bannerContainer has been assigned.
        return this.bannerContainer;
    }
}
