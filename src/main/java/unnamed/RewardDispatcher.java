package unnamed;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdRewardListener;

import java.util.Map;

/**
 * Listener, ad and map are captured at construction; kind 0 calls x2.n, kind 1 calls x2.k, and any
 * other value calls x2.j.
 */
public final class RewardDispatcher implements Runnable {
    public final byte kind;
    public final AppLovinAdRewardListener listener;
    public final AppLovinAd ad;
    public final Map map;

    public RewardDispatcher(AppLovinAdRewardListener appLovinAdRewardListener, AppLovinAd appLovinAd, Map map2, byte b) {
        this.kind = b;
        this.listener = appLovinAdRewardListener;
        this.ad = appLovinAd;
        this.map = map2;
    }

    @Override
    public final void run() {
        byte b = this.kind;
        Map map2 = this.map;
        AppLovinAd appLovinAd = this.ad;
        AppLovinAdRewardListener appLovinAdRewardListener = this.listener;
        switch (b) {
            case 0:
                com.applovin.impl.x2.n(appLovinAdRewardListener, appLovinAd, map2);
                return;
            case 1:
                com.applovin.impl.x2.k(appLovinAdRewardListener, appLovinAd, map2);
                return;
            default:
                com.applovin.impl.x2.j(appLovinAdRewardListener, appLovinAd, map2);
                return;
        }
    }
}
