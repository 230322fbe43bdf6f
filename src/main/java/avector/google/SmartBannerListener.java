/*
 * Handles the events of a banner made by AdmobHelper.createBannerWithID for the main (index 0) or
 * sub (index 1) unit ID. It reports events to native code and sizes the banner after each load,
 * capped at a sixth of the surface height. It schedules a refresh after success or a reload after
 * failure through the timers held in AdmobHelper. When a reload fires, the banner strategy and
 * this index decide whether the same AdView reloads or the banner is rebuilt with the main ID.
 */
package avector.google;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

import java.util.Random;

import org.axmol.lib.AxmolActivity;
import org.axmol.lib.AxmolEngine;

class SmartBannerListener extends AdListener {
    final int iPriority;
    final AxmolActivity activity;
    final int[] res;

    public SmartBannerListener(int iPriority, AxmolActivity axmolActivity, int[] resolution) {
        this.iPriority = iPriority;
        this.activity = axmolActivity;
        this.res = resolution;
    }

    /**
     * Reloads the current AdView in place and reports a new request (code 2), then clears the
     * stored runnable.
     */
    private static void runRefreshBanner() {
        synchronized (AdmobHelper.getBannerSync()) {
            if (AdmobHelper.getBanner() != null) {
                Log.i("Admob", "Banner request: " + AdmobHelper.getRefreshBanner());
                try {
                    AdmobHelper.getBanner().loadAd(new AdRequest.Builder().build());
                    AdmobHelper.notifyBannerCallback(2, 0);
                } catch (Exception err) {
                    err.printStackTrace(System.out);
                }
            }
            AdmobHelper.setRunnableRefresh(null);
        }
    }

    /**
     * Reloads in place when the strategy equals this index, or when the strategy is 2 and this is
     * the main banner. Otherwise it rebuilds with the main ID. Example: strategy 1 on the sub
     * banner reloads in place, strategy 1 on the main banner rebuilds it, and strategy 2 on the
     * sub banner switches to the main ID.
     */
    private static void runReloadBanner(int index) {
        synchronized (AdmobHelper.getBannerSync()) {
            if (AdmobHelper.getBannerStrategy() != index &&
                    (AdmobHelper.getBannerStrategy() != 2 || index != 0)) {
                AdmobHelper.createDefaultBanner();
            } else {
                Log.i("Admob", "Banner request " + index + " (failed): " + AdmobHelper.getBannerFailed());
                try {
                    AdmobHelper.getBanner().loadAd(new AdRequest.Builder().build());
                    AdmobHelper.notifyBannerCallback(2, 0);
                } catch (Exception err) {
                    err.printStackTrace(System.out);
                }
            }
        }
        AdmobHelper.setRunnableRecreate(null);
    }

    @Override
    public void onAdClicked() {
        Log.i("Admob", "Banner onAdClicked");
        AdmobHelper.notifyBannerRaw("onAdClicked");
        super.onAdClicked();
    }

    @Override
    public void onAdClosed() {
        Log.i("Admob", "Banner onAdClosed " + this.iPriority);
        AdmobHelper.notifyBannerRaw("onAdClosed");
        AdmobHelper.notifyBannerCallback(4, 0);
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        int errorCode = loadAdError.getCode();
        Log.i("Admob", "Banner onAdFailedToLoad " + this.iPriority + ": " + errorCode);
        // The count is raised and the request flag cleared first, so a rebuild from
        // runReloadBanner is not refused by the pending-request check.
        AdmobHelper.setBannerFailed(AdmobHelper.getBannerFailed() + 1);
        AdmobHelper.clearBannerRequest();
        AdmobHelper.notifyBannerRaw("onAdFailedToLoad:" + errorCode);
        AdmobHelper.notifyBannerCallback(-1, errorCode);
        if (AdmobHelper.getRunnableRecreate() != null) {
            AdmobHelper.getHandler().removeCallbacks(AdmobHelper.getRunnableRecreate());
        }
        AdmobHelper.setRunnableRecreate(null);
        if (AdmobHelper.getRunnableRefresh() != null) {
            AdmobHelper.getHandler().removeCallbacks(AdmobHelper.getRunnableRefresh());
        }
        AdmobHelper.setRunnableRefresh(null);
        if (AdmobHelper.getReloadBanner() > 0) {
            int index = this.iPriority;
            AdmobHelper.setRunnableRecreate(() -> runReloadBanner(index));
            int delay = AdmobHelper.getReloadBanner();
            // The sub banner retries in half the reload time, using integer division, so an
            // interval of 5 becomes 2 s.
            if (this.iPriority == 1) {
                delay /= 2;
            }
            Log.i("Admob", "Banner will reload (failed): " + delay);
            AdmobHelper.getHandler().postDelayed(AdmobHelper.getRunnableRecreate(), (long) delay * 1000L);
        }
    }

    @Override
    public void onAdImpression() {
        Log.i("Admob", "Banner onAdImpression");
        AdmobHelper.notifyBannerRaw("onAdImpression");
        super.onAdImpression();
    }

    @Override
    public void onAdLoaded() {
        Log.i("Admob", "Banner onAdLoaded " + this.iPriority);
        AdmobHelper.notifyBannerRaw("onAdLoaded");
        AdmobHelper.notifyBannerCallback(3, 0);
        AdmobHelper.setBannerFailed(0);
        AdmobHelper.clearBannerRequest();

        synchronized (AdmobHelper.getBannerSync()) {
            if (AdmobHelper.getBanner() != null) {
                AdmobHelper.getBanner().setVisibility(View.VISIBLE);
                final ViewTreeObserver vto = AdmobHelper.getBanner().getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Returns without detaching if the banner was closed before layout.
                        // Otherwise it detaches after the first pass, so the sizing runs once per
                        // load.
                        if (AdmobHelper.getBanner() == null) return;
                        ViewTreeObserver viewTreeObserver = AdmobHelper.getBanner().getViewTreeObserver();
                        if (viewTreeObserver.isAlive()) {
                            viewTreeObserver.removeOnGlobalLayoutListener(this);
                        } else if (vto.isAlive()) {
                            vto.removeOnGlobalLayoutListener(this);
                        }
                        int bannerLeft = AdmobHelper.getBanner().getLeft();
                        int bannerTop = AdmobHelper.getBanner().getTop();
                        int bannerWidth = AdmobHelper.getBanner().getWidth();
                        float density = AxmolEngine.getDensity();

                        int minHeight = AdSize.BANNER.getHeightInPixels(activity);
                        // Unlike BannerListener, the cap here is a sixth of the surface height for
                        // every banner type. Example: a 2400 px surface gives a 400 px cap.
                        int maxHeight = (int) (res[1] / 6.0f);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) AdmobHelper.getBanner().getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        AdmobHelper.getBanner().measure(0, 0);
                        int newHeight = AdmobHelper.getBanner().getMeasuredHeight();

                        // Example: with a 400 px cap and a 50 dp minimum of 150 px at density 3, a
                        // measured 0 becomes 400, and a measured 175 stays 175.
                        if (newHeight < minHeight || newHeight > maxHeight) newHeight = maxHeight;
                        int currentHeight = AdmobHelper.getBanner().getHeight();
                        int nativeWidth = bannerWidth;
                        int nativeHeight = maxHeight;
                        AdSize adSize = AdmobHelper.getBanner().getAdSize();
                        if (adSize != null) {
                            nativeWidth = adSize.getWidthInPixels(activity);
                            nativeHeight = adSize.getHeightInPixels(activity);
                        }
                        // The final height is the larger of the ad size height and the measured
                        // height, never above the cap. Example: ad size 150 px and measured 175
                        // give 175.
                        int finalHeight = Math.min(Math.max(nativeHeight, newHeight), maxHeight);

                        params.height = finalHeight;
                        AdmobHelper.getBanner().setLayoutParams(params);
                        Log.i("Admob", "Max:" + maxHeight + ", Height:" +
                                finalHeight + ", Density: " + density +
                                ", Height: " + res[1]);
                        AdmobHelper.notifyBannerHeight(nativeHeight, density, newHeight, currentHeight);
                        // The y value is measured from the banner's bottom edge up to the surface
                        // bottom, matching BannerListener.
                        AdmobHelper.notifyBannerBounds(bannerLeft, res[1] - bannerTop - finalHeight, nativeWidth, finalHeight);
                    }
                });
            }
        }
        if (AdmobHelper.getRunnableRecreate() != null) {
            AdmobHelper.getHandler().removeCallbacks(AdmobHelper.getRunnableRecreate());
        }
        AdmobHelper.setRunnableRecreate(null);
        if (AdmobHelper.getRunnableRefresh() != null) {
            AdmobHelper.getHandler().removeCallbacks(AdmobHelper.getRunnableRefresh());
        }
        AdmobHelper.setRunnableRefresh(null);
        if (AdmobHelper.getRefreshBanner() > 0) {
            AdmobHelper.setRunnableRefresh(SmartBannerListener::runRefreshBanner);
            Random rand = new Random();
            // Adds 0 to 9 random seconds to the refresh interval. Example: an interval of 30 gives
            // 30 to 39 s.
            int delay = rand.nextInt(10) + AdmobHelper.getRefreshBanner();
            Log.i("Admob", "Banner " + this.iPriority + " will refresh in: " + delay);
            AdmobHelper.getHandler().postDelayed(AdmobHelper.getRunnableRefresh(), (long) delay * 1000L);
        }
        super.onAdLoaded();
    }

    @Override
    public void onAdOpened() {
        Log.i("Admob", "Banner onAdOpened");
        AdmobHelper.notifyBannerRaw("onAdOpened");
        super.onAdOpened();
    }

    @Override
    public void onAdSwipeGestureClicked() {
        Log.i("Admob", "Banner onAdSwipeGestureClicked");
        AdmobHelper.notifyBannerRaw("onAdSwipeGestureClicked");
        super.onAdSwipeGestureClicked();
    }
}
