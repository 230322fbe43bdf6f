/*
 * Runnable that holds a reward listener, an ad and a map, and when run passes all three to one of
 * three static helpers in com.applovin.impl.x2, chosen by kind.
 */
package unnamed;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdRewardListener;

import java.util.Map;

public final class RewardDispatcher implements Runnable {
    public final byte kind;
    public final AppLovinAdRewardListener listener;
    public final AppLovinAd ad;
    public final Map map;

    public RewardDispatcher(AppLovinAdRewardListener listener, AppLovinAd ad, Map map, byte kind) {
        this.kind = kind;
        this.listener = listener;
        this.ad = ad;
        this.map = map;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                com.applovin.impl.x2.n(this.listener, this.ad, this.map);
                return;
            case 1:
                com.applovin.impl.x2.k(this.listener, this.ad, this.map);
                return;
            // Any kind other than 0 or 1, including negative bytes, goes to x2.j.
            default:
                com.applovin.impl.x2.j(this.listener, this.ad, this.map);
                return;
        }
    }
}
