package com.jh.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jh.listenser.DAUBannerListener;
import com.jh.listenser.DAUInterstitialListener;
import com.jh.listenser.DAUSplashListener;
import com.jh.listenser.DAUVideoListener;
import com.jh.manager.DAUAdsManagerBase;
import com.jh.manager.DAUAdsManagerDBT;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.AdsUtil;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.alletia.nga.activity.ProxyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTestRunner;

/**
 * Banner, interstitial, splash and rewarded video through the mediation's NGA adapters (platform 654): the NGA SDK
 * gets its position from the stand-in ad server, which sends the banner, interstitial and splash
 * positions to the AFP plugin (so to the Tencent ad service) and the video to the TIT plugin.
 */
@RunWith(AppTestRunner.class)
public class AliAdsJobsTest {
    private final List<String> events = new ArrayList<>();
    private Activity act;
    private DAUAdsManagerBase manager;

    private class Listener implements DAUBannerListener, DAUInterstitialListener, DAUSplashListener {
        public void onReceiveAdFailed(String error) { events.add("fail " + error); }
        public void onReceiveAdSuccess() { events.add("success"); }
        public void onShowAd() { events.add("show"); }
        public void onClickAd() { events.add("click"); }
        public void onCloseAd() { events.add("close"); }
    }

    @Before
    public void setUp() throws Exception {
        // pacing is per process: start this test's interstitials unpaced
        Field pace = AdsUtil.class.getDeclaredField("instance");
        pace.setAccessible(true);
        pace.set(null, null);
        act = Robolectric.setupActivity(Activity.class);
        DAUAdzManager.getInstance().setConfig("{\"appId\":\"100001\",\"adzs\":["
                + "{\"adzType\":0,\"adzId\":\"10001\",\"reqOutTime\":10,\"plats\":[{\"platId\":654,\"priority\":1,\"adIdVals\":\"1000001,2000011\"}]},"
                + "{\"adzType\":1,\"adzId\":\"10002\",\"reqOutTime\":10,\"plats\":[{\"platId\":654,\"priority\":1,\"adIdVals\":\"1000001,2000012\"}]},"
                + "{\"adzType\":2,\"adzId\":\"10003\",\"reqOutTime\":10,\"plats\":[{\"platId\":654,\"priority\":1,\"adIdVals\":\"1000001,2000003\"}]},"
                + "{\"adzType\":3,\"adzId\":\"10004\",\"reqOutTime\":10,\"plats\":[{\"platId\":654,\"priority\":1,\"adIdVals\":\"1000001,2000004\"}]}]}");
        HashMap<String, List<Class<?>>> classes = new HashMap<>();
        classes.put("banner", Arrays.<Class<?>>asList(AliBannerAdapter.class));
        classes.put("inters", Arrays.<Class<?>>asList(AliInterstitialAdapter.class));
        classes.put("splash", Arrays.<Class<?>>asList(AliSplashAdapter.class));
        classes.put("video", Arrays.<Class<?>>asList(AliVideoAdapter.class));
        manager = new DAUAdsManagerDBT();
        manager.init(act, classes);
        // the NGA SDK starts once per process, with the first of the platform's requests
        AliSdkManager.getInstance().init(act, "1000001");
        waitFor(() -> AliSdkManager.getInstance().isInit());
    }

    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("in time", done.getAsBoolean());
    }

    @Test
    public void bannerLoadsShowsClicksCloses() {
        FrameLayout box = new FrameLayout(act);
        manager.initBanner(act, box, new Listener());
        manager.showBanner();
        waitFor(() -> events.contains("show"));
        assertEquals(Arrays.asList("success", "show"), events);
        // container -> NGA's layout -> Tencent's banner view -> the ad and its close button
        ViewGroup gdt = (ViewGroup) ((ViewGroup) box.getChildAt(0)).getChildAt(0);
        waitFor(() -> gdt.getChildCount() == 2);
        gdt.getChildAt(0).performClick();
        gdt.getChildAt(1).performClick();
        assertEquals(Arrays.asList("success", "show", "click", "close"), events);
        assertEquals(0, box.getChildCount());
    }

    @Test
    public void interstitialLoadsShowsClicksClosesAndReloads() {
        manager.initInterstitial(act, new Listener());
        waitFor(() -> manager.isInterstitialReady());
        assertTrue(manager.showInterstitial("level"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        content.getChildAt(1).performClick();
        content.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("success", "show", "click", "close"), events.subList(0, 4));
        waitFor(() -> manager.isInterstitialReady());
    }

    @Test
    public void splashShowsInTheContainerUntilItsTimeIsUp() {
        FrameLayout box = new FrameLayout(act);
        manager.initSplash(act, box, new Listener());
        waitFor(() -> events.contains("show"));
        assertEquals(Arrays.asList("success", "show"), events);
        assertEquals(1, box.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Arrays.asList("success", "show", "close"), events);
        assertEquals(0, box.getChildCount());
    }

    @Test
    public void videoLoadsPlaysRewardsAndLoadsTheNext() {
        manager.initVideo(act, new DAUVideoListener() {
            public void onReceiveAdFailed(String error) { events.add("fail " + error); }
            public void onReceiveAdSuccess() { events.add("success"); }
            public void onVideoStarted() { events.add("started"); }
            public void onVideoCompleted() { events.add("completed"); }
            public void onVideoRewarded(String reward) { events.add("rewarded"); }
            public void onCloseAd() { events.add("close"); }
        });
        waitFor(() -> manager.isVideoReady());
        assertTrue(manager.showVideo());
        shadowOf(Looper.getMainLooper()).idle();
        Intent screen = shadowOf(act).getNextStartedActivity();
        Activity player = Robolectric.buildActivity(ProxyActivity.class, screen).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(Arrays.asList("success", "started", "completed", "rewarded"), events);
        // the end card stays until the user leaves it
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.isFinishing());
        assertEquals(Arrays.asList("success", "started", "completed", "rewarded", "close"), events.subList(0, 5));
        waitFor(() -> manager.isVideoReady());
    }
}
