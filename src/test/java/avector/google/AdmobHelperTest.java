/*
 * Drives the AdmobHelper bridge as native code does and reads its native callbacks back through
 * the NativeCalls rule. calls() shortens those callbacks to tokens such as "(1, 0)" or
 * "Ready(true)" and then forgets them, so each assertion sees only what happened since the
 * previous read. Before every test, start builds an AppActivity and clears the bridge's banner,
 * reward video, ready interstitials and refresh timing. stopApps destroys every activity started,
 * including those a test starts with other screen sizes. idle and idleFor advance the main looper,
 * where the bridge's delayed reloads and refreshes run.
 */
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import avector.NativeCalls;
import avector.axmol.cpp.AppActivity;

import org.axmol.lib.AxmolEngine;
import org.junit.After;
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
    /**
     * ID and ID2 are the ad unit IDs that load; BAD is expected to fail and produce the (-1, 1)
     * callbacks.
     */
    public static final String ID = "ca-app-pub-3940256099942544/6300978111";
    public static final String ID2 = "ca-app-pub-3940256099942544/1033173712";
    public static final String BAD = "ca-app-pub-none";

    /**
     * Every controller started is kept here, so stopApps can destroy all of them and not only the
     * one held in controller.
     */
    private static final List<ActivityController<AppActivity>> STARTED = new ArrayList<>();
    @Rule
    public NativeCalls nat = new NativeCalls();
    private ActivityController<AppActivity> controller;

    public static ActivityController<AppActivity> startApp()
    {
        STARTED.add(Robolectric.buildActivity(AppActivity.class).setup());
        // setup has already created, started and resumed the activity; the newest controller is
        // returned.
        return STARTED.get(STARTED.size() - 1);
    }

    /** Closes the apps started, so that none still listens for broadcasts. */
    public static void stopApps()
    {
        STARTED.forEach(app -> app.pause().stop().destroy());
        STARTED.clear();
    }

    @After
    public void stop()
    {
        stopApps();
    }

    /** Starts the app and leaves the bridge with no banner, reward or interstitial from before. */
    @Before
    public void start()
    {
        controller = startApp();
        AdmobHelper.init();
        // Both the refresh and reload delays are zeroed here; tests that want timing set their
        // own.
        AdmobHelper.refreshReload(0, 0);
        AdmobHelper.closeBanner();
        AdmobHelper.releaseRewardVideo();
        idle();
        // Interstitials still loaded from an earlier test are shown one by one until none is
        // ready.
        while (AdmobHelper.isInterstitialReady(false))
        {
            AdmobHelper.showInterstitial();
            idle();
        }
        // The callbacks produced by this reset are dropped.
        nat.clear();
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(int seconds)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The native calls so far but the raw ones, then forgets them; nativeBannerCallback(1, 0)
     * reads (1, 0).
     */
    public static String calls(NativeCalls nat)
    {
        // Raw callbacks are left out, since tests check them with assertCalled. The regex removes
        // everything up to nativeBanner, nativeInterstitial or nativeReward, and the word Callback
        // anywhere. For example, avector.google.AdmobHelper.nativeBannerCallback(1, 0) becomes
        // "(1, 0)", and a name ending in ReadyCallback(true) becomes "Ready(true)".
        String calls = nat.calls().stream().filter(c -> !c.contains("RawCallback"))
            .map(c -> c.replaceAll(".*AdmobHelper\\.native(Banner|Interstitial|Reward)|Callback", ""))
            .collect(Collectors.joining(" "));
        nat.clear();
        return calls;
    }

    private String calls()
    {
        return calls(nat);
    }

    public static boolean logged(String message)
    {
        // Only a log message that equals the text exactly counts.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.equals(message));
    }

    /** Runs calls as if init had not been run yet. */
    public static void beforeInit(Class<?> bridge, Runnable calls) throws Exception
    {
        // While calls runs, m_Handler is null, which is how the bridge tells it has not been
        // initialised. The finally block restores the field even if a call throws, so later tests
        // keep a working bridge.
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
    public void initStartsTheSdkThenInspectorMuteAndVolumeWork() throws Exception
    {
        // init runs once per run of the tests: run it again here. It starts the SDK on a thread
        // of its own; the inspector opens once the SDK is up.
        beforeInit(AdmobHelper.class, AdmobHelper::init);
        // The inspector is retried up to 100 times, 20 ms apart (about two seconds), until its
        // close is logged.
        for (int i = 0; i < 100 && !logged("AdInspectorClosed: null"); i++)
        {
            AdmobHelper.AdInspector();
            idle();
            Thread.sleep(20);
        }
        assertTrue(logged("AdInspectorClosed: null"));
        AdmobHelper.setMute(false);
        AdmobHelper.setVolume(0.5f);
        // The bridge logs each volume it applies, and after setMute(true) it logs 0.0.
        assertTrue(logged("App volume: 0.5"));
        AdmobHelper.setMute(true);
        assertTrue(logged("App volume: 0.0"));
    }

    @Test
    public void everyCallIsRefusedOrIgnoredBeforeInit() throws Exception
    {
        beforeInit(AdmobHelper.class, () ->
        {
            AdmobHelper.setVolume(0.25f);
            AdmobHelper.createBanner(ID, 1, 0b100100, 0, 0);
            AdmobHelper.createSmartBanner(ID, "", 0, 7);
            AdmobHelper.closeBanner();
            AdmobHelper.prepareInterstitial(ID, "", "", 0);
            AdmobHelper.loadInterstitial(false, false);
            AdmobHelper.showInterstitial();
            AdmobHelper.isInterstitialReady(true);
            AdmobHelper.prepareRewardVideo(ID, "", "", 0);
            AdmobHelper.releaseRewardVideo();
            AdmobHelper.loadRewardVideo(false);
            AdmobHelper.showRewardVideo();
        });
        // Each of the twelve calls answers once, in order: the ready query with Ready(false) and
        // the others with a -2 status and a code of their own. Nothing is logged under the Ads
        // tag.
        assertEquals("(-2, 1) (-2, 1) (-2, 5) (-2, 1) (-2, 2) (-2, 5) (-2, 8) Ready(false) (-2, 1) (-2, 2) (-2, 4) (-2, 6)", calls());
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
    }

    @Test
    public void bannerShowsAtTheBottomAndCloses()
    {
        // Type 3 is the 320 by 100 dp size from the table below, and these position bits are
        // expected to give bottom, centre placement.
        AdmobHelper.createBanner(ID, 3, 0b100100, 0, 0);
        idle();
        AdView banner = AdmobHelper.getBanner();
        assertSame(AxmolEngine.getLayout(), banner.getParent());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // The banner's top at 370 means the layout is 470 px high: 470 - 100 = 370. The last place
        // case below uses the same 470.
        assertEquals(Arrays.asList(0, 370, 320, 100), Arrays.asList(banner.getLeft(), banner.getTop(), banner.getWidth(), banner.getHeight()));
        assertEquals("(1, 0) (2, 0) (3, 0) Height(100, 100, 100, 1) Bound(0, 0, 320, 100)", calls());
        AdmobHelper.closeBanner();
        idle();
        assertEquals("(5, 0)", calls());
        assertNull(banner.getParent());
    }

    @Test
    public void bannerSizesByTypeAndPlaceByPositionAndMargins()
    {
        // type, then width and height (dp) of its ad size
        int[][] sizes = {{1, 320, 50}, {2, 468, 60}, {3, 320, 100}, {4, 728, 90}, {5, 300, 250}, {6, 160, 600},
            {7, 320, 50}, {9, 320, 50}, {0, 320, 50}};
        // Type 7 is expected to fill the width (MATCH_PARENT, -1) and every other type to wrap its
        // content (-2). Types 9 and 0 fall back to 320 by 50.
        for (int[] size : sizes)
        {
            AdmobHelper.createBanner(ID, size[0], 0b100001, 0, 0);
            idle();
            AdView banner = AdmobHelper.getBanner();
            assertEquals(size[1] + "x" + size[2], banner.getAdSize().getWidth() + "x" + banner.getAdSize().getHeight());
            assertEquals(size[0] == 7 ? -1 : -2, banner.getLayoutParams().width);
        }
        // position, left and bottom margin given; then gravity, left, top, right and bottom margin
        int[][] places = {{0b10001, 0, 0, Gravity.TOP | Gravity.START, 0, 0, 0, 0},
            {0b1000010, -15, -25, Gravity.CENTER_VERTICAL | Gravity.END, 0, 25, 15, 0},
            {0b100, 10, 20, -1, 10, 0, 0, 20},
            {0, 10, 20, -1, 10, 470 - 20 - 50, 0, 0}};
        // A gravity of -1 means that no gravity is set. With position bits of 0, the bottom margin
        // given is turned into a top margin: 470 - 20 - 50 = 400 for a 50 dp banner. Negative
        // margins given with 0b1000010 come out as positive right and top margins.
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
    public void smartBannerTakesItsAdaptiveSize()
    {
        // The qualifiers apply to activities started after this call, so a new app is started on
        // the 800 by 400 screen.
        RuntimeEnvironment.setQualifiers("w800dp-h400dp");
        startApp();
        // Anchored (7) and inline (8): 800 dp / 6.4, held at 90 dp when anchored; the layout
        // caps the banner at a sixth of the 400 px surface.
        AdmobHelper.createSmartBanner(ID, "", 0, 7);
        idle();
        // 400 / 6 rounds down to 66, so the banner is 66 px high and its top is 400 - 66 = 334.
        assertTrue(calls().endsWith("Height(90, 66, 90, 1) Bound(0, 334, 800, 66)"));
        assertEquals(66, AdmobHelper.getBanner().getHeight());
        AdmobHelper.createSmartBanner(ID, "", 0, 8);
        idle();
        assertTrue(calls().endsWith("Height(125, 66, 125, 1) Bound(0, 334, 800, 66)"));
    }

    @Test
    public void smartBannerPicksTheSubIdByStrategyAndFallsBackToTheMainId()
    {
        // The reload delay is 10 s, so strategy 1 retries the sub ID after 5 s.
        AdmobHelper.refreshReload(0, 10);
        // Strategy 0 uses the main ID.
        AdmobHelper.createSmartBanner(ID, BAD, 0, 7);
        idle();
        assertTrue(calls().contains("(3, 0)"));
        // Strategy 1 reloads the sub ID, at half the delay.
        AdmobHelper.createSmartBanner(ID, BAD, 1, 7);
        idle();
        assertEquals("(1, 0) (2, 0) (-1, 1)", calls());
        idleFor(5);
        assertEquals("(2, 0) (-1, 1)", calls());
        // Strategy 2 falls back to a new banner on the main ID.
        AdmobHelper.closeBanner();
        AdmobHelper.createSmartBanner(ID, BAD, 2, 7);
        idle();
        assertTrue(calls().endsWith("(2, 0) (-1, 1)"));
        idleFor(5);
        // After 5 s, strategy 2's fallback builds a new banner on ID, which loads and reports (3,
        // 0).
        assertTrue(calls().startsWith("(1, 0) (2, 0) (3, 0)"));
    }

    @Test
    public void bannerRefreshesAndAfterFailuresReloadsThenIsRebuilt()
    {
        AdmobHelper.refreshReload(30, 10);
        AdmobHelper.createBanner(ID, 1, 0b100100, 0, 0);
        idle();
        calls();
        // With a 30 s refresh, 40 s of looper time brings one refresh that requests and loads
        // again.
        idleFor(40);
        assertTrue(calls().startsWith("(2, 0) (3, 0)"));

        AdmobHelper.closeBanner();
        AdmobHelper.createBanner(BAD, 1, 0b100100, 0, 0);
        idle();
        calls();
        // Each failure of BAD is retried after the 10 s reload delay: the first two retries reuse
        // the banner and report (2, 0) only, while the third rebuilds it and starts with (1, 0).
        idleFor(10);
        assertEquals("(2, 0) (-1, 1)", calls());
        idleFor(10);
        assertEquals("(2, 0) (-1, 1)", calls());
        // From the third failure on, the banner is built anew.
        idleFor(10);
        assertEquals("(1, 0) (2, 0) (-1, 1)", calls());
    }

    @Test
    public void bannerIsRefusedWithoutIdWhilePendingOrWithoutRoom()
    {
        AdmobHelper.createSmartBanner("", ID, 0, 7);
        AdmobHelper.createBanner(ID, 1, 0b100100, 0, 0);
        AdmobHelper.createBanner(ID, 1, 0b100100, 0, 0);
        AdmobHelper.createSmartBanner(ID, "", 0, 7);
        // The first createBanner is accepted, but its callbacks arrive only at the idle, so the
        // string holds only refusals: (-2, 4) for the empty main ID, then (-2, 3) twice while that
        // banner is pending.
        assertEquals("(-2, 4) (-2, 3) (-2, 3)", calls());
        // 250 / 6 < 50 dp, the banner height
        idle();
        RuntimeEnvironment.setQualifiers("w320dp-h250dp");
        startApp();
        AdmobHelper.createSmartBanner(ID, "", 0, 7);
        AdmobHelper.createBanner(ID, 1, 0b100100, 0, 0);
        // Without room, the smart banner answers (-2, 5) and the fixed banner (-2, 4).
        assertTrue(calls().endsWith("(-2, 5) (-2, 4)"));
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
        // While the app is paused, the 30 s refresh still requests (2, 0), but no loaded callback
        // follows. On resume, with the delays zeroed, the held ad is reported as (3, 0).
        assertEquals("the refresh is requested, its ad held back", "(2, 0)", calls());
        AdmobHelper.refreshReload(0, 0);
        controller.resume();
        idle();
        assertTrue(calls().startsWith("(3, 0)"));
    }

    @Test
    public void interstitialLoadsShowsAndCloses()
    {
        AdmobHelper.prepareInterstitial(ID, "", "", 0);
        AdmobHelper.loadInterstitial(false, false);
        idle();
        assertTrue(AdmobHelper.isInterstitialReady(true));
        idle();
        assertEquals("(1, 0) (2, 0) Ready(true) (3, 0) Ready(true)", calls());
        AdmobHelper.showInterstitial();
        idle();
        // Showing reports three callbacks, after which no interstitial is ready.
        assertEquals("(4, 0) (5, 0) (6, 0)", calls());
        assertFalse(AdmobHelper.isInterstitialReady(false));
    }

    @Test
    public void interstitialSlotsFollowTheStrategyAndFallBack()
    {
        // Strategy 1 loads slot 2, then past the empty slot 1 to slot 0, and shows it.
        AdmobHelper.prepareInterstitial(ID, "", BAD, 1);
        AdmobHelper.loadInterstitial(true, false);
        idle();
        assertTrue(calls().contains("(-1, 1) Ready(true) (3, 0) (4, 0)"));
        // Strategy 3 loads slots 0 and 2, 2 shows first; to show, 2 loads slot 0 (1 and 2 empty).
        AdmobHelper.prepareInterstitial(ID, "", ID2, 3);
        AdmobHelper.loadInterstitial(false, false);
        idle();
        AdmobHelper.showInterstitial();
        idle();
        AdmobHelper.prepareInterstitial(ID, ID2, ID2, 2);
        AdmobHelper.loadInterstitial(false, true);
        idle();
        String calls = calls();
        assertTrue(calls.contains("(3, 0) Ready(true) (3, 2) (4, 2)"));
        assertTrue(calls.endsWith("(2, 2) Ready(true) (3, 0)"));
        // Showing nothing starts a load, refused for want of an ID.
        AdmobHelper.showInterstitial();
        idle();
        calls();
        AdmobHelper.prepareInterstitial("", "", "", 0);
        AdmobHelper.showInterstitial();
        idle();
        assertEquals("(1, 0) (-2, 6) (2, 0) (-2, 3)", calls());
    }

    @Test
    public void rewardIsEarnedFromAShownVideo()
    {
        AdmobHelper.prepareRewardVideo(ID, "", "", 0);
        AdmobHelper.loadRewardVideo(false);
        idle();
        AdmobHelper.isRewardVideoReady();
        idle();
        // Ready(true) appears twice: once after the load and once in answer to isRewardVideoReady.
        assertEquals("(1, 0) (2, 0) (3, 0) Ready(true) (3, 0) Ready(true)", calls());
        AdmobHelper.showRewardVideo();
        idle();
        String adapter = "com.google.android.gms.ads.rewarded.RewardedAd";
        // The raw callback joins the reward type, amount and adapter class with colons; calls()
        // drops it, so it is checked here on its own.
        nat.assertCalled("avector.google.AdmobHelper.nativeRewardRawCallback(onRewarded:Reward:1:" + adapter + ")");
        assertEquals("(4, 0) (6, 1) Success(Reward, 1, " + adapter + ")", calls());
        // The close callback (5, 0) arrives only after two more seconds of looper time.
        idleFor(2);
        assertEquals("(5, 0)", calls());
        AdmobHelper.isRewardVideoReady();
        idle();
        assertEquals("Ready(false)", calls());
    }

    @Test
    public void rewardSlotsFallBackAndRefusals()
    {
        // Strategy 2 loads slot 2; each failure falls back one slot.
        AdmobHelper.prepareRewardVideo(ID, BAD, BAD, 2);
        AdmobHelper.loadRewardVideo(false);
        idle();
        // Slots 2 and 1 both hold BAD, so the load falls back twice before slot 0 loads and
        // reports ready.
        assertEquals("(1, 0) (2, 2) (2, 1) (-1, 1) (2, 0) (-1, 1) (3, 0) Ready(true)", calls());
        AdmobHelper.releaseRewardVideo();
        idle();
        AdmobHelper.showRewardVideo();
        AdmobHelper.prepareRewardVideo("", "", "", 0);
        AdmobHelper.loadRewardVideo(false);
        idle();
        // The release, then a show with nothing loaded, then a prepare and a load with empty IDs
        // give these five callbacks in order.
        assertEquals("(7, 0) (-2, 7) (1, 0) (-2, 4) (-2, 4)", calls());
    }
}
