package com.jh.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.jh.adapters.DAUNativeAdsInfo;
import com.jh.listenser.DAUBannerListener;
import com.jh.listenser.DAUInterstitialListener;
import com.jh.listenser.DAUNativeListener;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.AdsUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.StandInServer;
import testsupport.AppTestRunner;

/** The mediation's rules: platform order, fallback, timeouts, daily limits, pacing, reports. */
@RunWith(AppTestRunner.class)
public class MediationRulesTest {
    private final List<String> events = new ArrayList<>();
    private Activity act;

    @Before
    public void setUp() throws Exception {
        // asked is static and shared by every test.
        TestPlatforms.asked.clear();
        // AdsUtil is a singleton, and clearing its instance keeps state such as video close times
        // from passing between tests.
        Field f = AdsUtil.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        act = Robolectric.setupActivity(Activity.class);
    }

    private DAUAdsManagerBase manager(String adzs) {
        // Each call replaces the zone config, and the new manager reads it on init.
        DAUAdzManager.getInstance().setConfig("{\"adzs\":[" + adzs + "]}");
        DAUAdsManagerBase m = new DAUAdsManagerDBT();
        m.init(act, TestPlatforms.classes());
        return m;
    }

    private void idle(int seconds) {
        // idleFor moves the looper clock, so delayed timeouts fire. idle(0) runs only what is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private final DAUBannerListener bannerListener = new DAUBannerListener() {
        public void onReceiveAdFailed(String error) { events.add("fail"); }
        public void onReceiveAdSuccess() { events.add("success"); }
        public void onShowAd() { events.add("show"); }
        public void onClickAd() { events.add("click"); }
        public void onCloseAd() { events.add("close"); }
    };

    @Test
    public void bannerGoesDownThePlatformsPastFailuresAndTimeouts() throws Exception {
        // The larger priority number is asked first, so the order is 901 (3), 902 (2), 903 (1).
        // 999 (4) has no adapter.
        DAUAdsManagerBase m = manager("{\"adzType\":0,\"adzId\":\"b1\",\"reqOutTime\":3,\"plats\":["
                + "{\"platId\":903,\"priority\":1,\"adIdVals\":\"fill\"},"
                + "{\"platId\":901,\"priority\":3,\"adIdVals\":\"nofill\"},"
                + "{\"platId\":999,\"priority\":4,\"adIdVals\":\"fill\"},"
                + "{\"platId\":902,\"priority\":2,\"adIdVals\":\"silent\"}]}");
        FrameLayout box = new FrameLayout(act);
        m.initBanner(act, box, bannerListener);
        m.showBanner();
        // Runs 901's posted no-fill, which moves the request on to 902.
        idle(0);
        // 999 has no adapter; 901 failed, so 902 is asked and stays silent
        assertEquals(Arrays.asList("banner 901", "banner 902"), TestPlatforms.asked);
        assertTrue(events.isEmpty());
        // reqOutTime is 3, so three seconds on 902 times out and 903 is asked.
        idle(3);
        assertEquals(Arrays.asList("banner 901", "banner 902", "banner 903"), TestPlatforms.asked);
        assertEquals(Arrays.asList("success", "show"), events);
        // Only the filled banner is in the box.
        assertEquals(1, box.getChildCount());
        assertTrue(m.isBannerLoaded());
        // the timeout went to the DAU report server
        String report = null;
        // The report is sent off the main thread, so this polls for up to 50 × 100 ms = 5 s.
        for (int i = 0; i < 50 && report == null; i++) {
            // Copied before iterating, since the server thread may add reports meanwhile.
            for (String r : new ArrayList<>(StandInServer.get().socketReports)) {
                if (r.contains("platformId=902") && r.contains("act=timeout")) {
                    report = r;
                }
            }
            Thread.sleep(100);
        }
        assertTrue("timeout report", report != null && report.contains("adzId=b1") && report.contains("&sign="));
    }

    @Test
    public void platformPastItsDailyLimitIsSkipped() {
        // The first timesLimit field for 901 is 1, and the second manager below finds it used up.
        String zone = "{\"adzType\":0,\"adzId\":\"b2\",\"reqOutTime\":3,\"plats\":["
                + "{\"platId\":901,\"priority\":2,\"adIdVals\":\"fill\",\"timesLimit\":\"1,0,0,0\"},"
                + "{\"platId\":902,\"priority\":1,\"adIdVals\":\"fill\"}]}";
        DAUAdsManagerBase m = manager(zone);
        m.initBanner(act, new FrameLayout(act), bannerListener);
        m.showBanner();
        idle(0);
        // A second manager over the same config skips 901 and fills from 902, so the limit
        // outlives the manager.
        DAUAdsManagerBase again = manager(zone);
        again.initBanner(act, new FrameLayout(act), bannerListener);
        again.showBanner();
        idle(0);
        assertEquals(Arrays.asList("banner 901", "banner 902"), TestPlatforms.asked);
        assertEquals(Arrays.asList("success", "show", "success", "show"), events);
    }

    @Test
    public void interstitialShowsBestLoadedAndKeepsPacePerPlace() {
        DAUAdsManagerBase m = manager("{\"adzType\":1,\"adzId\":\"i1\",\"reqOutTime\":3,\"spaceTime\":60,\"plats\":["
                + "{\"platId\":911,\"priority\":1,\"adIdVals\":\"fill\"},"
                + "{\"platId\":912,\"priority\":2,\"percent\":0.5,\"adIdVals\":\"fill\"},"
                + "{\"platId\":913,\"priority\":2,\"percent\":1,\"adIdVals\":\"fill\"}]}");
        m.initInterstitial(act, new DAUInterstitialListener() {
            public void onReceiveAdFailed(String error) { }
            public void onReceiveAdSuccess() { }
            public void onShowAd() { events.add("show"); }
            public void onClickAd() { }
            public void onCloseAd() { events.add("close"); }
        });
        // Interstitials load on init, and idle(0) lets all three fill.
        idle(0);
        assertTrue(m.isInterstitialReady());
        // Drops the load requests, so only the show order is left to check.
        TestPlatforms.asked.clear();
        assertTrue(m.showInterstitial("home"));
        idle(0);
        assertTrue(m.showInterstitial("level"));
        idle(0);
        // 913 first (priority 2, larger share); after its show 912 is further below its share
        assertEquals(Arrays.asList("show 913", "inters 913", "show 912", "inters 912"), TestPlatforms.asked);
        assertEquals(Arrays.asList("show", "close", "show", "close"), events);
        // No clock was moved, so both places are still inside their 60 s.
        assertFalse("home waits its 60 s after a close", m.showInterstitial("home"));
        assertFalse(m.showInterstitial("level"));
    }

    @Test
    public void videoWaitFollowsTheVideoZone() {
        // Native zone with delayTime 5 and video zone with spaceTime 60. Only the latter governs
        // the video wait.
        manager("{\"adzType\":4,\"adzId\":\"n1\",\"delayTime\":5},{\"adzType\":3,\"adzId\":\"v1\",\"spaceTime\":60}");
        List<Integer> waits = new ArrayList<>();
        // Before any close the listener is called at once with 0.
        AdsUtil.getInstance().setVideoStatusListener(waits::add);
        AdsUtil.getInstance().setVideoClose();
        // Set again after a close, the listener gets the remaining wait of about 60 s.
        AdsUtil.getInstance().setVideoStatusListener(waits::add);
        // the natives' 5 minutes of play don't hold the video back; its own 60 s after a close do
        assertEquals(2, waits.size());
        assertEquals(0, (int) waits.get(0));
        // Above 55 leaves room for time passing during the test.
        assertTrue(waits.get(1) > 55);
    }

    @Test
    public void nativeAdsComeIndexedAndWaitTheirSpaceAfterRemoval() {
        DAUAdsManagerBase m = manager("{\"adzType\":4,\"adzId\":\"n2\",\"reqOutTime\":3,\"spaceTime\":60,"
                + "\"plats\":[{\"platId\":921,\"priority\":1,\"adIdVals\":\"fill\"}]}");
        List<DAUNativeAdsInfo> got = new ArrayList<>();
        DAUNativeListener listener = new DAUNativeListener() {
            public void onReceiveAdFailed(String error) { events.add("fail " + error); }
            public void onReceiveAdSuccess(List<DAUNativeAdsInfo> list) { got.addAll(list); }
        };
        // Asks for two, and the test platform builds exactly that many, titled "ad 0" and "ad 1".
        m.requestNative(act, 2, listener);
        idle(0);
        assertEquals(2, got.size());
        // index follows the position in the list.
        assertEquals(1, got.get(1).index);
        assertEquals("ad 1", got.get(1).getContentValue("title"));
        // Removing one native starts the zone's 60 s spacing.
        got.get(0).onRemoveNativeAd(null);
        m.requestNative(act, 1, listener);
        // The second request fails at once with "too soon" and never reaches the platform.
        assertEquals(Arrays.asList("fail native too soon"), events);
        assertEquals(Arrays.asList("native 2"), TestPlatforms.asked);
    }
}
