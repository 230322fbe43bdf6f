package avector.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import avector.NativeCalls;
import avector.axmol.cpp.AppActivity;

import org.axmol.lib.AxmolEngine;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdmobHelperTest
{
    static final String ID = "ca-app-pub-3940256099942544/6300978111";
    static final String ID2 = "ca-app-pub-3940256099942544/1033173712";
    static final String BAD = "ca-app-pub-none";

    @Rule
    public NativeCalls nat = new NativeCalls();
    private ActivityController<AppActivity> controller;

    /** Starts the app and leaves the bridge with no banner, reward or interstitial from before. */
    @Before
    public void start()
    {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        AdmobHelper.init();
        AdmobHelper.refreshReload(0, 0);
        AdmobHelper.closeBanner();
        AdmobHelper.releaseRewardVideo();
        idle();
        while (AdmobHelper.isInterstitialReady(false))
        {
            AdmobHelper.showInterstitial();
            idle();
        }
        nat.clear();
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int seconds)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The native calls of this bridge so far, without the class name, then forgets them. */
    private String calls()
    {
        String calls = nat.calls().stream().map(c -> c.replace("avector.google.AdmobHelper.native", ""))
            .collect(Collectors.joining(" "));
        nat.clear();
        return calls;
    }

    static boolean logged(String message)
    {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.equals(message));
    }

    /** Runs calls as if init had not been run yet. */
    static void beforeInit(Class<?> bridge, Runnable calls) throws Exception
    {
        Field handler = bridge.getDeclaredField("m_Handler");
        handler.setAccessible(true);
        Object saved = handler.get(null);
        handler.set(null, null);
        try
        {
            calls.run();
        }
        finally
        {
            handler.set(null, saved);
        }
    }

    @Test
    public void initStartsTheSdkAndTheInspectorOpens() throws Exception
    {
        // The SDK starts on a thread of its own; the inspector opens once it is up.
        for (int i = 0; i < 100 && !logged("AdInspectorClosed: null"); i++)
        {
            AdmobHelper.AdInspector();
            idle();
            Thread.sleep(20);
        }
        assertTrue(logged("AdInspectorClosed: null"));
    }

    @Test
    public void muteAndVolumeReachTheSdkOnlyAfterInit() throws Exception
    {
        AdmobHelper.setMute(false);
        AdmobHelper.setVolume(0.5f);
        assertTrue(logged("App volume: 0.5"));
        AdmobHelper.setMute(true);
        assertTrue(logged("App volume: 0.0"));
        ShadowLog.clear();
        beforeInit(AdmobHelper.class, () -> AdmobHelper.setVolume(0.25f));
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
    }

    @Test
    public void bannerShowsAtTheBottomAndCloses()
    {
        AdmobHelper.createBanner(ID, 3, 0b100100, 0, 0);
        idle();
        AdView banner = AdmobHelper.getBanner();
        assertSame(AxmolEngine.getLayout(), banner.getParent());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(Arrays.asList(0, 370, 320, 100), Arrays.asList(banner.getLeft(), banner.getTop(), banner.getWidth(), banner.getHeight()));
        assertEquals("BannerCallback(1, 0) BannerCallback(2, 0) BannerRawCallback(onAdLoaded) BannerCallback(3, 0) "
            + "BannerRawCallback(onAdImpression) BannerHeightCallback(100, 100, 100, 1) BannerBoundCallback(0, 0, 320, 100)", calls());

        AdmobHelper.closeBanner();
        idle();
        assertEquals("BannerCallback(5, 0)", calls());
        assertNull(banner.getParent());
        assertNull(AdmobHelper.getBanner());
    }

    @Test
    public void bannerSizesByTypeAndPlaceByPositionAndMargins()
    {
        // type, width, height (dp) of the ad size
        int[][] sizes = {{1, 320, 50}, {2, 468, 60}, {3, 320, 100}, {4, 728, 90}, {5, 300, 250}, {6, 160, 600},
            {7, 320, 50}, {9, 320, 50}, {0, 320, 50}};
        for (int[] size : sizes)
        {
            AdmobHelper.createBanner(ID, size[0], 0b100001, 0, 0);
            idle();
            AdView banner = AdmobHelper.getBanner();
            assertEquals(size[1] + "x" + size[2], banner.getAdSize().getWidth() + "x" + banner.getAdSize().getHeight());
            assertEquals(size[0] == 7 ? -1 : -2, banner.getLayoutParams().width);
        }
        // position, left and bottom margin given; gravity, left, top, right and bottom margin set
        int[][] places = {{0b10001, 0, 0, Gravity.TOP | Gravity.START, 0, 0, 0, 0},
            {0b1000010, -15, -25, Gravity.CENTER_VERTICAL | Gravity.END, 0, 25, 15, 0},
            {0b100, 10, 20, -1, 10, 0, 0, 20},
            {0, 10, 20, -1, 10, 470 - 20 - 50, 0, 0}};
        for (int[] place : places)
        {
            AdmobHelper.createBanner(ID, 1, place[0], place[1], place[2]);
            idle();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) AdmobHelper.getBanner().getLayoutParams();
            assertEquals(Arrays.asList(place[3], place[4], place[5], place[6], place[7]),
                Arrays.asList(params.gravity, params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
        }
    }

    @Test
    public void smartBannerTakesItsAdaptiveSizeAndReportsItsHeight()
    {
        RuntimeEnvironment.setQualifiers("w800dp-h400dp");
        Robolectric.buildActivity(AppActivity.class).setup();
        // Anchored (7) and inline (8) adaptive sizes: 800 dp / 6.4, held at 90 dp when anchored.
        // The layout caps the banner at a sixth of the 400 px surface.
        AdmobHelper.createSmartBanner(ID, "", 0, 7);
        idle();
        String calls = calls();
        assertTrue(calls, calls.endsWith("BannerHeightCallback(90, 66, 90, 1) BannerBoundCallback(0, 334, 800, 66)"));
        assertEquals(66, AdmobHelper.getBanner().getHeight());
        AdmobHelper.createSmartBanner(ID, "", 0, 8);
        idle();
        assertTrue(calls().endsWith("BannerHeightCallback(125, 66, 125, 1) BannerBoundCallback(0, 334, 800, 66)"));
    }

    @Test
    public void smartBannerPicksTheSubIdByStrategyAndFallsBackToTheMainId()
    {
        AdmobHelper.refreshReload(0, 10);
        // Strategy 0 uses the main ID, so the bad sub ID is never tried.
        AdmobHelper.createSmartBanner(ID, BAD, 0, 7);
        idle();
        assertTrue(calls().contains("BannerCallback(3, 0)"));
        // Strategy 1 keeps reloading the sub ID, at half the reload delay.
        AdmobHelper.createSmartBanner(ID, BAD, 1, 7);
        idle();
        assertEquals("BannerCallback(1, 0) BannerCallback(2, 0) BannerRawCallback(onAdFailedToLoad:1) BannerCallback(-1, 1)", calls());
        idleFor(5);
        assertEquals("BannerCallback(2, 0) BannerRawCallback(onAdFailedToLoad:1) BannerCallback(-1, 1)", calls());
        // Strategy 2 falls back to a new banner on the main ID.
        AdmobHelper.closeBanner();
        AdmobHelper.createSmartBanner(ID, BAD, 2, 7);
        idle();
        assertTrue(calls().endsWith("BannerCallback(-1, 1)"));
        idleFor(5);
        assertTrue(calls().startsWith("BannerCallback(1, 0) BannerCallback(2, 0) BannerRawCallback(onAdLoaded) BannerCallback(3, 0)"));
    }

    @Test
    public void bannerRefreshesAndAfterFailuresReloadsThenIsRebuilt()
    {
        AdmobHelper.refreshReload(30, 10);
        AdmobHelper.createBanner(ID, 1, 0b100100, 0, 0);
        idle();
        calls();
        idleFor(40);
        assertTrue(calls().startsWith("BannerCallback(2, 0) BannerRawCallback(onAdLoaded) BannerCallback(3, 0)"));

        AdmobHelper.closeBanner();
        AdmobHelper.createBanner(BAD, 1, 0b100100, 0, 0);
        idle();
        calls();
        String reload = "BannerCallback(2, 0) BannerRawCallback(onAdFailedToLoad:1) BannerCallback(-1, 1)";
        idleFor(10);
        assertEquals(reload, calls());
        idleFor(10);
        assertEquals(reload, calls());
        // From the third failure on, the banner is built anew (type 9).
        idleFor(10);
        assertEquals("BannerCallback(1, 0) " + reload, calls());
    }

    @Test
    public void bannerCallsAreRefusedBeforeInitWithoutIdOrWhilePending() throws Exception
    {
        AdmobHelper.createSmartBanner("", ID, 0, 7);
        AdmobHelper.createBanner(ID, 1, 0b100100, 0, 0);
        AdmobHelper.createBanner(ID, 1, 0b100100, 0, 0);
        AdmobHelper.createSmartBanner(ID, "", 0, 7);
        assertEquals("BannerCallback(-2, 4) BannerCallback(-2, 3) BannerCallback(-2, 3)", calls());
        beforeInit(AdmobHelper.class, () ->
        {
            AdmobHelper.createBanner(ID, 1, 0b100100, 0, 0);
            AdmobHelper.createSmartBanner(ID, "", 0, 7);
            AdmobHelper.closeBanner();
        });
        assertEquals("BannerCallback(-2, 1) BannerCallback(-2, 1) BannerCallback(-2, 5)", calls());
        // A surface under six banner heights (250 / 6 < 50 dp) has no room for one.
        idle();
        RuntimeEnvironment.setQualifiers("w320dp-h250dp");
        Robolectric.buildActivity(AppActivity.class).setup();
        AdmobHelper.createSmartBanner(ID, "", 0, 7);
        AdmobHelper.createBanner(ID, 1, 0b100100, 0, 0);
        assertTrue(calls().endsWith("BannerCallback(-2, 5) BannerCallback(-2, 4)"));
    }

    @Test
    public void pausingTheAppPausesTheBanner()
    {
        AdmobHelper.refreshReload(30, 0);
        AdmobHelper.createBanner(ID, 1, 0b100100, 0, 0);
        idle();
        controller.pause();
        calls();
        idleFor(40);
        assertEquals("the refresh is requested, its ad held back", "BannerCallback(2, 0)", calls());
        AdmobHelper.refreshReload(0, 0);
        controller.resume();
        idle();
        assertTrue(calls().startsWith("BannerRawCallback(onAdLoaded) BannerCallback(3, 0)"));
    }

    @Test
    public void interstitialLoadsShowsAndCloses()
    {
        AdmobHelper.prepareInterstitial(ID, "", "", 0);
        AdmobHelper.loadInterstitial(false, false);
        idle();
        assertTrue(AdmobHelper.isInterstitialReady(true));
        idle();
        assertEquals("InterstitialCallback(1, 0) InterstitialCallback(2, 0) InterstitialRawCallback(onAdLoaded) "
            + "InterstitialReadyCallback(true) InterstitialCallback(3, 0) InterstitialReadyCallback(true)", calls());
        AdmobHelper.showInterstitial();
        idle();
        assertEquals("InterstitialCallback(4, 0) InterstitialRawCallback(onAdOpened) InterstitialCallback(5, 0) "
            + "InterstitialRawCallback(onAdLeftApplication) InterstitialRawCallback(onAdImpression) "
            + "InterstitialRawCallback(onAdClosed) InterstitialCallback(6, 0)", calls());
        assertFalse(AdmobHelper.isInterstitialReady(false));
    }

    @Test
    public void interstitialSlotsFollowTheStrategyAndFallBack() throws Exception
    {
        // Strategy 1 loads slot 2; its failure falls back past the empty slot 1 to slot 0, whose
        // ad then shows by itself.
        AdmobHelper.prepareInterstitial(ID, "", BAD, 1);
        AdmobHelper.loadInterstitial(true, false);
        idle();
        assertTrue(calls().contains("InterstitialCallback(-1, 1) InterstitialRawCallback(onAdLoaded) "
            + "InterstitialReadyCallback(true) InterstitialCallback(3, 0) InterstitialCallback(4, 0)"));
        // Strategy 3 loads slots 0 and 2, and the higher slot shows first; a show about to
        // happen makes strategy 2 load slot 0 while slots 1 and 2 are empty.
        AdmobHelper.prepareInterstitial(ID, "", ID2, 3);
        AdmobHelper.loadInterstitial(false, false);
        idle();
        AdmobHelper.showInterstitial();
        idle();
        AdmobHelper.prepareInterstitial(ID, ID2, ID2, 2);
        AdmobHelper.loadInterstitial(false, true);
        idle();
        String calls = calls();
        assertTrue(calls, calls.contains("InterstitialCallback(3, 0) InterstitialRawCallback(onAdLoaded) InterstitialReadyCallback(true) "
            + "InterstitialCallback(3, 2) InterstitialCallback(4, 2)"));
        assertTrue(calls, calls.endsWith("InterstitialCallback(2, 2) InterstitialRawCallback(onAdLoaded) "
            + "InterstitialReadyCallback(true) InterstitialCallback(3, 0)"));
        // Showing with nothing loaded starts a load, refused here for want of an ID.
        AdmobHelper.showInterstitial();
        idle();
        calls();
        AdmobHelper.prepareInterstitial("", "", "", 0);
        AdmobHelper.showInterstitial();
        idle();
        assertEquals("InterstitialCallback(1, 0) InterstitialCallback(-2, 6) InterstitialCallback(2, 0) InterstitialCallback(-2, 3)", calls());
        beforeInit(AdmobHelper.class, () ->
        {
            AdmobHelper.prepareInterstitial(ID, "", "", 0);
            AdmobHelper.loadInterstitial(false, false);
            AdmobHelper.showInterstitial();
            AdmobHelper.isInterstitialReady(true);
        });
        assertEquals("InterstitialCallback(-2, 1) InterstitialCallback(-2, 2) InterstitialCallback(-2, 5) "
            + "InterstitialCallback(-2, 8) InterstitialReadyCallback(false)", calls());
    }

    @Test
    public void rewardIsEarnedFromAShownVideo()
    {
        AdmobHelper.prepareRewardVideo(ID, "", "", 0);
        AdmobHelper.loadRewardVideo(false);
        idle();
        AdmobHelper.isRewardVideoReady();
        idle();
        assertEquals("RewardCallback(1, 0) RewardCallback(2, 0) RewardRawCallback(onAdLoaded) RewardCallback(3, 0) "
            + "RewardReadyCallback(true) RewardCallback(3, 0) RewardReadyCallback(true)", calls());
        AdmobHelper.showRewardVideo();
        idle();
        assertEquals("RewardRawCallback(onAdShowedFullScreenContent) RewardCallback(4, 0) "
            + "RewardRawCallback(onRewarded:Reward:1:com.google.android.gms.ads.rewarded.RewardedAd) RewardCallback(6, 1) "
            + "RewardSuccessCallback(Reward, 1, com.google.android.gms.ads.rewarded.RewardedAd)", calls());
        idleFor(2);
        assertEquals("RewardRawCallback(onAdDismissedFullScreenContent) RewardCallback(5, 0)", calls());
        AdmobHelper.isRewardVideoReady();
        idle();
        assertEquals("RewardReadyCallback(false)", calls());
    }

    @Test
    public void rewardSlotsFallBackAndRefusals() throws Exception
    {
        // Strategy 2 loads slot 2; each failure falls back one slot.
        AdmobHelper.prepareRewardVideo(ID, BAD, BAD, 2);
        AdmobHelper.loadRewardVideo(false);
        idle();
        assertEquals("RewardCallback(1, 0) RewardCallback(2, 2) RewardCallback(2, 1) RewardRawCallback(onAdFailedToLoad) "
            + "RewardCallback(-1, 1) RewardCallback(2, 0) RewardRawCallback(onAdFailedToLoad) RewardCallback(-1, 1) "
            + "RewardRawCallback(onAdLoaded) RewardCallback(3, 0) RewardReadyCallback(true)", calls());
        AdmobHelper.releaseRewardVideo();
        idle();
        AdmobHelper.showRewardVideo();
        AdmobHelper.prepareRewardVideo("", "", "", 0);
        AdmobHelper.loadRewardVideo(false);
        idle();
        assertEquals("RewardCallback(7, 0) RewardCallback(-2, 7) RewardCallback(1, 0) RewardCallback(-2, 4) RewardCallback(-2, 4)", calls());
        beforeInit(AdmobHelper.class, () ->
        {
            AdmobHelper.prepareRewardVideo(ID, "", "", 0);
            AdmobHelper.releaseRewardVideo();
            AdmobHelper.loadRewardVideo(false);
            AdmobHelper.showRewardVideo();
        });
        assertEquals("RewardCallback(-2, 1) RewardCallback(-2, 2) RewardCallback(-2, 4) RewardCallback(-2, 6)", calls());
    }
}
