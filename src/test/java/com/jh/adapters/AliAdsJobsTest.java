package com.jh.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jh.listenser.DAUBannerListener;
import com.jh.listenser.DAUInterstitialListener;
import com.jh.listenser.DAUSplashListener;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTestRunner;

/**
 * Banner, interstitial and splash through the mediation's NGA adapters (platform 654): the NGA SDK
 * gets its position from the stand-in ad server, which sends these positions to the AFP plugin and
 * so to the Tencent ad service.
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
                + "{\"adzType\":2,\"adzId\":\"10003\",\"reqOutTime\":10,\"plats\":[{\"platId\":654,\"priority\":1,\"adIdVals\":\"1000001,2000003\"}]}]}");
        HashMap<String, List<Class<?>>> classes = new HashMap<>();
        classes.put("banner", Arrays.<Class<?>>asList(AliBannerAdapter.class));
        classes.put("inters", Arrays.<Class<?>>asList(AliInterstitialAdapter.class));
        classes.put("splash", Arrays.<Class<?>>asList(AliSplashAdapter.class));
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
        assertEquals(Arrays.asList("success", "show", "click", "close"), events);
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
}
