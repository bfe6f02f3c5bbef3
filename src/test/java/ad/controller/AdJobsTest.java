/*
 * Robolectric tests that drive the ad controller through a running game screen and a local
 * ReportServer. They check dialogs, on-screen texts, HTMonitor counters and the reports the server
 * receives. Every test begins in startGame, which resets the controller and monitor, stores the
 * consent and unzip flags, and runs the main activity past the splash. The game screen is then
 * built from the intent the main activity started. Robolectric's main looper stays paused, so the
 * helpers idle it or move its clock by hand. waitFor also sleeps in real time, for work such as
 * report requests that runs on other threads and posts back.
 */
package ad.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ad.banner.InterstitialAdController;
import com.heytap.msp.mobad.api.ad.StandIn;
import com.ht.adsdk.HTMainActivity;
import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.config.HTMonitor;
import com.ht.adsdk.ya.Ads;
import com.ht.adsdk.ya.GameActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.content.ClipboardManager;
import android.os.Process;

import com.ht.adsdk.core.config.AppConfig;

import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import app.ad.config.PrefsUtils;
import app.ad.dialog.PrivacyDialog;
import app.ad.dialog.ServiceDialog;
import app.ads.toast.ToastHelper;
import report.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    /**
     * The same instance Ads.getControl returns, as the first test asserts. Its fields carry over
     * between tests unless startGame resets them.
     */
    private final AdController ads = AdController.getInstance();
    private ReportServer server;
    private ActivityController<GameActivity> game;

    /**
     * Runs every main-looper task due now, without moving the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the paused clock forward by ms and runs each task that falls due, such as ticks and
     * delayed follow-ups.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls up to 2000 times, 10 ms apart, so about 20 seconds. It idles the looper on each pass
     * so callbacks posted from other threads can run, then fails the test if the condition still
     * does not hold.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The app started with consent given, past the splash, into the game's screen. */
    @Before
    public void startGame() throws Exception {
        // One process per test: the controller and its counters start afresh.
        HTMonitor.showingAdCount.set(0);
        // No trigger is pending and no ad counted as showing, so each test's counts start from
        // zero.
        HTMonitor.currentTrigger = 0;
        // The banner rotation is emptied and marked as showing nothing, so the first tick starts
        // it from its beginning.
        ads.bannerQueue.clear();
        ads.bannerIndex = 0;
        ads.firstRequest = true;
        ads.currentBanner = AdController.BannerType.NONE;
        // Toasts stay on, because several tests read the latest toast's text.
        ToastHelper.enabled = true;
        server = new ReportServer(0);
        Context context = RuntimeEnvironment.getApplication();
        // Both flags are stored before the main activity is built, so its setup already finds
        // them.
        PrefsUtils.putBoolean(context, "KEY_PRIVACY", true);
        PrefsUtils.putBoolean(context, "KEY_UNZIP_DATA", true);
        HTMainActivity main = Robolectric.buildActivity(HTMainActivity.class).setup().get();
        idle();
        // Set before the game screen opens, so every report from the game goes to this test's
        // server.
        AdConfig.reportUrl = server.url();
        // Moves the clock past the splash play time so the main activity starts its next screen.
        idleFor(StandIn.PLAY_MS);
        // The game screen is built from the exact intent the main activity started.
        game = Robolectric.buildActivity(GameActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // A few short real sleeps with idling let background work post back before the test body
        // runs.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(5);
            idle();
        }
    }

    @After
    public void stopServer() {
        // Each test has its own server, stopped here so the next one starts clean.
        server.stop();
    }

    /**
     * Only the latest dialog is checked, and a dismissed one counts as none.
     */
    private Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * A depth-first search that returns the first TextView whose text equals the string exactly,
     * or null.
     */
    private static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View decorText(String text) {
        return findText(game.get().getWindow().getDecorView(), text);
    }

    @Test
    public void theProcessHandsTheControllerToTheGameAndTicks() {
        assertSame(ads, Ads.getControl());
        int ticks = HTMonitor.refreshTicks;
        // One TICK_MS advance must run exactly one tick, so refreshTicks grows by one.
        idleFor(AdController.TICK_MS);
        assertEquals(ticks + 1, HTMonitor.refreshTicks);
    }

    @Test
    public void theGameScreenGetsItsOwnAdsWhichGoWithIt() {
        assertTrue(AdController.gameCenterInitialized);
        // The kefu tag marks one of the floating menu's buttons, which the floating-menu test
        // clicks.
        assertNotNull(game.get().getWindow().getDecorView().findViewWithTag("kefu"));
        // Trigger 7 is the one the reward tests use; its dialog shows the text checked next.
        ads.onTrigger(7);
        idle();
        assertNotNull(findText(shownDialog().getWindow().getDecorView(), "激励视频"));
        // Tearing the screen down must take its dialog with it.
        game.pause().stop().destroy();
        assertNull(shownDialog());
    }

    @Test
    public void theInsertIsFollowedByTheNativeExpressAfterItCloses() {
        ads.onTrigger(19);
        idle();
        Dialog insert = shownDialog();
        // The label the insert shows; the counter now counts this one ad.
        assertNotNull(findText(insert.getWindow().getDecorView(), "广告 插屏"));
        assertEquals(1, HTMonitor.showingAdCount.get());
        // The counter must drop at once on the click, before any idle.
        findText(insert.getWindow().getDecorView(), "关闭").performClick();
        assertEquals(0, HTMonitor.showingAdCount.get());
        // The native express follows the closed insert, but only once DELAY_MS has passed.
        idleFor(AdController.DELAY_MS);
        assertNotNull(decorText("广告 模板信息流"));
    }

    @Test
    public void aWaitingNativeExpressHiddenByTheHostIsLoadedAnewForItsFollowUp() {
        ads.onTrigger(19);
        idle();
        // The host hides the waiting native express before the insert closes; the follow-up must
        // load it again instead of showing nothing.
        ads.nativeExpressAd.onAdHidden();
        close(shownDialog());
        idleFor(AdController.DELAY_MS);
        assertNotNull(decorText("广告 模板信息流"));
        // Only the express is on screen, so the count is exactly one.
        assertEquals(1, HTMonitor.showingAdCount.get());
    }

    @Test
    public void theRewardVideoRewardsTellsTheGameAndPreloadsTheNext() throws Exception {
        // Passed back to the game on reward; the AdsListener log line must carry it.
        Ads.rewardArgs = "coins";
        // Cleared so that log entry 0 comes from this test.
        ShadowLog.clear();
        ads.onTrigger(7);
        idle();
        Dialog video = shownDialog();
        // The video plays to its end before the close, so the reward is earned.
        idleFor(StandIn.PLAY_MS);
        findText(video.getWindow().getDecorView(), "关闭").performClick();
        idle();
        assertTrue(ShadowLog.getLogsForTag("AdsListener").get(0).msg.contains("complete coins"));
        // The show report is sent off the main thread, so the test waits for the server to record
        // it.
        waitFor(() -> server.reports("/ad/show").stream().anyMatch(show -> "REWARD_VIDEO".equals(show.optString("type"))));
        ads.onTrigger(7);
        // Checked without idling, so a dialog here means the next video was already preloaded.
        assertNotNull(shownDialog());
    }

    /** A new game screen, started after the settings changed. */
    private GameActivity reopenGameWith(String key, Object value) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The shipped settings are read again for each call, so only the one key set below differs
        // from them.
        JSONObject json = new JSONObject(new String(context.getAssets().open(AppConfig.SETTINGS_FILE).readAllBytes(), StandardCharsets.UTF_8));
        // AppConfig is left untouched; only AdConfig takes the changed settings.
        AdConfig.load(json.put(key, value));
        // Set again after the reload so reports still reach this test's server.
        AdConfig.reportUrl = server.url();
        // Replaces the game field, so later steps and teardown act on the new screen; it is built
        // without an intent.
        game = Robolectric.buildActivity(GameActivity.class).setup();
        idle();
        return game.get();
    }

    private void close(Dialog dialog) {
        findText(dialog.getWindow().getDecorView(), "关闭").performClick();
        idle();
    }

    @Test
    public void aFullVideoWithNoFillFallsBackToTheInsertAndEveryThirdFailureToTheNativeExpress() throws Exception {
        reopenGameWith("fullVideoId", "unfilled");
        // Starts the failure count at zero so the third failure lands on the third trigger.
        ads.rewardFailCount = 0;
        ads.onTrigger(1);
        idle();
        // With the full video unfilled, the insert label shows instead.
        assertNotNull(findText(shownDialog().getWindow().getDecorView(), "广告 插屏"));
        waitFor(() -> server.reports("/ad/fail").size() == 1);
        // The failure is reported with the type of the ad that failed, not the one that replaced
        // it.
        assertEquals("FULL_VIDEO", server.reports("/ad/fail").get(0).getString("type"));
        close(shownDialog());

        ads.onTrigger(1);
        idle();
        close(shownDialog());
        ads.onTrigger(1);
        idle();
        // The third failure shows the native express instead of the insert.
        assertNotNull(decorText("广告 模板信息流"));
    }

    @Test
    public void aRewardVideoWithNoFillFallsBackToTheFullVideo() throws Exception {
        reopenGameWith("rewardVideoId", "unfilled");
        ads.rewardFailCount = 0;
        ads.onTrigger(7);
        idle();
        assertNotNull(findText(shownDialog().getWindow().getDecorView(), "广告 插屏"));
        // The toast text includes the no-fill code from the unfilled unit.
        assertEquals("激励视频广告加载失败(" + StandIn.CODE_NO_FILL + ")", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reviewModeShowsOneRandomAdOnlyForItsScenesAndNoFollowUp() throws Exception {
        // A static flag, set back in finally so later tests run with it off.
        AdConfig.reviewing = true;
        try {
            // Scene 5 must show nothing while the flag is set.
            Ads.triggerScene("5");
            idle();
            assertNull(shownDialog());
            assertNull(decorText("广告 模板信息流"));
            Ads.triggerScene("4");
            idle();
            // Scene 4 shows one of the two ads, chosen at random, so either is accepted and both
            // are handled below.
            assertTrue(shownDialog() != null || decorText("广告 模板信息流") != null);
            // No follow-up is queued for it.
            assertEquals(0, HTMonitor.currentTrigger);
            if (shownDialog() != null) {
                close(shownDialog());
            } else {
                decorText("广告 模板信息流").performClick();
            }
            idleFor(AdController.DELAY_MS);
            // After DELAY_MS nothing new appears, so the dismissed ad brought no follow-up.
            assertNull(shownDialog());
            assertNull(decorText("广告 模板信息流"));
        } finally {
            AdConfig.reviewing = false;
        }
    }

    @Test
    public void aClickOnTheFullVideoIsReportedAndItsCloseCountsItOffOnce() throws Exception {
        ads.onTrigger(1);
        idle();
        Dialog video = shownDialog();
        findText(video.getWindow().getDecorView(), "广告 插屏").performClick();
        // The click reports but leaves the same dialog up and still counted.
        assertSame(video, shownDialog());
        assertEquals(1, HTMonitor.showingAdCount.get());
        waitFor(() -> server.reports("/ad/click").size() == 1);
        // The click report names the full video, though it shows the insert label.
        assertEquals("FULL_VIDEO", server.reports("/ad/click").get(0).getString("type"));
        close(video);
        assertNull(shownDialog());
        // Closing counts it off once, so the count returns to zero and not below.
        assertEquals(0, HTMonitor.showingAdCount.get());
    }

    @Test
    public void theNativeExpressShowsOnceAndHidesWhenClicked() {
        ads.onTrigger(6);
        idle();
        View express = decorText("广告 模板信息流");
        assertNotNull(express);
        ads.onTrigger(6);
        idle();
        // The second trigger adds nothing while the express is already shown.
        assertEquals(1, HTMonitor.showingAdCount.get());
        express.performClick();
        assertNull(decorText("广告 模板信息流"));
        // A click both removes the express and counts it off.
        assertEquals(0, HTMonitor.showingAdCount.get());
    }

    @Test
    public void theBannersTakeTurnsEachHidingThePrevious() {
        // No banner has loaded before the first tick.
        assertFalse(ads.expressBanner.hasAd());
        idleFor(AdController.TICK_MS);
        assertEquals(AdController.BannerType.ExpressBanner, ads.currentBanner);
        assertTrue(ads.expressBanner.hasAd());
        assertNotNull(decorText("广告 模板信息流"));

        // The intervals are in seconds, hence the factor of 1000 for the clock.
        idleFor(AdConfig.config.getExpressBannerInterval() * 1000L);
        assertEquals(AdController.BannerType.NativeBanner1, ads.currentBanner);
        assertNull(decorText("广告 模板信息流"));
        // The native banner shows its title and makes its compliance row visible.
        assertNotNull(decorText("广告标题"));
        View compliance = game.get().findViewById(com.ht.adsdk.core.R.id.item_compliance_info);
        assertEquals(View.VISIBLE, compliance.getVisibility());

        idleFor(AdConfig.config.getNativeBanner1Interval() * 1000L);
        // Both native banner intervals pass before the plain Banner takes its turn.
        idleFor(AdConfig.config.getNativeBanner2Interval() * 1000L);
        assertEquals(AdController.BannerType.Banner, ads.currentBanner);
        assertNotNull(decorText("广告 Banner"));
    }

    /** Banners shown on a screen; a native banner counts only when it shows its ad. */
    private static int shownBanners(View root) {
        if (root.getId() == com.ht.adsdk.core.R.id.com_ht_adsdk_native_banner_container) {
            View title = findText(root, "广告标题");
            return title != null && title.isShown() ? 1 : 0;
        }
        // Anywhere else, a shown TextView with the express or Banner label counts as one.
        int count = root instanceof TextView && root.isShown()
                && ("广告 模板信息流".contentEquals(((TextView) root).getText()) || "广告 Banner".contentEquals(((TextView) root).getText())) ? 1 : 0;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                count += shownBanners(((ViewGroup) root).getChildAt(i));
            }
        }
        return count;
    }

    @Test
    public void afterTripsAwayTheGameShowsOneFilledBannerAtATimeAndTheSplashNone() {
        idleFor(AdController.TICK_MS);
        // Moves the rotation on to NativeBanner1 before the trips begin.
        idleFor(AdConfig.config.getExpressBannerInterval() * 1000L);
        assertEquals(AdController.BannerType.NativeBanner1, ads.currentBanner);
        for (int trip = 0; trip < 3; trip++) {
            // Home, then back: the game comes to the front and the splash opens over it.
            game.pause().stop().start().resume().pause();
            // The splash is built from the intent started when the game came back to the front.
            ActivityController<com.ht.adsdk.HTSplashActivity> splash = Robolectric.buildActivity(com.ht.adsdk.HTSplashActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
            game.stop();
            // Thirty seconds pass with the game stopped behind the splash, which must show no
            // banner.
            idleFor(30_000);
            assertEquals(0, shownBanners(splash.get().getWindow().getDecorView()));
            splash.pause();
            // The game resumes before the splash is stopped and destroyed.
            game.restart().start().resume();
            splash.stop().destroy();
            idle();
            // Exactly one banner right away and still one after 30 s, so the trips never stack
            // banners.
            assertEquals(1, shownBanners(game.get().getWindow().getDecorView()));
            idleFor(30_000);
            assertEquals(1, shownBanners(game.get().getWindow().getDecorView()));
        }
    }

    @Test
    public void aFollowUpDueAfterItsScreenClosedShowsNothing() {
        ads.onTrigger(2);
        idle();
        // Closing the insert queues its follow-up.
        close(shownDialog());
        // The screen is destroyed before the follow-up is due, so at DELAY_MS nothing may show.
        game.pause().stop().destroy();
        idleFor(AdController.DELAY_MS);
        assertNull(shownDialog());
    }

    @Test
    public void aRewardWithNothingPreloadedShowsTheTipThenLoadsAndShows() throws Exception {
        // Cleared for this test, which needs a reward with nothing preloaded; finally turns it
        // back on.
        AppConfig.adEnabled = false;
        try {
            // The same reward id is loaded again, so only a new game screen and settings load
            // differ.
            reopenGameWith("rewardVideoId", AdConfig.config.getRewardVideoId());
            ads.onTrigger(7);
            // Read before any idle: the tip must show the moment the trigger fires.
            assertEquals("广告加载中，请稍后", ShadowToast.getTextOfLatestToast());
            idle();
            assertNotNull(findText(shownDialog().getWindow().getDecorView(), "激励视频"));
        } finally {
            AppConfig.adEnabled = true;
        }
    }

    @Test
    public void turningAdsOffHidesTheBannerAndOnBringsItBack() {
        idleFor(AdController.TICK_MS);
        assertNotNull(decorText("广告 模板信息流"));
        // Turning ads off removes the banner at the next idle.
        ads.setEnabled(false);
        idle();
        assertNull(decorText("广告 模板信息流"));
        idleFor(60_000);
        // A full minute passes with no banner type chosen.
        assertEquals(AdController.BannerType.NONE, ads.currentBanner);
        ads.setEnabled(true);
        idleFor(AdController.TICK_MS);
        // One tick after turning ads back on, the rotation picks a banner again.
        assertTrue(ads.currentBanner != AdController.BannerType.NONE);
    }

    @Test
    public void theTimedInsertAsksTheGameForItsComplexAd() {
        // Stops one tick before a multiple of 12, which matches isTimingInsertEnabled when the
        // interval is 60 seconds.
        while (HTMonitor.refreshTicks % 12 != 11) {
            idleFor(AdController.TICK_MS);
        }
        assertNull(shownDialog());
        idleFor(AdController.TICK_MS);
        // The tick that reaches the multiple of 12 shows the insert.
        assertNotNull(findText(shownDialog().getWindow().getDecorView(), "广告 插屏"));
    }

    @Test
    public void aConfiguredSceneIsAnnouncedOnTheTick() throws Exception {
        // The settings mark scene "0" as configured, and the next tick must announce it.
        reopenGameWith("sceneConfig", new JSONObject().put("0", 1));
        idleFor(AdController.TICK_MS);
        assertEquals("0", Ads.getCurrScene());
        // The toast lists the scene that fired.
        assertEquals("触发场景: [0]", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFloatingMenuOpensPrivacyServiceAndMoreGames() {
        View decor = game.get().getWindow().getDecorView();
        // Each tag names one floating-menu button; the privacy dialog opened here shows its back
        // button.
        decor.findViewWithTag("shiling").performClick();
        Dialog privacy = shownDialog();
        assertTrue(privacy instanceof PrivacyDialog);
        assertEquals(View.VISIBLE, privacy.findViewById(com.ht.adsdk.core.R.id.btn_back).getVisibility());
        privacy.dismiss();

        decor.findViewWithTag("kefu").performClick();
        Dialog service = shownDialog();
        assertTrue(service instanceof ServiceDialog);
        // The copy button puts the settings' contact text on the clipboard, which the next line
        // reads.
        service.findViewById(com.ht.adsdk.core.R.id.com_ht_adsdk_service_copy).performClick();
        ClipboardManager clipboard = game.get().getSystemService(ClipboardManager.class);
        assertEquals("kefu@example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        decor.findViewWithTag("gengduo").performClick();
        // This button opens no dialog; it only shows a toast.
        assertEquals("更多游戏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitingTheGameEndsTheProcessOnceThePlayerConfirms() {
        // Cleared so the check below sees only this test's kill.
        ShadowProcess.clearKilledProcesses();
        // onExit returns true and shows a confirm dialog instead of leaving at once.
        assertTrue(ads.onExit(game.get()));
        android.app.AlertDialog dialog = (android.app.AlertDialog) shownDialog();
        // Only the positive button ends the process.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void shownAdsAreReportedAndAnUnpaidShowIsTrackedAfterItsDelay() throws Exception {
        // Runs SHOW_CAP + 1 times, one show past the server's cap.
        for (int i = 0; i <= ReportServer.SHOW_CAP; i++) {
            ads.onTrigger(4);
            idle();
            // Copied into a final local so the lambda can read it.
            int shows = i + 1;
            waitFor(() -> server.reports("/ad/show").stream().filter(show -> "INSERT".equals(show.optString("type"))).count() == shows);
            // Each answer is taken before the next show, as a player's shows come one by one.
            waitFor(() -> com.ht.adsdk.core.api.HTApiClient.getInstance().getClient().dispatcher().runningCallsCount() == 0);
            close(shownDialog());
        }
        InterstitialAdController insert = (InterstitialAdController) ads.interstitialAd;
        // The insert reaches state "4" once the shows are answered.
        waitFor(() -> "4".equals(insert.adState));
        // No track report is sent before the delay has passed.
        assertTrue(server.reports("/ad/track").isEmpty());
        idleFor(com.ht.adsdk.core.config.AdConstants.ecpmDelay);
        // After ecpmDelay exactly one track report arrives.
        waitFor(() -> server.reports("/ad/track").size() == 1);
        JSONObject track = server.reports("/ad/track").get(0);
        assertEquals("INSERT", track.getString("type"));
        // Its code repeats the insert's state.
        assertEquals("4", track.getString("code"));
    }
}
