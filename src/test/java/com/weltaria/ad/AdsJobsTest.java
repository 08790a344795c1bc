package com.weltaria.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.alletia.nga.activity.ProxyActivity;

import com.jh.configmanager.DAULocalConfig;
import com.jh.sdk.DAUAdzManager;
import com.weltaria.game.GameActHelper;
import com.weltaria.game.GameAdsHelper;
import com.weltaria.game.MainGameAct;
import com.weltaria.game.WelcomeGameAct;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTestRunner;

/** Banner, interstitial, splash and rewarded video as the game calls them (GameAdsHelper, start screen). */
@RunWith(AppTestRunner.class)
public class AdsJobsTest {

    @After
    public void adsOff() {
        AdsConstant.ShowBannerAd = AdsConstant.ShowInterstitialAd = AdsConstant.ShowSplashAd = AdsConstant.ShowVideoAd = false;
        DAUAdzManager.getInstance().setConfig(DAULocalConfig.readConfig(RuntimeEnvironment.getApplication()));
    }

    /** Waits for the stand-in servers in real time; the app's clock stands still meanwhile. */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400 && (i == 0 || !done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("in time", done.getAsBoolean());
    }

    /** The mediation's zones for banner and interstitial on the ad server's AFP positions (Tencent stand-in). */
    private static void afpZones() {
        DAUAdzManager.getInstance().setConfig("{\"appId\":\"100001\",\"adzs\":["
                + "{\"adzType\":0,\"adzId\":\"10001\",\"reqOutTime\":10,\"plats\":[{\"platId\":654,\"priority\":1,\"adIdVals\":\"1000001,2000011\"}]},"
                + "{\"adzType\":1,\"adzId\":\"10002\",\"reqOutTime\":10,\"plats\":[{\"platId\":654,\"priority\":1,\"adIdVals\":\"1000001,2000012\"}]}]}");
    }

    private Activity gameScreen() {
        return Robolectric.buildActivity(MainGameAct.class).setup().get();
    }

    @Test
    public void bannerShowsAtTheBottomAndHides() {
        AdsConstant.ShowBannerAd = true;
        afpZones();
        ViewGroup content = gameScreen().findViewById(android.R.id.content);
        ViewGroup banner = (ViewGroup) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        // the game asks on each of its screens; the first ask also starts the ad SDK
        waitFor(() -> {
            GameAdsHelper.showBannerStatic(1);
            return banner.getChildCount() > 0;
        });
        assertEquals(RelativeLayout.TRUE,
                ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        GameAdsHelper.hideBannerStatic();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void interstitialShowsOnceWithinItsInterval() {
        AdsConstant.ShowInterstitialAd = true;
        afpZones();
        gameScreen();
        waitFor(() -> {
            GameAdsHelper.showInterstitialStatic("level");
            return ShadowDialog.getShownDialogs().size() == 1;
        });
        ShadowDialog.getLatestDialog().dismiss();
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
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void splashShowsOnTheWelcomeScreenThenTheGameStarts() {
        AdsConstant.ShowSplashAd = true;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        WelcomeGameAct welcome = Robolectric.buildActivity(WelcomeGameAct.class, launch).setup().get();
        ViewGroup content = welcome.findViewById(android.R.id.content);
        ViewGroup splash = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        waitFor(() -> splash.getChildCount() > 0);
        assertEquals(0, welcome.bIsInitReady);
        // the splash's time runs out, then the welcome's next tick goes on
        for (int i = 0; i < 40 && !welcome.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            waitFor(() -> true);
        }
        assertEquals(1, welcome.bIsInitReady);
        assertEquals(MainGameAct.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rewardedVideoPlaysAndRewardsTheGame() {
        AdsConstant.ShowVideoAd = true;
        // the engine loads the game's native side before its screen runs
        GameActHelper.onLoadNativeLibraries(RuntimeEnvironment.getApplication());
        Activity screen = gameScreen();
        waitFor(() -> GameAdsHelper.isVideoReadyStatic());
        PrintStream out = System.out;
        ByteArrayOutputStream game = new ByteArrayOutputStream();
        System.setOut(new PrintStream(game, true));
        try {
            GameAdsHelper.showVideoStatic(7);
            shadowOf(Looper.getMainLooper()).idle();
            // the ad SDK's video screen plays to its end
            Robolectric.buildActivity(ProxyActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        } finally {
            System.setOut(out);
        }
        assertTrue(game.toString(), game.toString().contains("nativeAfterVideo(7)"));
    }
}
