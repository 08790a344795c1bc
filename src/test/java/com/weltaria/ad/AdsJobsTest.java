/*
 * Runs the game's ad calls through the mediation layer to the ad SDKs against local servers under
 * Robolectric, one test per ad kind. Each test switches on an AdsConstant flag and usually loads a
 * mediation config naming a platform and its ids. It then calls the GameAdsHelper entry points
 * again and again while waiting in real time, because the SDKs answer on background threads.
 * Rewarded videos are checked by capturing System.out and looking for the game's printed
 * nativeAfterVideo call. After each test, adsOff resets the flags, the mediation config and the
 * pacing singleton, so no state carries over to the next test.
 */
package com.weltaria.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import cn.alletia.nga.activity.ProxyActivity;
import cn.alletia.nga.NgaTesting;

import com.jh.configmanager.DAULocalConfig;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.AdsUtil;
import com.weltaria.api.act.VideoAct;
import com.weltaria.game.GameActHelper;
import com.weltaria.game.GameAdsHelper;
import com.weltaria.game.MainGameAct;
import com.weltaria.game.WelcomeGameAct;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiEndpoints;
import standin.NgaEndpoints;
import testsupport.AppTestRunner;

/**
 * Banner, interstitial, splash and rewarded video as the game calls them (GameAdsHelper, start screen):
 * through the mediation to the ad SDK (platform 654) and to the self-served SDK's video screen (801, 802).
 */
@RunWith(AppTestRunner.class)
public class AdsJobsTest {

    @After
    public void adsOff() throws Exception {
        // The flags are static, so without this reset the next test would load ads it did not ask
        // for.
        AdsConstant.ShowBannerAd = AdsConstant.ShowInterstitialAd = AdsConstant.ShowSplashAd = AdsConstant.ShowVideoAd = false;
        // Puts back the mediation config from the app's local file, replacing whatever afpZones or
        // a test had set.
        DAUAdzManager.getInstance().setConfig(DAULocalConfig.readConfig(RuntimeEnvironment.getApplication()));
        // the mediation's pacing is per process: the next test's interstitials start unpaced
        Field pace = AdsUtil.class.getDeclaredField("instance");
        pace.setAccessible(true);
        // With the singleton set to null, AdsUtil builds a fresh instance on its next use.
        pace.set(null, null);
    }

    /** Waits for the stand-in servers in real time; the app's clock stands still meanwhile. */
    private static void waitFor(BooleanSupplier done) {
        // At most 400 rounds of 20 ms, about 8 s. The first round always idles and sleeps before
        // any check, so waitFor(() -> true) works as one idle-and-sleep step. Each round runs the
        // main-looper tasks that are due without moving the clock.
        for (int i = 0; i < 400 && (i == 0 || !done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue("in time", done.getAsBoolean());
    }

    /** The mediation's zones for banner and interstitial on the ad server's AFP positions (Tencent stand-in). */
    private static void afpZones() {
        // Zone types 0 and 1 both route to platform 654 with app id 1000001, on positions 2000011
        // and 2000012.
        DAUAdzManager.getInstance().setConfig("{\"appId\":\"100001\",\"adzs\":["
                + "{\"adzType\":0,\"adzId\":\"10001\",\"reqOutTime\":10,\"plats\":[{\"platId\":654,\"priority\":1,\"adIdVals\":\"1000001,2000011\"}]},"
                + "{\"adzType\":1,\"adzId\":\"10002\",\"reqOutTime\":10,\"plats\":[{\"platId\":654,\"priority\":1,\"adIdVals\":\"1000001,2000012\"}]}]}");
    }

    private Activity gameScreen() {
        // The game's main screen, created, started and resumed.
        return Robolectric.buildActivity(MainGameAct.class).setup().get();
    }

    @Test
    public void bannerShowsAtTheBottomAndHides() {
        AdsConstant.ShowBannerAd = true;
        afpZones();
        ViewGroup content = gameScreen().findViewById(android.R.id.content);
        // The banner container is the first child of the last view added to the game screen's
        // content.
        ViewGroup banner = (ViewGroup) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        // the game asks on each of its screens; the first ask also starts the ad SDK
        waitFor(() -> {
            GameAdsHelper.showBannerStatic(1);
            return banner.getChildCount() > 0;
        });
        // The banner is pinned to the bottom of its RelativeLayout parent.
        assertEquals(RelativeLayout.TRUE,
                ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        GameAdsHelper.hideBannerStatic();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
        // the ad SDK's layout -> the Tencent banner: its close button takes the ad out
        ViewGroup ad = (ViewGroup) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        // The ad gets a second child once it has rendered, which is why the test waits before
        // clicking it.
        waitFor(() -> ad.getChildCount() == 2);
        ad.getChildAt(1).performClick();
        // Clicking it takes the whole ad out of the banner container.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void interstitialShowsClosesAtTheGamesCallAndOnceWithinItsInterval() {
        AdsConstant.ShowInterstitialAd = true;
        afpZones();
        gameScreen();
        // The loop ends only when exactly one dialog has been shown.
        waitFor(() -> {
            GameAdsHelper.showInterstitialStatic("level");
            return ShadowDialog.getShownDialogs().size() == 1;
        });
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        GameAdsHelper.closeInterstitialStatic();
        shadowOf(Looper.getMainLooper()).idle();
        // The main looper is idled so that work closeInterstitialStatic posted to the main thread
        // runs before the check.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // it loads again, but the 30 s interval holds it back
        for (int i = 0; i < 100; i++) {
            GameAdsHelper.showInterstitialStatic("level");
            waitFor(() -> true);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Still only one dialog has been shown, so every later ask was held back.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void splashShowsOnTheWelcomeScreenThenTheGameStarts() {
        AdsConstant.ShowSplashAd = true;
        // Starts the welcome screen with the app's launcher intent, as a launch from the home
        // screen would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        WelcomeGameAct welcome = Robolectric.buildActivity(WelcomeGameAct.class, launch).setup().get();
        ViewGroup content = welcome.findViewById(android.R.id.content);
        ViewGroup splash = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        // The splash container is the last child of the welcome screen's content, and the test
        // waits until the ad is in it.
        waitFor(() -> splash.getChildCount() > 0);
        // bIsInitReady is still 0 while the splash is up.
        assertEquals(0, welcome.bIsInitReady);
        // the splash's time runs out, then the welcome's next tick goes on
        for (int i = 0; i < 40 && !welcome.isFinishing(); i++) {
            // Each round moves the main looper's clock 200 ms ahead and lets background work land,
            // so 40 rounds give the splash up to 8 s of app time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            waitFor(() -> true);
        }
        // Afterwards the welcome screen is ready and has started MainGameAct.
        assertEquals(1, welcome.bIsInitReady);
        assertEquals(MainGameAct.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rewardedVideoPlaysRewardsTheGameClosesAndLoadsTheNext() {
        AdsConstant.ShowVideoAd = true;
        // the engine loads the game's native side before its screen runs
        GameActHelper.onLoadNativeLibraries(RuntimeEnvironment.getApplication());
        Activity screen = gameScreen();
        // showVideoStatic has nothing to play until the mediation reports a video ready.
        waitFor(() -> GameAdsHelper.isVideoReadyStatic());
        ByteArrayOutputStream game = new ByteArrayOutputStream();
        Activity player;
        PrintStream out = System.out;
        // Output is captured so the test can check the game's nativeAfterVideo call; the finally
        // block puts System.out back even if playback fails.
        System.setOut(new PrintStream(game, true));
        try {
            // The argument 7 must come back in the nativeAfterVideo(7) call after the video.
            GameAdsHelper.showVideoStatic(7);
            shadowOf(Looper.getMainLooper()).idle();
            // the ad SDK's video screen plays to its end
            player = Robolectric.buildActivity(ProxyActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
            // 16 s of app time let the video play to its end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        } finally {
            System.setOut(out);
        }
        assertTrue(game.toString(), game.toString().contains("nativeAfterVideo(7)"));
        // The completion tracker is hit from a background thread.
        waitFor(() -> NgaEndpoints.trackerHits.toString().contains("e=complete"));
        // its end card page closes the ad through the bridge; the next video loads
        WebView endCard = (WebView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Marks the end card as the template page so its AdClose is accepted; an AdClose with
        // empty data still finishes the player.
        NgaTesting.templateStarted(endCard)
                .callNative("{\"clz\":\"NGA\",\"method\":\"adEvent\",\"args\":{\"type\":\"AdClose\",\"data\":{}}}");
        assertTrue(player.isFinishing());
        // After the close, the next video loads and becomes ready.
        waitFor(() -> GameAdsHelper.isVideoReadyStatic());
    }

    @Test
    public void selfServedVideoScreenReportsThroughTheGameScreen() {
        AdsConstant.ShowVideoAd = AdsConstant.ShowInterstitialAd = true;
        // The interstitial zone (type 1) goes to platform 802 and the video zone (type 3) to
        // platform 801, both with the ids 22, app1 and loc1.
        DAUAdzManager.getInstance().setConfig("{\"appId\":\"100001\",\"adzs\":["
                + "{\"adzType\":1,\"adzId\":\"10002\",\"reqOutTime\":10,\"plats\":[{\"platId\":802,\"priority\":1,\"adIdVals\":\"22,app1,loc1\"}]},"
                + "{\"adzType\":3,\"adzId\":\"10004\",\"reqOutTime\":10,\"plats\":[{\"platId\":801,\"priority\":1,\"adIdVals\":\"22,app1,loc1\"}]}]}");
        GameActHelper.onLoadNativeLibraries(RuntimeEnvironment.getApplication());
        Activity screen = gameScreen();
        waitFor(() -> GameAdsHelper.isVideoReadyStatic());
        ByteArrayOutputStream game = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(game, true));
        try {
            GameAdsHelper.showVideoStatic(5);
            playVideoScreen(screen);
        } finally {
            System.setOut(out);
        }
        assertTrue(game.toString(), game.toString().contains("nativeAfterVideo(5)"));
        // The self-served SDK reported a play event for ad 2202 to the local API server.
        assertTrue(ApiEndpoints.tracks.toString(), ApiEndpoints.tracks.toString().contains("ev=play&ad=2202"));

        // the interstitial's view stays on the game screen until its video screen reports back
        // (at the "home" place, which the facade paces apart from the other test's "level")
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The content's child count before the interstitial adds its view.
        int views = content.getChildCount();
        waitFor(() -> {
            GameAdsHelper.showInterstitialStatic("home");
            // Asks repeatedly until the interstitial starts its video screen for a result.
            return shadowOf(screen).peekNextStartedActivityForResult() != null;
        });
        // The interstitial's view was added to the game screen's content, one more child than
        // before.
        assertEquals(views + 1, content.getChildCount());
        playVideoScreen(screen);
        // Once the result comes back, that view is removed again.
        assertEquals(views, content.getChildCount());
    }

    /** The video screen that an ad started for its result plays to its end and closes; the result goes back. */
    private static void playVideoScreen(Activity screen) {
        // Idles first so that the pending start-for-result is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        VideoAct video = Robolectric.buildActivity(VideoAct.class, started.intent).setup().get();
        MediaPlayer player = new MediaPlayer();
        // Finds the VideoView wherever it sits, reports it prepared with a new player, then
        // signals that rendering has started, the way a playing video would.
        shadowOf(find(video.findViewById(android.R.id.content), VideoView.class)).getOnPreparedListener().onPrepared(player);
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // The view with id 103 appears only after playback starts, and clicking it must finish the
        // video screen.
        waitFor(() -> video.findViewById(103) != null);
        video.findViewById(103).performClick();
        assertTrue(video.isFinishing());
        // Hands the video screen's result code and data back to the game screen, as Android would
        // on return.
        shadowOf(screen).receiveResult(started.intent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first, checking the view itself before its children, and returns the first
     * view of the given type, or null if there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
