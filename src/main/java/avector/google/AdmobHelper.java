/*
 * Drives Google Mobile Ads banners, interstitials and rewarded videos for the Axmol engine, and
 * reports each step to native code through the nativeXxxCallback methods. init must run first: it
 * records screen size and density, creates the main-looper Handler and starts SDK initialization
 * on a background thread. Most public entry points report an error code and do nothing while that
 * Handler is null. Ad work is posted to the Handler under one lock object per ad kind. The
 * listener classes in this package read and change the shared static state (current banner,
 * pending refresh and recreate runnables, ad slots, request flags) through the getters and setters
 * here. Interstitials and rewarded ads each have three slots, 0 to 2, which are loaded by strategy
 * and shown from the highest filled slot down.
 */
package avector.google;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowMetrics;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.Locale;
import java.util.Map;

import org.axmol.lib.AxmolActivity;
import org.axmol.lib.AxmolEngine;
import org.axmol.lib.ResizeLayout;

/**
 * 本类负责处理 Google Admob 请求及回调
 * <p>
 * This class is responsible for handling Google Admob requests and callbacks
 */
public class AdmobHelper {

    // 回调消息类型常量
    private static final int BANNER_FAILED = -1;
    /**
     * Failure codes are -1 and error codes are -2 for all three ad kinds; native code tells them
     * apart by which callback receives them, not by the value.
     */
    private static final int INTERSTITIAL_FAILED = -1;
    private static final int REWARD_FAILED = -1;
    private static final int BANNER_ERROR = -2;
    private static final int INTERSTITIAL_ERROR = -2;
    private static final int REWARD_ERROR = -2;
    /**
     * Event codes overlap between ad kinds for the same reason. The listener classes pass raw
     * numbers (3 for banner shown, 5 for reward back-to-app, 2 for banner request) instead of
     * these names, so renumbering here must be matched there.
     */
    private static final int BANNER_CREATE = 1;
    private static final int BANNER_REQUEST = 2;
    private static final int BANNER_SHOW = 3;
    private static final int BANNER_BACKAPP = 4;
    private static final int BANNER_HIDE = 5;
    private static final int INTERSTITIAL_CREATE = 1;
    private static final int INTERSTITIAL_REQUEST = 2;
    private static final int INTERSTITIAL_LOAD = 3;
    private static final int INTERSTITIAL_SHOW = 4;
    private static final int INTERSTITIAL_OPEN = 5;
    private static final int INTERSTITIAL_CLOSED = 6;
    private static final int REWARD_CREATE = 1;
    private static final int REWARD_REQUEST = 2;
    private static final int REWARD_LOAD = 3;
    private static final int REWARD_SHOW = 4;
    private static final int REWARD_BACKAPP = 5;
    private static final int REWARD_REWARED = 6;
    private static final int REWARD_RELEASE = 7;
    // 广告类型常量
    private static final int BANNERTYPE_SMALL = 1;
    /**
     * createBanner maps types 1 to 6 to fixed sizes, 7 to an anchored adaptive size, and 8 or 9 to
     * the largest standard size that fits. getAdSize only tells 7 and 8 apart from every other
     * value.
     */
    private static final int BANNERTYPE_FULL = 2;
    private static final int BANNERTYPE_LARGE = 3;
    private static final int BANNERTYPE_LEADERBOARD = 4;
    private static final int BANNERTYPE_MEDIUMRECTANGLE = 5;
    private static final int BANNERTYPE_WIDESKYSCRAPER = 6;
    private static final int BANNERTYPE_SMART = 7;
    private static final int BANNERTYPE_ADAPTIVE = 8;
    private static final int BANNERTYPE_AUTO = 9;
    /**
     * Position is a bit mask of one vertical bit (checked as top, then bottom, then middle) and
     * one horizontal bit (checked as left, then right, then center); for example 0b100001 is top
     * and center. Zero selects placement by explicit margins.
     */
    private static final int BANNERPOSITION_ANY = 0;
    private static final int BANNERPOSITION_TOP = 0b01;
    private static final int BANNERPOSITION_MIDDLE = 0b10;
    private static final int BANNERPOSITION_BOTTOM = 0b100;
    private static final int BANNERPOSITION_LEFT = 0b10000;
    private static final int BANNERPOSITION_CENTER = 0b100000;
    private static final int BANNERPOSITION_RIGHT = 0b1000000;
    // 横幅变量
    private static Handler m_Handler = null;
    /**
     * The pending delayed reload or recreate is kept here so it can be removed from the Handler
     * before a new one is scheduled or the banner is closed.
     */
    private static Runnable m_RunnableRecreate;
    private static AdView m_admobBanner = null;
    /**
     * Seconds from a successful banner load to the next refresh; zero or less schedules no
     * refresh. Set by refreshReload.
     */
    private static int m_iRefreshBanner;
    /**
     * Seconds from a failed banner load to the next reload attempt; zero or less schedules no
     * retry.
     */
    private static int m_iReloadBanner;
    private static Runnable m_RunnableRefresh;
    /**
     * Count of consecutive banner load failures. The listeners add one on each failure, and it
     * returns to zero on success or close. BannerListener switches from reloading to recreating
     * once it reaches 3.
     */
    private static int m_iBannerFailed;
    /**
     * A nonzero strategy makes createSmartBanner start with the sub ID when one is set.
     * SmartBannerListener compares it with the banner index to choose between a reload in place
     * and a rebuild with the main ID.
     */
    private static int m_iBannerStrategy;
    private static int m_iBannerType;
    /**
     * Set while a banner is being created or loaded. createBanner and createSmartBanner refuse
     * with error 3 while it is set, and the listeners clear it when a load ends either way.
     */
    private static boolean m_bRequestBanner;
    /**
     * Index 0 holds the main banner unit ID and index 1 the sub ID.
     */
    private static final String[] m_strBannerID = new String[]{"", ""};
    // 激励视频变量
    private static int m_iRewardStrategy = 0;
    /**
     * Loaded rewarded ads per slot. A slot is null until its load succeeds, and it is cleared
     * again on dismissal, on a failed show or by releaseRewardVideo.
     */
    private static final RewardedAd[] m_admobReward = new RewardedAd[]{null, null, null};
    /**
     * Per-slot in-flight flag that keeps a slot from being requested again while a request is
     * pending. loadReward sets it and RewardLoadCallback clears it.
     */
    private static final boolean[] m_bRequestReward = new boolean[]{false, false, false};
    /**
     * Unit ID per slot. An empty string makes loadReward fall through to the next lower slot.
     */
    private static final String[] m_strRewardID = new String[]{"", "", ""};
    private static Runnable m_RunnableReload = null;
    // 插屏广告变量
    private static int m_iInterstitialStrategy = 0;
    /**
     * Loaded interstitials per slot, filled by the load callback and cleared on dismissal or on a
     * failed show.
     */
    private static final InterstitialAd[] m_admobInterstitial = new InterstitialAd[]{null, null, null};
    /**
     * Per-slot in-flight flag for interstitial requests, set in loadInterstitial(int) and cleared
     * in both load outcomes.
     */
    private static final boolean[] m_bRequestInterstitital = new boolean[]{false, false, false};
    /**
     * Unit ID per slot. An empty string makes the loader skip down to the next lower slot.
     */
    private static final String[] m_strInterstitialID = new String[]{"", "", ""};
    /**
     * When set, the next interstitial that loads, or that is found already loaded, is shown at
     * once and the flag is cleared.
     */
    private static boolean m_bInterstitialAutoShow = false;
    // 变量同步对象
    private static final Object m_SyncBanner = new Object();
    private static final Object m_SyncInterstitial = new Object();
    private static final Object m_SyncReward = new Object();
    /**
     * Screen size in physical pixels and the display density, captured once by init. getAdSize
     * divides the size by the density to work in dp.
     */
    private static int m_iScreenWidth = 0;
    private static int m_iScreenHeight = 0;
    private static float m_fScreenDensity = 1.0f;

    //设置关闭自动播放
    public static void disableInterstitialAutoShow() {
        m_bInterstitialAutoShow = false;
    }

    //清楚横幅请求标志
    public static void clearBannerRequest() {
        // The banner listeners call this when a load finishes, whether it succeeded or failed, so
        // a new banner can be created afterward.
        m_bRequestBanner = false;
    }

    //设置横幅加载失败标志
    public static void setBannerFailed(int iFailed) {
        m_iBannerFailed = iFailed;
    }

    //回调通知横幅状态
    public static void notifyBannerBounds(int x, int y, int width, int height) {
        nativeBannerBoundCallback(x, y, width, height);
    }

    //回调通知横幅状态
    public static void notifyBannerCallback(int type, int error) {
        nativeBannerCallback(type, error);
    }

    //回调通知横幅状态
    public static void notifyBannerHeight(int height, float density, int measuredHeight, int currentHeight) {
        // The arguments are reordered on the way through: native code receives height,
        // measuredHeight, currentHeight and then density.
        nativeBannerHeightCallback(height, measuredHeight, currentHeight, density);
    }

    //回调通知横幅状态
    public static void notifyBannerRaw(String msg) {
        nativeBannerRawCallback(msg);
    }

    //回调通知插屏状态
    public static void notifyInterstitialCallback(int type, int error) {
        nativeInterstitialCallback(type, error);
    }

    //回调通知插屏状态
    public static void notifyInterstitialRaw(String msg) {
        nativeInterstitialRawCallback(msg);
    }

    //回调通知插屏状态
    public static void notifyInterstitialReady() {
        // Always reports true. The false answers are sent directly from isInterstitialReady and
        // isRewardVideoReady.
        nativeInterstitialReadyCallback(true);
    }

    //回调通知激励状态
    public static void notifyRewardCallback(int type, int error) {
        nativeRewardCallback(type, error);
    }

    //回调通知激励状态
    public static void notifyRewardRaw(String msg) {
        nativeRewardRawCallback(msg);
    }

    //回调通知激励状态
    public static void notifyRewardReady() {
        nativeRewardReadyCallback(true);
    }

    // 供监听器类访问的静态方法
    public static int getInterstitialStrategy() {
        return m_iInterstitialStrategy;
    }

    public static int getRefreshBanner() {
        return m_iRefreshBanner;
    }

    public static int getReloadBanner() {
        return m_iReloadBanner;
    }

    public static int getRewardStrategy() {
        return m_iRewardStrategy;
    }

    /**
     * Rebuilds the banner with the main ID at index 0. SmartBannerListener uses this as its
     * fallback after a failed load.
     */
    public static void createDefaultBanner() {
        createBannerWithID(0);
    }

    /**
     * Public bridges that let the load callbacks retry a lower slot through the private loaders,
     * which also apply the empty-ID and cached-ad checks.
     */
    public static void loadInterstitialIndex(int index) {
        loadInterstitial(index);
    }

    public static void loadRewardIndex(int index) {
        loadReward(index);
    }

    public static Handler getHandler() {
        return m_Handler;
    }

    public static Runnable getRunnableRecreate() {
        return m_RunnableRecreate;
    }

    public static Runnable getRunnableRefresh() {
        return m_RunnableRefresh;
    }

    public static Object getBannerSync() {
        return m_SyncBanner;
    }

    public static Object getInterstitialSync() {
        return m_SyncInterstitial;
    }

    public static Object getRewardSync() {
        return m_SyncReward;
    }

    public static AdView getBanner() {
        return m_admobBanner;
    }

    /**
     * Returns the live array, not a copy, so callers that write a slot change this class's state
     * directly.
     */
    public static InterstitialAd[] getInterstitialAds() {
        return m_admobInterstitial;
    }

    public static RewardedAd[] getRewardAds() {
        return m_admobReward;
    }

    public static boolean isInterstitialAutoShow() {
        return m_bInterstitialAutoShow;
    }

    public static boolean[] getInterstitialRequested() {
        return m_bRequestInterstitital;
    }

    public static boolean[] getRewardRequested() {
        return m_bRequestReward;
    }

    public static int getBannerFailed() {
        return m_iBannerFailed;
    }

    public static int getBannerStrategy() {
        return m_iBannerStrategy;
    }

    //按ID序号创建横幅
    private static void createBannerWithID(int index) {
        // An out-of-range index falls back to the main ID. The layout, activity and surface
        // resolution are read on the calling thread and passed into the posted runnable.
        if (index < 0 || index > 1) {
            createBannerWithID(0);
        } else {
            final ResizeLayout layout = AxmolEngine.getLayout();
            AxmolActivity activity = (AxmolActivity) AxmolEngine.getActivity();
            int[] res = new int[2];
            activity.getSurfaceViewResolution(res);
            m_Handler.post(() -> runCreateBannerWithID(activity, index, res, layout));
        }
    }

    /**
     * Runs on the main looper. It sets the request flag and cancels any pending refresh or
     * recreate so an old timer cannot reload the banner being replaced. It then removes and
     * destroys any existing banner before building a new one with a SmartBannerListener for this
     * index.
     */
    private static void runCreateBannerWithID(AxmolActivity activity, int index, int[] res, ResizeLayout layout) {
        m_bRequestBanner = true;
        if (m_RunnableRecreate != null) m_Handler.removeCallbacks(m_RunnableRecreate);
        m_RunnableRecreate = null;

        if (m_RunnableRefresh != null) m_Handler.removeCallbacks(m_RunnableRefresh);
        m_RunnableRefresh = null;

        synchronized (m_SyncBanner) {
            if (m_admobBanner != null) {
                ViewGroup vwg = AxmolEngine.getLayout();
                if (vwg != null) {
                    vwg.removeView(m_admobBanner);
                }
                m_admobBanner.destroy();
                m_admobBanner = null;
                Log.i("Admob", "Banner Destroy");
            }
            m_admobBanner = new AdView(activity);
            m_admobBanner.setAdUnitId(m_strBannerID[index]);
            m_admobBanner.setAdSize(getAdSize(activity));
            // Keeps the banner's child views from taking focus.
            m_admobBanner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            m_admobBanner.setAdListener(new SmartBannerListener(index, activity, res));

            // Full width and wrap-content height, on the top edge, centered horizontally.
            FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The layout parameters are fixed to full width at the top center; unlike
            // createBanner, there is no position or margin input on this path.
            bannerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            layout.addView(m_admobBanner, bannerParams);
            // Native code hears CREATE before REQUEST. If loadAd throws, the request flag is
            // cleared so a later create is not refused with error 3.
            nativeBannerCallback(BANNER_CREATE, 0);
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                m_admobBanner.loadAd(adRequest);

                nativeBannerCallback(BANNER_REQUEST, 0);
            } catch (Exception err) {
                err.printStackTrace(System.out);
                m_bRequestBanner = false;
            }
        }
    }

    /**
     * Runs on the thread started by init. The completion callback only logs the state of each
     * adapter.
     */
    public static void runInit(){
        MobileAds.initialize(AxmolEngine.getActivity(), AdmobHelper::onAdapterStatusReady);
    }

    // 仅用于调试
    public static void AdInspector(){
        AxmolActivity activity = (AxmolActivity)AxmolEngine.getActivity();
        MobileAds.openAdInspector(activity, AdmobHelper::onAdInspectorClosed);
    }

    // 仅用于调试
    public static void onAdInspectorClosed(AdInspectorError error) {
        String strResult = (error != null) ? error.toString() : "null";
        Log.i("Admob", "AdInspectorClosed: " + strResult);
    }

    /**
     * Takes the largest of the bottom, left and right navigation bar insets so that a bar placed
     * on a side is counted too. Returns 0 when there is no window or the insets are not available
     * yet.
     */
    public static int getNavigationBarHeight(Activity activity) {
        int height = 0;
        if (activity != null && activity.getWindow() != null) {
            View decorView = activity.getWindow().getDecorView();
            WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(decorView);
            if (windowInsets != null) {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
                int bottom = insets.bottom;
                int left = insets.left;
                int right = insets.right;
                height = Math.max(bottom, Math.max(left, right));
            }
        }
        return height;
    }

    /**
     * Returns at once if init has already run, using the Handler as the marker. On API 30 and
     * newer the full window bounds give the size. Older versions use display metrics, and the
     * navigation bar inset is added to the height.
     */
    public static void init() {
        if (m_Handler != null) return;
        AxmolActivity activity = (AxmolActivity) AxmolEngine.getActivity();
        // 获取屏幕尺寸
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        m_fScreenDensity = dm.density;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            m_iScreenWidth = bounds.width();
            m_iScreenHeight = bounds.height();
        } else {
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            m_iScreenWidth = dm.widthPixels;
            m_iScreenHeight = dm.heightPixels + getNavigationBarHeight(activity);
        }

        Log.i("Admob", "init Width: " + m_iScreenWidth + ", Height: " + m_iScreenHeight);
        // The Handler is created only after the screen fields are set, so the entry points that
        // check it for null never see zeros.
        m_Handler = new Handler(Looper.getMainLooper());

        // MobileAds.initialize is started on its own thread. Ad calls made after init returns can
        // run before the SDK's completion callback.
        Thread newthread = new Thread(AdmobHelper::runInit);
        newthread.start();
    }

    /**
     * Type 7 gets an anchored adaptive size and type 8 an inline landscape adaptive size, both at
     * full width. Any other type takes the widest of leaderboard (728x90 dp), full banner (468x60)
     * and banner (320x50) that fits the screen width in dp. Example: 1080x2400 px at density 2.625
     * is about 411x914 dp, so both wider sizes are rejected and the banner size is used.
     */
    public static AdSize getAdSize(Activity activity) {
        AdSize adSize = AdSize.BANNER;
        if (m_iBannerType == BANNERTYPE_SMART) {
            int width = AdSize.FULL_WIDTH;
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, width);
            Log.i("Admob", "BannerSize: Smart");
        } else if (m_iBannerType == BANNERTYPE_ADAPTIVE) {
            int width = AdSize.FULL_WIDTH;
            adSize = AdSize.getLandscapeInlineAdaptiveBannerAdSize(activity, width);
            Log.i("Admob", "BannerSize: Adaptive");
        } else {
            AdSize[] adSizes = new AdSize[]{AdSize.LEADERBOARD, AdSize.FULL_BANNER, AdSize.BANNER};
            int adWidth = (int) (m_iScreenWidth / m_fScreenDensity);
            int adHeight = (int) (m_iScreenHeight / m_fScreenDensity);
            int index = 0;
            if (adWidth >= adSizes[index].getWidth()) {
                index = 0;
            } else if (adWidth >= adSizes[index = 1].getWidth()) {
                index = 1;
            } else {
                index = 2;
            }
            // The choice then steps down while the ad height is more than a sixth of the screen
            // height. Example: 1280x400 dp first picks leaderboard, but 400/6 is about 66.7 and 90
            // is larger, so it moves to full banner, and 60 fits.
            while (index < 2 && adSizes[index].getHeight() > adHeight / 6.0) {
                ++index;
            }
            Log.i("Admob", "BannerSize: " + index);
            adSize = adSizes[index];
        }
        return adSize;
    }

    /**
     * Stores the three slot IDs and the load strategy without loading anything. Before init it
     * reports error 1 instead.
     */
    public static void prepareInterstitial(String IDIndex0, String IDIndex1, String IDIndex2, int iStrategy) {
        if (m_Handler == null) {
            nativeInterstitialCallback(INTERSTITIAL_ERROR, 1);
            return;
        }
        m_strInterstitialID[0] = IDIndex0;
        m_strInterstitialID[1] = IDIndex1;
        m_strInterstitialID[2] = IDIndex2;

        m_iInterstitialStrategy = iStrategy;
        Log.i("Admob", "Interstitial Strategy: " + iStrategy);
        nativeInterstitialCallback(INTERSTITIAL_CREATE, 0);
    }

    /**
     * Like setVolume below, this is ignored before init; otherwise the value goes straight to the
     * SDK.
     */
    public static void setMute(boolean isMute) {
        if (m_Handler == null) return;
        MobileAds.setAppMuted(isMute);
    }

    public static void setVolume(float fVolume) {
        if (m_Handler == null) return;
        MobileAds.setAppVolume(fVolume);
    }

    public static void prepareRewardVideo(String IDIndex0, String IDIndex1, String IDIndex2, int iStrategy) {
        if (m_Handler == null) {
            Log.i("Admob", "REWARD_ERROR: 1");
            nativeRewardCallback(REWARD_ERROR, 1);
            return;
        }
        m_strRewardID[0] = IDIndex0;
        m_strRewardID[1] = IDIndex1;
        m_strRewardID[2] = IDIndex2;

        m_iRewardStrategy = iStrategy;
        Log.i("Admob", "REWARD_CREATE: " + iStrategy);
        nativeRewardCallback(REWARD_CREATE, 0);
    }

    /**
     * On the main looper, cancels any pending reward reload and drops the references to all three
     * loaded ads. The request flags are left unchanged, so a load still in flight can fill its
     * slot after the release.
     */
    public static void releaseRewardVideo() {
        if (m_Handler == null) {
            Log.i("Admob", "REWARD_ERROR: 2");
            nativeRewardCallback(REWARD_ERROR, 2);
            return;
        }
        Runnable releaseRunnable = () -> {
            synchronized (m_SyncReward) {
                try {
                    if (m_RunnableReload != null) m_Handler.removeCallbacks(m_RunnableReload);
                    m_RunnableReload = null;

                    m_admobReward[0] = null;
                    m_admobReward[1] = null;
                    m_admobReward[2] = null;
                    Log.i("Admob", "REWARD_RELEASE");
                    nativeRewardCallback(REWARD_RELEASE, 0);
                } catch (Exception err) {
                    err.printStackTrace(System.out);
                    Log.i("Admob", "REWARD_ERROR");
                    nativeRewardCallback(REWARD_ERROR, 3);
                }
            }
        };
        m_Handler.post(releaseRunnable);
    }

    public static void setRunnableRefresh(Runnable RunnableRefresh){
        m_RunnableRefresh = RunnableRefresh;
    }

    public static void setRunnableRecreate(Runnable RunnableRecreate){
        m_RunnableRecreate = RunnableRecreate;
    }

    /**
     * Both values are in seconds. The listeners read them only when a banner load succeeds or
     * fails, so a change takes effect from the next ad event.
     */
    public static void refreshReload(int refresh,int recreate){
        m_iRefreshBanner = refresh;
        m_iReloadBanner = recreate;
        Log.i("Admob", "refresh: " + refresh + ", recreate: " + recreate);
    }

    /**
     * Answers asynchronously through nativeRewardReadyCallback on the main looper. When any slot
     * is filled it also sends REWARD_LOAD with the lowest filled index, while showRewardVideo
     * shows from the highest.
     */
    public static void isRewardVideoReady() {
        m_Handler.post(() -> {
            synchronized (m_SyncReward) {
                //debug code
                StringBuilder builder = new StringBuilder("REWARD isRewardVideoReady >> ");
                for (int i = 0; i < 3; i++) {
                    builder.append("Reward");
                    builder.append(i);
                    builder.append(": ");
                    if (m_admobReward[i] != null) {
                        builder.append("1, ");
                    } else {
                        builder.append("0, ");
                    }
                }
                Log.i("Admob", builder.toString());
                //debug code

                for (int i = 0; i < 3; i++) {
                    // Stops at the first filled slot, so only one index is reported even when
                    // several are loaded.
                    if (m_admobReward[i] != null) {
                        nativeRewardCallback(REWARD_LOAD, i);
                        nativeRewardReadyCallback(true);
                        return;
                    }
                }
                nativeRewardReadyCallback(false);
            }
        });
    }

    /**
     * With bUseHandler false it only returns the answer, or false before init. With true it also
     * posts a runnable that sends the answer to native code later, and it still returns the value
     * seen now. On that path, before init, it reports error 8 and false.
     */
    public static boolean isInterstitialReady(boolean bUseHandler) {
        if (!bUseHandler) {
            if (m_Handler == null) return false;
            synchronized (m_SyncInterstitial) {
                //debug code
                StringBuilder builder = new StringBuilder("isInterstitialReady >> ");
                for (int i = 0; i < 3; i++) {
                    builder.append("Interstitial");
                    builder.append(i);
                    builder.append(": ");
                    if (m_admobInterstitial[i] != null) {
                        builder.append("1 ");
                    } else {
                        builder.append("0 ");
                    }
                }
                Log.i("Admob", builder.toString());
                //debug code

                return m_admobInterstitial[0] != null || m_admobInterstitial[1] != null || m_admobInterstitial[2] != null;
            }
        }
        if (m_Handler == null){
            nativeInterstitialCallback(INTERSTITIAL_ERROR, 8);
            nativeInterstitialReadyCallback(false);
            return false;
        }
        // The posted check runs later on the main looper, so its answer can differ from the value
        // returned below if a slot changes in between.
        Runnable isReadyRunnable = () -> {
            synchronized (m_SyncInterstitial) {
                nativeInterstitialReadyCallback(m_admobInterstitial[0] != null || m_admobInterstitial[1] != null
                        || m_admobInterstitial[2] != null);
            }
        };

        m_Handler.post(isReadyRunnable);
        synchronized (m_SyncInterstitial) {
            //debug code
            StringBuilder builder = new StringBuilder("isInterstitialReady >> ");
            for (int i = 0; i < 3; i++) {
                builder.append("Interstitial");
                builder.append(i);
                builder.append(": ");
                if (m_admobInterstitial[i] != null) {
                    builder.append("1");
                } else {
                    builder.append("0");
                }
            }
            Log.i("Admob", builder.toString());
            //debug code

            return m_admobInterstitial[0] != null || m_admobInterstitial[1] != null || m_admobInterstitial[2] != null;
        }
    }

    public static void showInterstitial() {
        if (m_Handler == null) {
            nativeInterstitialCallback(INTERSTITIAL_ERROR, 5);
            return;
        }
        synchronized (m_SyncInterstitial) {
            // If no slot holds an ad, reports error 6 and starts a load with auto-show off and
            // willShow false.
            if (m_admobInterstitial[0] == null && m_admobInterstitial[1] == null && m_admobInterstitial[2] == null){
                nativeInterstitialCallback(INTERSTITIAL_ERROR, 6);
                loadInterstitial(false, false);
                return;
            }
        }
        m_Handler.post(() -> {
            synchronized (m_SyncInterstitial) {
                // Tries the highest filled slot first. A slot whose show throws is cleared and the
                // next lower one is tried. Error 7 and a new load follow only when no slot could
                // be shown.
                for (int i = 2; i >= 0; i--) {
                    try {
                        if (m_admobInterstitial[i] == null) {
                            continue;
                        }
                        Log.i("Admob", "showInterstitial:" + i);
                        nativeInterstitialCallback(INTERSTITIAL_SHOW, i);
                        // show only starts the display. The slot is cleared later by the content
                        // callback when the ad is dismissed or fails to show.
                        m_admobInterstitial[i].show(AxmolEngine.getActivity());
                        return;
                    } catch (Exception err) {
                        m_admobInterstitial[i] = null;
                        err.printStackTrace(System.out);
                    }
                }
                nativeInterstitialCallback(INTERSTITIAL_ERROR, 7);
                loadInterstitial(false, false);
            }
        });
    }

    public static void showRewardVideo() {
        if (m_Handler == null) {
            nativeRewardCallback(REWARD_ERROR, 6);
            return;
        }
        synchronized (m_SyncReward) {
            // If no slot is filled, reports error 7 and starts a reward load with willShow false.
            if (m_admobReward[0] == null && m_admobReward[1] == null && m_admobReward[2] == null){
                nativeRewardCallback(REWARD_ERROR, 7);
                loadRewardVideo(false);
                return;
            }
        }
        m_Handler.post(() -> {
            synchronized (m_SyncReward) {
                // Same order as interstitials: highest slot first. A throwing slot is cleared, and
                // error 8 plus a reload follow if none could be shown.
                for (int i = 2; i >= 0; i--) {
                    RewardedAd rewardedAd = m_admobReward[i];
                    if (rewardedAd != null) {
                        try {
                            // The response info is read before show so that the reward callback
                            // can report the mediation adapter class name.
                            ResponseInfo responseInfo = rewardedAd.getResponseInfo();
                            m_admobReward[i].show(AxmolEngine.getActivity(),
                                    rewardItem -> onRewardEarned(responseInfo, rewardItem));
                            return;
                        } catch (Exception err) {
                            m_admobReward[i] = null;
                            err.printStackTrace(System.out);
                        }
                    }
                }
                Log.i("Admob", "REWARD_ERROR: 0");
                nativeRewardCallback(REWARD_ERROR, 8);
                loadRewardVideo(false);
            }
        });
    }

    /**
     * Strategies 1 and 2 start at slot 2, unless willShow is set and slots 1 and 2 are both empty,
     * in which case they start at slot 0. Strategy 3 loads slots 0 and 2, and any other value
     * loads slot 0. Example with strategy 1 and willShow false: slot 2 is requested, and if its ID
     * is empty or its load fails, slot 1 and then slot 0 follow.
     */
    public static void loadInterstitial(boolean bAutoShow, boolean willShow){
        if (m_Handler == null) {
            nativeInterstitialCallback(INTERSTITIAL_ERROR, 2);
            return;
        }
        // The flag is set before posting so that a slot found already loaded inside the runnable
        // can show at once.
        m_bInterstitialAutoShow = bAutoShow;
        Runnable loadRunnable = () -> {
            synchronized (m_SyncInterstitial) {
                nativeInterstitialCallback(INTERSTITIAL_REQUEST, m_iInterstitialStrategy);
                switch (m_iInterstitialStrategy) {
                    case 1:
                    case 2:
                        if (willShow && m_admobInterstitial[1] == null && m_admobInterstitial[2] == null) {
                            loadInterstitial(0);
                        } else {
                            loadInterstitial(2);
                        }
                        break;
                    case 3:
                        loadInterstitial(0);
                        loadInterstitial(2);
                        break;
                    default:
                        loadInterstitial(0);
                        break;
                }
            }
        };
        m_Handler.post(loadRunnable);
    }

    /**
     * Called on the main looper. An empty ID skips to the next lower slot, and error 3 means no
     * slot from iPriority down to 0 has an ID. A slot already holding an ad reports it as loaded
     * without a new request, and shows it if auto-show is on.
     */
    private static void loadInterstitial(int iPriority) {
        int iNextIndex = iPriority - 1;
        if (m_strInterstitialID[iPriority].isEmpty()) {
            if (iPriority > 0) {
                loadInterstitial(iNextIndex);
                return;
            } else {
                nativeInterstitialCallback(INTERSTITIAL_ERROR, 3);
                return;
            }
        }
        if (m_admobInterstitial[iPriority] != null) {
            nativeInterstitialRawCallback("onAdLoaded");
            nativeInterstitialReadyCallback(true);
            nativeInterstitialCallback(INTERSTITIAL_LOAD, iPriority);

            if (m_bInterstitialAutoShow) {
                m_bInterstitialAutoShow = false;
                showInterstitial();
            }
            return;
        }

        // A slot with a request in flight is skipped. The load callback clears the flag on both
        // success and failure.
        if (m_bRequestInterstitital[iPriority]) return;
        m_bRequestInterstitital[iPriority] = true;

        Log.i("Admob", "loadInterstitial " + iPriority);
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(AxmolEngine.getActivity(), m_strInterstitialID[iPriority], adRequest, new InterstitialAdLoadCallback() {
            //回调处理
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                // The slot index is captured so that each callback below fills or clears the same
                // slot that was requested.
                int index = iPriority;
                Log.i("Admob", "loadInterstitial onAdLoaded: " + index);
                getInterstitialAds()[index] = interstitialAd;
                // Shows this interstitial in immersive mode.
                getInterstitialAds()[index].setImmersiveMode(true);
                getInterstitialRequested()[index] = false;

                // Dismissal and a failed show both clear the slot, so the next load for it makes a
                // fresh request instead of reporting the old ad.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        notifyInterstitialAdClosed(index);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        notifyInterstitialAdError(adError);
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        notifyInterstitialAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        notifyInterstitialAdOpened(index);
                    }
                });

                notifyInterstitialRaw("onAdLoaded");
                notifyInterstitialReady();
                notifyInterstitialCallback(INTERSTITIAL_LOAD, iPriority);

                if (isInterstitialAutoShow()) {
                    disableInterstitialAutoShow();
                    showInterstitial();
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                int index = iPriority;
                Log.i("Admob", "loadInterstitial onAdFailedToLoad: " + index);
                getInterstitialAds()[index] = null;
                getInterstitialRequested()[index] = false;

                // The SDK error code is passed to native code as the callback's code argument.
                int errorCode = loadAdError.getCode();
                notifyInterstitialRaw("onAdFailedToLoad");
                notifyInterstitialCallback(INTERSTITIAL_FAILED, errorCode);
                // A failure moves down one slot: slot 2 failing tries 1, then 0, and a failure in
                // slot 0 ends the chain.
                if (iPriority > 0) loadInterstitialIndex(iPriority - 1);
            }

            private void notifyInterstitialAdError(@NonNull AdError adError) {
                int index = iPriority;
                getInterstitialAds()[index] = null;
                notifyInterstitialRaw("onAdFailedToLoad");
                notifyInterstitialCallback(INTERSTITIAL_FAILED, adError.getCode());
            }

            private void notifyInterstitialAdClosed(int index) {
                getInterstitialAds()[index] = null;
                notifyInterstitialRaw("onAdClosed");
                notifyInterstitialCallback(INTERSTITIAL_CLOSED, index);
            }

            private void notifyInterstitialAdImpression() {
                notifyInterstitialRaw("onAdImpression");
            }

            // Native code receives onAdOpened, then INTERSTITIAL_OPEN with the slot index, then
            // onAdLeftApplication, in that order, each time the ad shows.
            private void notifyInterstitialAdOpened(int index) {
                notifyInterstitialRaw("onAdOpened");
                notifyInterstitialCallback(INTERSTITIAL_OPEN, index);
                notifyInterstitialRaw("onAdLeftApplication");
            }
        });
    }

    /**
     * Applies the same strategy table as loadInterstitial to the reward slots, on the main looper
     * under the reward lock. There is no auto-show option here.
     */
    public static void loadRewardVideo(boolean willShow){
        if (m_Handler == null) {
            Log.i("Admob", "REWARD_ERROR: 4");
            nativeRewardCallback(REWARD_ERROR, 4);
            return;
        }
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (getRewardSync()) {
                    switch (getRewardStrategy()) {
                        case 1:
                        case 2:
                            if (willShow && getRewardAds()[1] == null && getRewardAds()[2] == null) {
                                loadRewardIndex(0);
                            } else {
                                loadRewardIndex(2);
                            }
                            break;
                        case 3:
                            loadRewardIndex(0);
                            loadRewardIndex(2);
                            break;
                        default:
                            loadRewardIndex(0);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Mirrors the interstitial loader. An empty ID falls down a slot, and error 4 means no slot
     * from iPriority down to 0 has an ID. A filled slot reports ready with no new request, and a
     * slot with a request in flight is skipped. The load result arrives in RewardLoadCallback for
     * this slot.
     */
    private static void loadReward(int iPriority) {
        int iNextIndex = iPriority - 1;
        if (m_strRewardID[iPriority].isEmpty()) {
            if (iPriority > 0) {
                loadReward(iNextIndex);
                return;
            } else {
                Log.i("Admob", "REWARD_ERROR: 4");
                nativeRewardCallback(REWARD_ERROR, 4);
                return;
            }
        }
        if (m_admobReward[iPriority] != null) {
            nativeRewardCallback(REWARD_LOAD, iPriority);
            nativeRewardReadyCallback(true);
            return;
        }

        // The flag is set before the request starts; RewardLoadCallback clears it when the load
        // either succeeds or fails.
        if (m_bRequestReward[iPriority]) return;
        m_bRequestReward[iPriority] = true;
        try {
            Log.i("Admob", "REWARD_REQUEST: " + iPriority);
            nativeRewardCallback(REWARD_REQUEST, iPriority);
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(AxmolEngine.getActivity(), m_strRewardID[iPriority], adRequest, new RewardLoadCallback(iPriority));
        } catch (Exception err) {
            err.printStackTrace(System.out);
            nativeRewardCallback(REWARD_ERROR, 5);
        }
    }

    /**
     * On the main looper, resets the failure count and request flag and cancels both timers before
     * removing and destroying the banner, so no pending refresh or reload can act on it.
     * BANNER_HIDE is reported only if a banner existed.
     */
    public static void closeBanner() {
        if (m_Handler == null) {
            nativeBannerCallback(BANNER_ERROR, 5);
            return;
        }
        m_Handler.post(() -> {
            synchronized (m_SyncBanner) {
                Log.i("Admob", "closeBanner");
                m_bRequestBanner = false;
                m_iBannerFailed = 0;
                if (m_RunnableRefresh != null) m_Handler.removeCallbacks(m_RunnableRefresh);
                m_RunnableRefresh = null;

                if (m_RunnableRecreate != null) m_Handler.removeCallbacks(m_RunnableRecreate);
                m_RunnableRecreate = null;

                if (m_admobBanner != null) {
                    nativeBannerCallback(BANNER_HIDE, 0);
                    ViewGroup vwg = AxmolEngine.getLayout();
                    if (vwg != null) {
                        vwg.removeView(m_admobBanner);
                        Log.i("Admob", "Banner close removeView");
                    }
                    m_admobBanner.destroy();
                    m_admobBanner = null;
                    Log.i("Admob", "Banner close destroy");
                }
            }
        });
    }

    /**
     * Error codes: 1 before init, 2 without a layout, 3 while a banner request is pending, 4 for a
     * missing main ID, and 5 when a 50 dp banner would be taller than a sixth of the surface
     * height. With a nonzero strategy and a non-empty sub ID, the sub banner is tried first.
     */
    public static void createSmartBanner(String bannerIDMain, String bannerIDSub, int iStrategy, int iType) {
        if (m_Handler == null) {
            nativeBannerCallback(BANNER_ERROR, 1);
            return;
        }
        if (AxmolEngine.getLayout() == null) {
            nativeBannerCallback(BANNER_ERROR, 2);
            return;
        }
        if (m_bRequestBanner) {
            nativeBannerCallback(BANNER_ERROR, 3);
            return;
        }
        if (bannerIDMain == null || bannerIDMain.isEmpty()) {
            nativeBannerCallback(BANNER_ERROR, 4);
            return;
        }

        // The IDs, strategy and type are stored before the size check, so a skipped call still
        // changes what createDefaultBanner and getAdSize use later.
        m_strBannerID[0] = bannerIDMain;
        m_strBannerID[1] = bannerIDSub;
        m_iBannerStrategy = iStrategy;
        m_iBannerType = iType;

        AxmolActivity activity = (AxmolActivity) AxmolEngine.getActivity();
        int[] res = new int[2];
        activity.getSurfaceViewResolution(res);
        // Example: a 720 px tall surface at density 2 is 360 dp, a sixth of that is 60, and 50
        // fits. At 270 dp the limit is 45 and the banner is skipped.
        if (AdSize.BANNER.getHeight() > (float) res[1] / (float) AxmolEngine.getDensity() / 6.0f) {
            Log.i("Admob", "Banner Skip!! (Size not fit)");
            nativeBannerCallback(BANNER_ERROR, 5);
            return;
        }
        int iID = 0;
        if (m_iBannerStrategy != 0 && m_strBannerID[1] != null && !m_strBannerID[1].isEmpty()) {
            iID = 1;
        }
        createBannerWithID(iID);
    }

    /**
     * Error codes: 1 before init, 2 without a layout, 3 while a request is pending, and 4 when a
     * 50 dp banner is taller than a sixth of the surface height. The request flag is set and the
     * pending timers are canceled on the calling thread. The banner is then built on the main
     * looper with a BannerListener that keeps these arguments for a later recreate.
     */
    public static void createBanner(String strBannerID, int iType, int iPosition, int leftMargin, int bottomMargin) {
        if (m_Handler == null) {
            nativeBannerCallback(BANNER_ERROR, 1);
            return;
        }
        ResizeLayout layout = AxmolEngine.getLayout();
        if (layout == null) {
            nativeBannerCallback(BANNER_ERROR, 2);
            return;
        }
        if (m_bRequestBanner) {
            nativeBannerCallback(BANNER_ERROR, 3);
            return;
        }
        AxmolActivity activity = (AxmolActivity) AxmolEngine.getActivity();
        int[] res = new int[2];
        activity.getSurfaceViewResolution(res);
        if (AdSize.BANNER.getHeight() > (float) res[1] / (float) AxmolEngine.getDensity() / 6.0f) {
            Log.i("Admob", "Create Banner Skip!!");
            nativeBannerCallback(BANNER_ERROR, 4);
            return;
        }
        m_bRequestBanner = true;
        if (m_RunnableRecreate != null) m_Handler.removeCallbacks(m_RunnableRecreate);
        m_RunnableRecreate = null;

        if (m_RunnableRefresh != null) m_Handler.removeCallbacks(m_RunnableRefresh);
        m_RunnableRefresh = null;

        Runnable RunnableCreateBanner = () -> {
            synchronized (m_SyncBanner) {
                AdSize bannerSize = AdSize.BANNER;
                switch (iType) {
                    case BANNERTYPE_SMART: {
                        int width = AdSize.FULL_WIDTH;
                        bannerSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, width);
                        break;
                    }
                    case BANNERTYPE_ADAPTIVE:
                    case BANNERTYPE_AUTO: {
                        // Types 8 and 9 use the same fit rule as getAdSize, but the width is the
                        // surface width minus insets[1] and insets[2] from getSafeInsets, and both
                        // dimensions are divided by the engine's density rather than the display
                        // metrics.
                        int[] insets = AxmolEngine.getSafeInsets();
                        AdSize[] sizes = new AdSize[]{AdSize.LEADERBOARD, AdSize.FULL_BANNER, AdSize.BANNER};
                        int adWidth = (int) ((res[0] - (insets[1] + insets[2])) / AxmolEngine.getDensity());
                        int adHeight = (int) (res[1] / AxmolEngine.getDensity());
                        int i = 0;
                        // Example: a 2400x1080 px surface at density 3 with no insets is 800x360
                        // dp. Leaderboard fits the width, and 90 is not more than 360/6 = 60? It
                        // is more, so full banner (60 dp) is chosen.
                        if (adWidth >= sizes[i].getWidth()) {
                            i = 0;
                        } else if (adWidth >= sizes[i = 1].getWidth()) {
                            i = 1;
                        } else {
                            i = 2;
                        }
                        while (i < 2 && sizes[i].getHeight() > adHeight / 6.0) ++i;
                        bannerSize = sizes[i];
                        break;
                    }
                    case BANNERTYPE_SMALL:
                        bannerSize = AdSize.BANNER;
                        break;
                    case BANNERTYPE_FULL:
                        bannerSize = AdSize.FULL_BANNER;
                        break;
                    case BANNERTYPE_LARGE:
                        bannerSize = AdSize.LARGE_BANNER;
                        break;
                    case BANNERTYPE_LEADERBOARD:
                        bannerSize = AdSize.LEADERBOARD;
                        break;
                    case BANNERTYPE_MEDIUMRECTANGLE:
                        bannerSize = AdSize.MEDIUM_RECTANGLE;
                        break;
                    case BANNERTYPE_WIDESKYSCRAPER:
                        bannerSize = AdSize.WIDE_SKYSCRAPER;
                        break;
                }
                // An existing banner is removed from the layout and destroyed before the field is
                // replaced by the new view.
                if (m_admobBanner != null) {
                    ViewGroup vwg = AxmolEngine.getLayout();
                    if (vwg != null) {
                        vwg.removeView(m_admobBanner);
                        Log.i("Admob", "m_admobBanner removeView");
                    }
                    m_admobBanner.destroy();
                    Log.i("Admob", "m_admobBanner destroy");
                }

                Log.i("Admob", "createBanner: " + iType);
                m_admobBanner = new AdView(activity);
                m_admobBanner.setAdUnitId(strBannerID);
                m_admobBanner.setAdSize(bannerSize);
                m_admobBanner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                m_admobBanner.setAdListener(new BannerListener(strBannerID, iPosition, leftMargin, bottomMargin, activity, iType, res, bannerSize));

                FrameLayout.LayoutParams bannerParams;
                // Only the smart type stretches across the full width. Other types wrap to their
                // ad size so gravity and margins can place them.
                if (iType != BANNERTYPE_SMART) bannerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                else bannerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Gravity is set only when a horizontal bit comes with the vertical one. A
                // vertical bit alone leaves the FrameLayout default.
                if ((iPosition & BANNERPOSITION_TOP) > 0) {
                    if ((iPosition & BANNERPOSITION_LEFT) > 0) {
                        bannerParams.gravity = Gravity.TOP | Gravity.START;
                    } else if ((iPosition & BANNERPOSITION_RIGHT) > 0) {
                        bannerParams.gravity = Gravity.TOP | Gravity.END;
                    } else if ((iPosition & BANNERPOSITION_CENTER) > 0) {
                        bannerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    }
                } else if ((iPosition & BANNERPOSITION_BOTTOM) > 0) {
                    if ((iPosition & BANNERPOSITION_LEFT) > 0) {
                        bannerParams.gravity = Gravity.BOTTOM | Gravity.START;
                    } else if ((iPosition & BANNERPOSITION_RIGHT) > 0) {
                        bannerParams.gravity = Gravity.BOTTOM | Gravity.END;
                    } else if ((iPosition & BANNERPOSITION_CENTER) > 0) {
                        bannerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    }
                } else if ((iPosition & BANNERPOSITION_MIDDLE) > 0) {
                    if ((iPosition & BANNERPOSITION_LEFT) > 0) {
                        bannerParams.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
                    } else if ((iPosition & BANNERPOSITION_RIGHT) > 0) {
                        bannerParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
                    } else if ((iPosition & BANNERPOSITION_CENTER) > 0) {
                        bannerParams.gravity = Gravity.CENTER;
                    }
                }
                //自定义位置
                else if (iPosition == BANNERPOSITION_ANY) {
                    // With position 0, the margins are absolute: leftMargin from the left edge,
                    // and bottomMargin measured up from the surface bottom and turned into a top
                    // margin. Example: a 1080 px surface, bottomMargin 100 and a 150 px banner
                    // give topMargin 830.
                    bannerParams.leftMargin = leftMargin;

                    AdSize customSize = m_admobBanner.getAdSize();
                    if (customSize != null) {
                        int bannerHeight = customSize.getHeightInPixels(activity);
                        bannerParams.topMargin = res[1] - bottomMargin - bannerHeight;
                    }
                }
                // For aligned positions, the sign picks the edge. A positive leftMargin pushes
                // from the left and a negative one from the right. A positive bottomMargin pushes
                // from the bottom and a negative one from the top.
                if (iPosition != BANNERPOSITION_ANY && (leftMargin != 0 || bottomMargin != 0)) {
                    if (leftMargin > 0) {
                        bannerParams.leftMargin = leftMargin;
                    } else if (leftMargin < 0) {
                        bannerParams.rightMargin = -leftMargin;
                    }
                    if (bottomMargin > 0) {
                        bannerParams.bottomMargin = bottomMargin;
                    } else if (bottomMargin < 0) {
                        bannerParams.topMargin = -bottomMargin;
                    }
                }
                layout.addView(m_admobBanner, bannerParams);
                nativeBannerCallback(BANNER_CREATE, 0);
                try {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    m_admobBanner.loadAd(adRequest);

                    nativeBannerCallback(BANNER_REQUEST, 0);
                } catch (Exception err) {
                    err.printStackTrace(System.out);
                    m_bRequestBanner = false;
                }
            }
        };
        m_Handler.post(RunnableCreateBanner);
    }

    public static void onPause() {
        // Reads the field into a local once, so the null check and the pause call use the same
        // view; onResume does the same.
        BaseAdView admobBanner = m_admobBanner;
        if (admobBanner != null) {
            admobBanner.pause();
        }
    }

    public static void onResume() {
        BaseAdView admobBanner = m_admobBanner;
        if (admobBanner != null) {
            admobBanner.resume();
        }

    }

    /**
     * Reports the reward three ways: the raw string onRewarded:type:amount:adapter, REWARD_REWARED
     * with the amount as its code, and a structured success callback.
     */
    public static void onRewardEarned(ResponseInfo responseInfo, RewardItem item) {
        String adNetworkClassName = responseInfo.getMediationAdapterClassName();
        String strRaw = "onRewarded:" + item.getType() +
                ":" + item.getAmount() +
                ":" + adNetworkClassName;
        nativeRewardRawCallback(strRaw);
        Log.i("Admob", "REWARD_REWARED");
        nativeRewardCallback(REWARD_REWARED, item.getAmount());
        nativeRewardSuccessCallback(item.getType(), item.getAmount(), adNetworkClassName);
    }

    /**
     * Logs one line per mediation adapter with its latency and readiness. Nothing else in this
     * code waits for it.
     */
    public static void onAdapterStatusReady(InitializationStatus initializationStatus) {
        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
        for (Map.Entry<String, AdapterStatus> entry : statusMap.entrySet()) {
            AdapterStatus status = entry.getValue();
            String strLog = String.format(Locale.US, "[%s : %s] %d(%s)", entry.getKey(),
                    status.toString(), status.getLatency(),
                    status.getInitializationState() == AdapterStatus.State.READY ? "Ready": "Not Ready");
            Log.i("Admob", strLog);
        }
        Log.i("Admob", "MobileAds initialize ready.");
    }

    /**
     * These static methods are implemented in native code. Each Java-side notify method forwards
     * to exactly one of them.
     */
    private static native void nativeBannerBoundCallback(int x, int y, int width, int height);

    private static native void nativeBannerCallback(int type, int code);

    private static native void nativeBannerHeightCallback(int height, int measuredHeight, int currentHeight, float density);

    private static native void nativeBannerRawCallback(String msg);

    private static native void nativeInterstitialCallback(int type, int code);

    private static native void nativeInterstitialRawCallback(String msg);

    private static native void nativeInterstitialReadyCallback(boolean ready);

    private static native void nativeRewardCallback(int type, int code);

    private static native void nativeRewardRawCallback(String msg);

    private static native void nativeRewardReadyCallback(boolean ready);

    private static native void nativeRewardSuccessCallback(String type, int amount, String adapterClassName);
}
