/*
 * Handles the events of a banner made by AdmobHelper.createBanner, reports them to native code,
 * sizes the banner after each load, and schedules a refresh or a reload. A successful load resets
 * the failure count, clamps the banner height and reports the bounds, then schedules a refresh
 * after the refresh interval plus 0 to 9 random seconds. A failed load adds one to the count and
 * schedules a reload after the reload interval. From the third consecutive failure that reload
 * becomes a full recreate with the stored arguments. Both timers live in AdmobHelper, and each
 * load event cancels both before scheduling at most one.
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

/**
 * Holds the original createBanner arguments so that a recreate can place the banner the same way.
 */
class BannerListener extends AdListener {
    final AxmolActivity activity;
    final AdSize bannerSize;
    final int iBottomMargin;
    final int iLeftMargin;
    final int iPosition;
    final int iType;
    /**
     * Surface width and height in pixels at creation time. res[1] is the bottom reference for the
     * reported bounds.
     */
    final int[] res;
    final String strBannerID;

    public BannerListener(String strBannerID, int iPosition, int iLeftMargin, int iBottomMargin, AxmolActivity axmolActivity, int iType, int[] resolution, AdSize bannerSize) {
        this.strBannerID = strBannerID;
        this.iPosition = iPosition;
        this.iLeftMargin = iLeftMargin;
        this.iBottomMargin = iBottomMargin;
        this.activity = axmolActivity;
        this.iType = iType;
        this.res = resolution;
        this.bannerSize = bannerSize;
    }

    /**
     * Reloads the current AdView in place and reports a new request (code 2). It clears the stored
     * runnable so that later events have nothing stale to cancel.
     */
    private static void runRefreshBanner() {
        synchronized (AdmobHelper.getBannerSync()) {
            if (AdmobHelper.getBanner() != null) {
                Log.i("Admob", "Refresh Banner: " + AdmobHelper.getRefreshBanner());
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
     * Below 3 consecutive failures, the same AdView is reloaded. At 3 or more, or with no banner,
     * createBanner runs again with type 9, so the size is picked again by screen fit rather than
     * the original type.
     */
    private void runReloadBanner() {
        synchronized (AdmobHelper.getBannerSync()) {
            if (AdmobHelper.getBannerFailed() < 3 && AdmobHelper.getBanner() != null) {
                try {
                    AdmobHelper.getBanner().loadAd(new AdRequest.Builder().build());
                    Log.i("Admob", "m_admobBanner re-load");
                    AdmobHelper.notifyBannerCallback(2, 0);
                } catch (Exception err) {
                    err.printStackTrace(System.out);
                }
            } else {
                Log.i("Admob", "m_admobBanner recreate");
                AdmobHelper.createBanner(this.strBannerID, 9, this.iPosition, this.iLeftMargin, this.iBottomMargin);
            }
        }
        AdmobHelper.setRunnableRecreate(null);
    }

    @Override
    public void onAdClicked() {
        Log.i("Admob", "Banner onAdClicked");
        AdmobHelper.notifyBannerRaw("onAdClicked");
    }

    @Override
    public void onAdClosed() {
        Log.i("Admob", "Banner onAdClosed");
        AdmobHelper.notifyBannerRaw("onAdClosed");
        AdmobHelper.notifyBannerCallback(4, 0);
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        int errorCode = loadAdError.getCode();
        Log.i("Admob", "Banner onAdFailedToLoad: " + errorCode);
        // The count is raised and the request flag cleared before the timers are handled, so
        // runReloadBanner sees the new count and createBanner is not refused with error 3.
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
        // Example: with a reload interval of 30, runReloadBanner runs 30 s after this failure.
        // With 0 or less, the banner stays failed until created again.
        if (AdmobHelper.getReloadBanner() > 0) {
            AdmobHelper.setRunnableRecreate(() -> {
                runReloadBanner();
            });
            Log.i("Admob", "Banner will reload in: " + AdmobHelper.getReloadBanner());
            AdmobHelper.getHandler().postDelayed(AdmobHelper.getRunnableRecreate(), (long) AdmobHelper.getReloadBanner() * 1000L);
        }
    }

    @Override
    public void onAdImpression() {
        Log.i("Admob", "Banner onAdImpression");
        AdmobHelper.notifyBannerRaw("onAdImpression");
    }

    @Override
    public void onAdLoaded() {
        Log.i("Admob", "Banner onAdLoaded");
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
                        // Detaches itself on the first layout pass so the sizing runs once per
                        // load. If the current observer is no longer alive, it uses the one
                        // captured at registration.
                        if (AdmobHelper.getBanner() != null) {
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
                            // Type 7 is capped at a sixth of the surface height in pixels. Every
                            // other type is capped at its own ad size height.
                            int maxHeight = iType == 7 ?
                                    (int) (res[1] / 6.0f) : bannerSize.getHeightInPixels(activity);
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) AdmobHelper.getBanner().getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            AdmobHelper.getBanner().measure(0, 0);
                            int newHeight = AdmobHelper.getBanner().getMeasuredHeight();
                            // A measured height below the 50 dp banner height or above the cap is
                            // replaced by the cap. The final height is the larger of the ad size
                            // height and this value, clamped to the cap. Example: cap 150 px, ad
                            // size 131 px, measured 0 gives newHeight 150 and a final height of
                            // 150.
                            if (newHeight < minHeight || newHeight > maxHeight) newHeight = maxHeight;
                            int currentHeight = AdmobHelper.getBanner().getHeight();
                            int nativeWidth = bannerWidth;
                            int nativeHeight = maxHeight;
                            AdSize adSize = AdmobHelper.getBanner().getAdSize();
                            if (adSize != null) {
                                nativeWidth = adSize.getWidthInPixels(activity);
                                nativeHeight = adSize.getHeightInPixels(activity);
                            }
                            int finalHeight = Math.min(Math.max(nativeHeight, newHeight), maxHeight);

                            params.height = finalHeight;
                            AdmobHelper.getBanner().setLayoutParams(params);
                            Log.i("Admob", new StringBuilder("Max:").append(maxHeight).append(", H1:")
                                    .append(nativeHeight).append(", H2:")
                                    .append(newHeight).append(", H3:")
                                    .append(currentHeight).append(", Density: ")
                                    .append(density).append(", Height: ")
                                    .append(res[1]).toString());
                            AdmobHelper.notifyBannerHeight(nativeHeight, density, newHeight, currentHeight);
                            // The y value is the distance from the banner's bottom edge to the
                            // surface bottom. Example: a 2400 px surface, top 0 and height 150
                            // give y 2250.
                            AdmobHelper.notifyBannerBounds(bannerLeft, res[1] - bannerTop - finalHeight, nativeWidth, finalHeight);
                        }
                    }
                });
            }
        }
        // The pending reload is canceled before a refresh is scheduled, so after a success only
        // the refresh timer can be pending.
        if (AdmobHelper.getRunnableRecreate() != null) {
            AdmobHelper.getHandler().removeCallbacks(AdmobHelper.getRunnableRecreate());
        }
        AdmobHelper.setRunnableRecreate(null);
        if (AdmobHelper.getRunnableRefresh() != null) {
            AdmobHelper.getHandler().removeCallbacks(AdmobHelper.getRunnableRefresh());
        }
        AdmobHelper.setRunnableRefresh(null);
        if (AdmobHelper.getRefreshBanner() > 0) {
            AdmobHelper.setRunnableRefresh(BannerListener::runRefreshBanner);
            Random random = new Random();
            // nextInt(10) adds 0 to 9 seconds. Example: a refresh interval of 60 gives a delay of
            // 60 to 69 s.
            int randSecond = random.nextInt(10);
            int delay = randSecond + AdmobHelper.getRefreshBanner();
            Log.i("Admob", "Will refresh Banner in: " + delay + "s");
            AdmobHelper.getHandler().postDelayed(AdmobHelper.getRunnableRefresh(), (long) delay * 1000L);
        }
    }

    @Override
    public void onAdOpened() {
        Log.i("Admob", "Banner onAdOpened");
        AdmobHelper.notifyBannerRaw("onAdOpened");
    }
}
