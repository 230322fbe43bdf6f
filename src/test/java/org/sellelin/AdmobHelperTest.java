/*
 * Runs AdmobHelper in the org.sellelin package through the same helpers as
 * avector.google.AdmobHelperTest: app start and stop, looper idling, the log check and the compact
 * call formatter. Each test begins with an initialised bridge that holds no banner, no refresh, no
 * interstitial and no reward. Expectations compare the formatted native calls since the last read,
 * so calls() both reports and consumes them.
 */
package org.sellelin;

import static avector.google.AdmobHelperTest.BAD;
import static avector.google.AdmobHelperTest.ID;
import static avector.google.AdmobHelperTest.beforeInit;
import static avector.google.AdmobHelperTest.idle;
import static avector.google.AdmobHelperTest.idleFor;
import static avector.google.AdmobHelperTest.logged;
import static avector.google.AdmobHelperTest.startApp;
import static avector.google.AdmobHelperTest.stopApps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import avector.NativeCalls;

import org.axmol.lib.AxmolEngine;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older bridge, run the same way; calls() reads as in avector.google.AdmobHelperTest. */
@RunWith(RobolectricTestRunner.class)
public class AdmobHelperTest
{
    @Rule
    public NativeCalls nat = new NativeCalls();

    /** Starts the app and leaves the bridge with no banner, refresh, interstitial or reward. */
    @Before
    public void start()
    {
        // The cleanup calls below may emit callbacks of their own; idle() runs them and
        // nat.clear() drops them, so tests start from an empty record.
        startApp();
        AdmobHelper.init();
        AdmobHelper.closeBanner();
        AdmobHelper.refreshBanner(-1);
        AdmobHelper.prepareInterstitial(ID);
        AdmobHelper.showInterstitial();
        AdmobHelper.releaseRewardVideo();
        idle();
        nat.clear();
    }

    @After
    public void stop()
    {
        stopApps();
    }

    private String calls()
    {
        // Reading the calls also empties the record, which is why a bare calls() is used below to
        // discard earlier events.
        return avector.google.AdmobHelperTest.calls(nat);
    }

    private static View banner()
    {
        // The banner is taken to be the view added last to the engine layout.
        return AxmolEngine.getLayout().getChildAt(AxmolEngine.getLayout().getChildCount() - 1);
    }

    @Test
    public void bannerShowsWithItsSizeAndCloses()
    {
        AdmobHelper.createBanner(ID, 3, 0b100100, 0, 0);
        idle();
        assertTrue(AdmobHelper.isBannerShowed());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity);
        // Anchored at the bottom of the 470-high layout, a 100-high banner starts at 470 − 100 =
        // 370.
        assertEquals(370, banner().getTop());
        assertEquals("(1, 0) (2, 0) (3, 0) Bound(0, 0, 320, 100)", calls());
        // Sizes 3 and 7 give 320×100 and 320×50; size 0 answers "0,0".
        assertEquals("320,100 320,50 0,0", AdmobHelper.getBannerSize(3) + " " + AdmobHelper.getBannerSize(7) + " " + AdmobHelper.getBannerSize(0));
        // A new banner first takes the old one down.
        AdmobHelper.createBanner(ID, 7, 0b10001, 0, 0);
        idle();
        // The new banner sits at the top, and its bound's y counts from the bottom: 470 − 50 =
        // 420.
        assertEquals("(5, 0) (0, 0) (1, 0) (2, 0) (3, 0) Bound(0, 420, 320, 50)", calls());
        // The layout width of -1 is MATCH_PARENT, so this banner spans the layout.
        assertEquals(-1, banner().getLayoutParams().width);
        AdmobHelper.closeBanner();
        idle();
        assertEquals("(5, 0)", calls());
        assertFalse(AdmobHelper.isBannerShowed());
    }

    @Test
    public void bannerRefreshesNowOrEveryFewSeconds()
    {
        AdmobHelper.createBanner(ID, 1, 0b100100, 0, 0);
        idle();
        calls();
        AdmobHelper.refreshBanner(0);
        idle();
        // refreshBanner(0) reloads at once, with no wait.
        assertTrue(calls().startsWith("(2, 0) (3, 0)"));
        // After 30 s at least, then again until cancelled.
        AdmobHelper.refreshBanner(10);
        idleFor(29);
        // A refresh of 10 s still waits at least 30 s, so nothing arrives after 29 s.
        assertEquals("", calls());
        idleFor(31);
        assertTrue(calls().startsWith("(2, 0) (3, 0) Bound(0, 0, 320, 50) (2, 0) (3, 0)"));
        AdmobHelper.refreshBanner(-1);
        // After refreshBanner(-1), a full minute passes with no reloads.
        idleFor(60);
        assertEquals("", calls());
    }

    @Test
    public void bannerFailuresAndRefusals()
    {
        AdmobHelper.refreshBanner(0);
        AdmobHelper.createBanner(BAD, 1, 0b100100, 0, 0);
        AdmobHelper.createBanner(ID, 1, 0b100100, 0, 0);
        idle();
        // refreshBanner(0) with no banner and the BAD id are both refused before anything is
        // loaded; only the third call loads, and that load ends in the (-1, 1) report.
        assertEquals("(-2, 3) (-2, 7) (1, 0) (2, 0) (-1, 1)", calls());
    }

    @Test
    public void interstitialLoadsShowsAndFails()
    {
        AdmobHelper.prepareInterstitial(ID);
        AdmobHelper.loadInterstitial(false);
        AdmobHelper.isInterstitialReady();
        idle();
        AdmobHelper.isInterstitialReady();
        AdmobHelper.showInterstitial();
        idle();
        // Readiness is false before idle() lets the load finish, and true after it.
        assertEquals("(1, 0) (2, 0) Ready(false) Ready(true) (3, 0) Ready(true) (4, 0) (5, 0) (6, 0)", calls());
        // Loaded to show at once; a failure reports the code of its cause, none here.
        AdmobHelper.loadInterstitial(true);
        idle();
        assertTrue(calls().contains("(3, 0) (4, 0)"));
        AdmobHelper.prepareInterstitial(BAD);
        AdmobHelper.loadInterstitial(false);
        AdmobHelper.showInterstitial();
        idle();
        AdmobHelper.prepareInterstitial("");
        AdmobHelper.loadInterstitial(false);
        AdmobHelper.isInterstitialReady();
        idle();
        // prepareInterstitial("") is answered with (1, 0) and then refuses the later load, and the
        // readiness query reports false.
        assertEquals("(1, 0) (2, 0) (-2, 6) (-1, 0) (1, 0) (-2, 3) (-2, 9) Ready(false)", calls());
    }

    @Test
    public void rewardIsEarnedAndReleasedThenLoadsAgain()
    {
        String loaded = "(1, 0) (2, 0) (3, 0) Ready(true)";
        AdmobHelper.prepareRewardVideo(ID);
        AdmobHelper.loadRewardVideo();
        idle();
        AdmobHelper.isRewardVideoReady();
        AdmobHelper.showRewardVideo();
        idle();
        String adapter = "com.google.android.gms.ads.rewarded.RewardedAd";
        // The raw callback carries the reward type, its amount and the ad class name.
        nat.assertCalled("org.sellelin.AdmobHelper.nativeRewardRawCallback(onRewarded:Reward:1:" + adapter + ")");
        assertEquals(loaded + " Ready(true) (4, 0) (6, 0) Success(Reward, 1, " + adapter + ") (5, 0)", calls());
        // A loaded ad released, then nothing until prepared again.
        AdmobHelper.loadRewardVideo();
        idle();
        AdmobHelper.releaseRewardVideo();
        idle();
        calls();
        AdmobHelper.loadRewardVideo();
        AdmobHelper.showRewardVideo();
        AdmobHelper.isRewardVideoReady();
        // After release, load, show and the readiness query are each refused until
        // prepareRewardVideo() is called again.
        assertEquals("(-2, 4) (-2, 6) (-2, 9)", calls());
        AdmobHelper.prepareRewardVideo(ID);
        AdmobHelper.loadRewardVideo();
        idle();
        assertEquals(loaded, calls());
    }

    @Test
    public void rewardFails()
    {
        AdmobHelper.prepareRewardVideo(BAD);
        AdmobHelper.loadRewardVideo();
        AdmobHelper.showRewardVideo();
        idle();
        // With BAD, the show is refused because no ad is ready, and the load then reports its
        // failure.
        assertEquals("(1, 0) (2, 0) (-2, 7) (-1, 1)", calls());
    }

    @Test
    public void everyCallButMuteAndVolumeIsRefusedBeforeInit() throws Exception
    {
        // beforeInit runs the block against AdmobHelper in its not-yet-initialised state.
        beforeInit(AdmobHelper.class, () ->
        {
            AdmobHelper.setMute(true);
            AdmobHelper.setVolume(0.5f);
            AdmobHelper.createBanner(ID, 1, 0b100100, 0, 0);
            AdmobHelper.closeBanner();
            AdmobHelper.refreshBanner(0);
            assertFalse(AdmobHelper.isBannerShowed());
            AdmobHelper.prepareInterstitial(ID);
            AdmobHelper.loadInterstitial(false);
            AdmobHelper.showInterstitial();
            AdmobHelper.isInterstitialReady();
            AdmobHelper.prepareRewardVideo(ID);
            AdmobHelper.releaseRewardVideo();
        });
        // setMute and setVolume add no entries, so the eleven refusals match the other calls in
        // order.
        assertEquals("(-2, 1) (-2, 5) (-2, 6) (-2, 9) (-2, 1) (-2, 2) (-2, 5) (-2, 8) Ready(false) (-2, 1) (-2, 2)", calls());
        // Muting logs a volume of 0.0 but keeps 0.5; unmuting restores it.
        assertTrue(logged("App volume: 0.0"));
        AdmobHelper.setMute(false);
        assertTrue(logged("App volume: 0.5"));
    }
}
