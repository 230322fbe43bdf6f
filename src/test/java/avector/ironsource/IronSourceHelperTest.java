/*
 * Runs IronSourceHelper, the IronSource bridge, inside a Robolectric app and checks the ordered
 * native callbacks it makes for banners, interstitials and rewarded videos. Each test resets the
 * bridge's static state and starts an AppActivity, so the engine layout and activity exist before
 * any bridge call. Network loss is simulated through the shadow ConnectivityManager, which drives
 * the failure and retry paths. expect() runs all posted work on the main looper before it
 * compares, because the bridge reports through posted runnables, and it clears the record so each
 * check sees only the calls made since the previous one.
 */
package avector.ironsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import avector.NativeCalls;
import avector.axmol.cpp.AppActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.axmol.lib.AxmolActivity;
import org.axmol.lib.AxmolEngine;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class IronSourceHelperTest
{
    /**
     * Prefix of every bridge native call as NativeCalls records it. expect() keeps only calls with
     * this prefix and strips it before comparing.
     */
    private static final String BRIDGE = "avector.ironsource.IronSourceHelper.";

    @Rule
    public NativeCalls natives = new NativeCalls();

    /**
     * Captured once in startApp() so that online(true) can restore the network that online(false)
     * removed.
     */
    private ConnectivityManager connectivity;
    private NetworkInfo network;

    /** Starts the app as a new process would: the bridge's state as before its first call. */
    @Before
    public void startApp() throws Exception
    {
        // Static fields outlive a single test inside one runner, so every static non-final field
        // is reset: booleans to false, ints to 0 and all other types to null.
        for (Field field : IronSourceHelper.class.getDeclaredFields())
        {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()))
            {
                // The fields are private, so access must be opened before the write.
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? false : field.getType() == int.class ? (Object) 0 : null);
            }
        }
        // The activity is set up after the reset, so the bridge sees a fresh engine layout and
        // activity.
        Robolectric.buildActivity(AppActivity.class).setup();
        connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        network = connectivity.getActiveNetworkInfo();
    }

    private void online(boolean online)
    {
        // A null active network makes the device look offline, which is what makes the offline
        // loads below fail with 520.
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    /** Runs what is posted, then checks the bridge's native calls since the last check. */
    private void expect(String... calls)
    {
        // Bridge callbacks are posted, not direct; without idling, the list would miss them.
        shadowOf(Looper.getMainLooper()).idle();
        // The order of calls must match exactly. expect() with no arguments asserts that the
        // bridge made no native call at all.
        assertEquals(Arrays.asList(calls), natives.calls().stream().filter(call -> call.startsWith(BRIDGE))
            .map(call -> call.substring(BRIDGE.length())).collect(Collectors.toList()));
        natives.clear();
    }

    private void init()
    {
        // init() also reports rewarded-video availability, so this helper absorbs those three
        // calls and later expectations start clean.
        IronSourceHelper.init("mj16-test");
        expect("nativeRewardRawCallback(onRewardedVideoAvailabilityChanged)", "nativeRewardCallback(3, 0)",
            "nativeRewardReadyCallback(true)");
    }

    private static FrameLayout.LayoutParams bannerParams()
    {
        View banner = IronSourceHelper.m_ironSourceBanner;
        // Fails the test unless the banner is attached directly to the engine's layout, so the
        // returned params are FrameLayout ones.
        assertSame(AxmolEngine.getLayout(), banner.getParent());
        return (FrameLayout.LayoutParams) banner.getLayoutParams();
    }

    private static void assertPlaceholder(int width, int height)
    {
        View placeholder = IronSourceHelper.m_ironSourceBanner.getChildAt(0);
        // Width and height are compared as one "WxH" string, so a failure shows both dimensions
        // together.
        assertEquals(width + "x" + height, placeholder.getWidth() + "x" + placeholder.getHeight());
    }

    @Test
    public void bannerShowsItsPlaceholderAndCloses()
    {
        // Consent is given before init(), and the banner path below runs the same way as in the
        // tests without consent.
        IronSourceHelper.setConsent(true);
        init();
        IronSourceHelper.createBanner(0, 0x24, 0, 0);
        expect("nativeBannerCallback(1, 0)", "nativeBannerCallback(2, 0)", "nativeBannerRawCallback(onBannerAdLoaded)",
            "nativeBannerCallback(3, 0)", "nativeBannerBoundCallback(0, 0, 320, 50)");
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, bannerParams().gravity);
        assertPlaceholder(320, 50);
        assertTrue(IronSourceHelper.isBannerShowed());
        // getBannerSize(5) answers "300,250", the same size that createBanner(5, ...) later shows
        // as its bound.
        assertEquals("300,250", IronSourceHelper.getBannerSize(5));

        // Kept before closing, since the check below needs the view that was shown, not whatever
        // the field holds afterwards.
        View banner = IronSourceHelper.m_ironSourceBanner;
        IronSourceHelper.closeBanner();
        expect("nativeBannerCallback(5, 0)");
        assertNull(banner.getParent());
        assertFalse(IronSourceHelper.isBannerShowed());
    }

    @Test
    public void bannerSizesPositionsAndOffsets()
    {
        init();
        // No position flag: absolute offsets from the bottom left.
        IronSourceHelper.createBanner(5, 0, 10, 20);
        expect("nativeBannerCallback(1, 0)", "nativeBannerCallback(2, 0)", "nativeBannerRawCallback(onBannerAdLoaded)",
            "nativeBannerCallback(3, 0)", "nativeBannerBoundCallback(10, 20, 300, 250)");
        assertEquals(10, bannerParams().leftMargin);
        // With offsets counted from the bottom, the top margin is the layout height less y and the
        // banner height: 200 = H − 20 − 250, so the layout is 470 high.
        assertEquals(200, bannerParams().topMargin);
        assertPlaceholder(300, 250);

        // A smart banner at the top left replaces it; negative offsets become right and top margins.
        IronSourceHelper.createBanner(7, 0x11, -5, -7);
        // Creating a banner while one is shown first emits the close and teardown callbacks for
        // the old one, then the full load sequence for the new one.
        expect("nativeBannerCallback(5, 0)", "nativeBannerCallback(0, 0)", "nativeBannerCallback(1, 0)",
            "nativeBannerCallback(2, 0)", "nativeBannerRawCallback(onBannerAdLoaded)", "nativeBannerCallback(3, 0)",
            "nativeBannerBoundCallback(0, 403, 315, 60)");
        FrameLayout.LayoutParams params = bannerParams();
        assertEquals(Gravity.TOP | Gravity.START, params.gravity);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(5, params.rightMargin);
        assertEquals(7, params.topMargin);
        assertPlaceholder(320, 60);
        // Only one child remains, which shows that the replaced banner was removed from the layout
        // and not just hidden.
        assertEquals(1, AxmolEngine.getLayout().getChildCount());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void smartBannerTakesTheSurfaceWidthAtHighDensity()
    {
        init();
        IronSourceHelper.createBanner(8, 0x24, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        int[] resolution = new int[2];
        ((AxmolActivity) AxmolEngine.getActivity()).getSurfaceViewResolution(resolution);
        // At xhdpi, the smart banner's placeholder is as wide as the surface view's resolution,
        // not a fixed 320.
        assertEquals(resolution[0], IronSourceHelper.m_ironSourceBanner.getChildAt(0).getWidth());
    }

    @Test
    public void bannerRequestedTwiceIsRefusedAndAFailedLoadRetries()
    {
        init();
        online(false);
        IronSourceHelper.createBanner(0, 0x24, 0, 0);
        // The second request arrives while the first is still pending and is refused at once,
        // which is why its refusal comes first in the list.
        IronSourceHelper.createBanner(3, 0x24, 0, 0);
        expect("nativeBannerCallback(-2, 3)", "nativeBannerCallback(1, 0)", "nativeBannerCallback(2, 0)",
            "nativeBannerRawCallback(onBannerAdLoadFailed:520)", "nativeBannerCallback(-1, 520)");

        online(true);
        // The failed load schedules a retry; 30 s of looper time with the network back is enough
        // for it to run and succeed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        expect("nativeBannerCallback(1, 0)", "nativeBannerCallback(2, 0)", "nativeBannerRawCallback(onBannerAdLoaded)",
            "nativeBannerCallback(3, 0)", "nativeBannerBoundCallback(0, 0, 320, 50)");
        // The retry reuses the one banner slot, so the layout still holds a single child.
        assertEquals(1, AxmolEngine.getLayout().getChildCount());
    }

    @Test
    public void interstitialLoadsAndShows()
    {
        init();
        IronSourceHelper.prepareInterstitial();
        IronSourceHelper.loadInterstitial(false);
        expect("nativeInterstitialCallback(1, 0)", "nativeInterstitialCallback(2, 0)",
            "nativeInterstitialRawCallback(onInterstitialAdReady)", "nativeInterstitialReadyCallback(true)",
            "nativeInterstitialCallback(3, 0)");
        // isInterstitialReady(false) answers without a native report; the true form below also
        // sends nativeInterstitialReadyCallback.
        assertTrue(IronSourceHelper.isInterstitialReady(false));

        IronSourceHelper.showInterstitial();
        expect("nativeInterstitialCallback(4, 0)", "nativeInterstitialRawCallback(onInterstitialAdOpened)",
            "nativeInterstitialCallback(5, 0)", "nativeInterstitialRawCallback(onInterstitialAdShowSucceeded)",
            "nativeInterstitialRawCallback(onInterstitialAdClosed)", "nativeInterstitialCallback(6, 0)");
        // After the ad closes, the interstitial is no longer ready, and asking with true reports
        // false to native code.
        assertFalse(IronSourceHelper.isInterstitialReady(true));
        expect("nativeInterstitialReadyCallback(false)");
    }

    @Test
    public void interstitialAutoShowsWhenLoaded()
    {
        init();
        IronSourceHelper.prepareInterstitial();
        // With true, the ready event leads straight into showing, so no separate
        // showInterstitial() call is needed.
        IronSourceHelper.loadInterstitial(true);
        expect("nativeInterstitialCallback(1, 0)", "nativeInterstitialCallback(2, 0)",
            "nativeInterstitialRawCallback(onInterstitialAdReady)", "nativeInterstitialReadyCallback(true)",
            "nativeInterstitialCallback(3, 0)", "nativeInterstitialRawCallback(onInterstitialAdOpened)",
            "nativeInterstitialCallback(5, 0)", "nativeInterstitialRawCallback(onInterstitialAdShowSucceeded)",
            "nativeInterstitialRawCallback(onInterstitialAdClosed)", "nativeInterstitialCallback(6, 0)");
    }

    @Test
    public void interstitialFailedLoadRetriesAndShowBeforeReadyWaits()
    {
        init();
        online(false);
        IronSourceHelper.prepareInterstitial();
        IronSourceHelper.loadInterstitial(false);
        expect("nativeInterstitialCallback(1, 0)", "nativeInterstitialCallback(2, 0)",
            "nativeInterstitialRawCallback(onInterstitialAdLoadFailed)", "nativeInterstitialCallback(-1, 520)");

        online(true);
        // prepareInterstitial() is not repeated, so the second load emits no (1, 0) event.
        IronSourceHelper.loadInterstitial(false);
        // Show is called before the ad is ready; it is held and runs once the load completes,
        // which is why no (4, 0) appears in the list.
        IronSourceHelper.showInterstitial();
        expect("nativeInterstitialCallback(2, 0)", "nativeInterstitialRawCallback(onInterstitialAdReady)",
            "nativeInterstitialReadyCallback(true)", "nativeInterstitialCallback(3, 0)",
            "nativeInterstitialRawCallback(onInterstitialAdOpened)", "nativeInterstitialCallback(5, 0)",
            "nativeInterstitialRawCallback(onInterstitialAdShowSucceeded)",
            "nativeInterstitialRawCallback(onInterstitialAdClosed)", "nativeInterstitialCallback(6, 0)");
    }

    @Test
    public void rewardVideoGrantsTheReward()
    {
        init();
        IronSourceHelper.prepareRewardVideo();
        IronSourceHelper.loadRewardVideo();
        expect("nativeRewardCallback(1, 0)", "nativeRewardCallback(3, 0)", "nativeRewardReadyCallback(true)");

        IronSourceHelper.showRewardVideo();
        expect("nativeRewardRawCallback(onRewardedVideoAdOpened)", "nativeRewardCallback(4, 0)",
            "nativeRewardRawCallback(onRewardedVideoAdRewarded:Coins:10)", "nativeRewardCallback(6, 0)",
            "nativeRewardSuccessCallback(Coins, 10)", "nativeRewardRawCallback(onRewardedVideoAdClosed)",
            "nativeRewardCallback(5, 0)", "nativeRewardRawCallback(onRewardedVideoAvailabilityChanged)",
            "nativeRewardCallback(3, 0)", "nativeRewardReadyCallback(true)");

        // isRewardVideoReady() reports its answer through the native ready callback instead of
        // returning it.
        IronSourceHelper.isRewardVideoReady();
        IronSourceHelper.releaseRewardVideo();
        expect("nativeRewardReadyCallback(true)", "nativeRewardCallback(7, 0)");
        // After release, showing does nothing and sends no native call at all.
        IronSourceHelper.showRewardVideo();
        expect();

        IronSourceHelper.prepareRewardVideo();
        expect("nativeRewardCallback(1, 0)");
        IronSourceHelper.showRewardVideo();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the success callback is checked here, as the rest of the sequence was already
        // covered above.
        assertTrue("prepared again, the reward reaches the game", natives.calls().contains(BRIDGE + "nativeRewardSuccessCallback(Coins, 10)"));
    }

    @Test
    public void rewardVideoUnavailableOnShowThenLoaded()
    {
        // Going offline before init makes the initial availability report false.
        online(false);
        IronSourceHelper.init("mj16-test");
        expect("nativeRewardRawCallback(onRewardedVideoAvailabilityChanged)", "nativeRewardReadyCallback(false)");
        IronSourceHelper.showRewardVideo();
        // Showing with no available video is refused.
        expect("nativeRewardCallback(-2, 0)");
        IronSourceHelper.loadRewardVideo();
        // Loading while still offline only repeats the unavailable report.
        expect("nativeRewardCallback(2, 0)", "nativeRewardRawCallback(onRewardedVideoAvailabilityChanged)",
            "nativeRewardReadyCallback(false)");

        online(true);
        IronSourceHelper.loadRewardVideo();
        expect("nativeRewardCallback(2, 0)", "nativeRewardRawCallback(onRewardedVideoAvailabilityChanged)",
            "nativeRewardCallback(3, 0)", "nativeRewardReadyCallback(true)");
    }

    @Test
    public void pauseHoldsAdEventsUntilResume()
    {
        init();
        IronSourceHelper.prepareInterstitial();
        IronSourceHelper.loadInterstitial(false);
        // The load was posted before the pause; only the calls made before pausing come through,
        // and the ad events wait for onResume().
        IronSourceHelper.onPause();
        expect("nativeInterstitialCallback(1, 0)", "nativeInterstitialCallback(2, 0)");
        IronSourceHelper.onResume();
        expect("nativeInterstitialRawCallback(onInterstitialAdReady)", "nativeInterstitialReadyCallback(true)",
            "nativeInterstitialCallback(3, 0)");
    }

    @Test
    public void callsBeforeInitReportErrors()
    {
        // After init(""), each call below is refused; the expected list follows the call order,
        // and onPause and onResume add no entries to it.
        IronSourceHelper.init("");
        IronSourceHelper.onPause();
        IronSourceHelper.onResume();
        IronSourceHelper.createBanner(0, 0x24, 0, 0);
        IronSourceHelper.closeBanner();
        assertFalse(IronSourceHelper.isBannerShowed());
        IronSourceHelper.prepareInterstitial();
        IronSourceHelper.loadInterstitial(true);
        IronSourceHelper.showInterstitial();
        // Of the two readiness queries, only the one passing true sends
        // nativeInterstitialReadyCallback(false).
        assertFalse(IronSourceHelper.isInterstitialReady(false));
        assertFalse(IronSourceHelper.isInterstitialReady(true));
        IronSourceHelper.prepareRewardVideo();
        IronSourceHelper.loadRewardVideo();
        IronSourceHelper.showRewardVideo();
        IronSourceHelper.isRewardVideoReady();
        IronSourceHelper.releaseRewardVideo();
        expect("nativeBannerCallback(-2, 1)", "nativeBannerCallback(-2, 5)", "nativeBannerCallback(-2, 9)",
            "nativeInterstitialCallback(-2, 1)", "nativeInterstitialCallback(-2, 2)", "nativeInterstitialCallback(-2, 5)",
            "nativeInterstitialCallback(-2, 8)", "nativeInterstitialReadyCallback(false)", "nativeRewardCallback(-2, 1)",
            "nativeRewardCallback(-2, 5)", "nativeRewardCallback(-2, 7)", "nativeRewardCallback(-2, 9)",
            "nativeRewardCallback(-2, 3)");
    }
}
