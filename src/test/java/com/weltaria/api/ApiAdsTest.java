/*
 * Exercises the self-served ad code under Robolectric. A mediation banner adapter and a bare
 * BannerView load ads from the server and report through listeners, whose calls are collected in
 * lists, while track requests are counted from ApiEndpoints.tracks. waitFor awaits these
 * asynchronous results and idles the main looper between polls so that callbacks posted there run.
 * Further tests check how ResponseUtil picks platforms from an AdsList, that repeated click
 * tracking for one ad reaches the server once, and how SDKCommonFunc finds a child view by its id.
 */
package com.weltaria.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.VolleySingleton;
import com.jh.adapters.DAUBannerAdapter;
import com.jh.adapters.DBTApiBannerAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.listenser.DAUBannerCoreListener;
import com.google.gson.Gson;
import com.weltaria.api.config.DobestAdsManager;
import com.weltaria.api.config.bean.AdsList;
import com.weltaria.api.config.bean.ConfigRootBean;
import com.weltaria.api.utils.DBTDelegate;
import com.weltaria.api.utils.ResponseData;
import com.weltaria.api.utils.ResponseUtil;
import com.weltaria.api.utils.SDKCommonFunc;
import com.weltaria.api.utils.TrackUtils;
import com.weltaria.api.view.BannerView;
import com.weltaria.common.ContantReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.ApiEndpoints;
import testsupport.AppTestRunner;

/** Self-served ad SDK: config, ads from its server, video screen, and the rules they rest on. */
@RunWith(AppTestRunner.class)
public class ApiAdsTest {

    /**
     * JUnit builds a new test instance per test method, so each test gets its own created and
     * resumed activity to use as context and view parent.
     */
    private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

    /** Records the delegate calls in order. */
    static class Events implements DBTDelegate {
        /**
         * Synchronized because delegate callbacks can land while the test thread polls the list;
         * insertion order lets tests assert which event came first.
         */
        final List<String> got = Collections.synchronizedList(new ArrayList<String>());
        public void onSpreadPrepareClosed() { got.add("prepareClosed"); }
        public void onRecieveSuccess(View v) { got.add("success"); }
        public void onRecieveFailed(View v, String error) { got.add("failed " + error); }
        public void onDisplayed(View v) { got.add("displayed"); }
        public void onClosedAd(View v) { got.add("closed"); }
        public void onClicked(View v) { got.add("clicked"); }
        public void onCompleted(View v) { got.add("completed"); }
    }

    /**
     * Polls up to 150 times, 100 ms apart (about 15 s), idling the main looper each round. The
     * closing idle and check let a condition reached on the last round still pass, and a timeout
     * fails with the message.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 150 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition reached in time", done.call());
    }

    /**
     * Counts recorded track queries with the given prefix; the list is locked while iterating
     * because other threads append to it.
     */
    private static int tracked(String query) {
        int n = 0;
        synchronized (ApiEndpoints.tracks) {
            for (String t : ApiEndpoints.tracks) if (t.startsWith(query)) n++;
        }
        return n;
    }

    @Test
    public void mediationBannerAdapterShowsTheServersBannerAndTracksIt() throws Exception {
        DAUBannerConfig zone = new DAUBannerConfig();
        // The adapter's request timeout for this zone.
        zone.reqOutTime = 10;
        DAUAdPlatDistribConfig plat = new DAUAdPlatDistribConfig();
        plat.platId = DBTApiBannerAdapter.ADPLAT_ID;
        // Comma-separated ids the adapter reads for this platform.
        plat.adIdVals = "22,app1,loc1";
        final List<String> got = new ArrayList<String>();
        FrameLayout container = new FrameLayout(act);
        DBTApiBannerAdapter adapter = new DBTApiBannerAdapter(container, act, zone, plat, new DAUBannerCoreListener() {
            public void onReceiveAdFailed(DAUBannerAdapter a, String error) { got.add("failed " + error); }
            public void onReceiveAdSuccess(DAUBannerAdapter a) { got.add("success"); }
            public void onShowAd(DAUBannerAdapter a) { got.add("show"); }
            public void onClickAd(DAUBannerAdapter a) { got.add("click"); }
            public void onCloseAd(DAUBannerAdapter a) { got.add("close"); }
        });
        // handle returns true when the adapter has started its request; the result arrives later
        // through the listener.
        assertTrue(adapter.handle(0));
        // Waiting for exactly one draw report as well as the show callback means a duplicate draw
        // report also fails the test.
        waitFor(() -> got.contains("show") && tracked("ev=draw&ad=2201") == 1);
        assertEquals("success", got.get(0));
        // The adapter adds a BannerView to the container, and the ad itself is that view's first
        // child.
        BannerView banner = (BannerView) container.getChildAt(0);
        assertEquals(View.VISIBLE, banner.getChildAt(0).getVisibility());
        // api 22 reports a show only for download ads
        assertEquals(0, tracked("ev=show&ad=2201"));
    }

    @Test
    public void configFromServerFeedsSelfServedBanner() throws Exception {
        // the app's start inits the SDK (mediation's DBTApiApp), which fetches the config
        waitFor(() -> {
            // Polled until the config fetched at app start is cached with ads version 2.
            ConfigRootBean config = DobestAdsManager.getInstance().getConfig(act);
            return config != null && config.getAdsVer() == 2;
        });
        final Events events = new Events();
        // A standalone banner with its own delegate, outside mediation.
        BannerView banner = new BannerView(act, 21, "1", "1", events);
        banner.load();
        waitFor(() -> events.got.contains("displayed"));
        assertEquals("success", events.got.get(0));
    }

    @Test
    public void rotationSkipsThisGameAndFeedsListAllOthers() {
        int own = ContantReader.getAdsContantValueInt("GAMEID", 0);
        // Weights are own 1000, other 1, third 0. For 'itst' a single platform is picked, and all
        // 30 picks must be "other": own is skipped despite its weight and third never wins with
        // weight 0.
        String platforms = "platform:[{pkg:'own',gameId:" + own + ",ratio:1000},{pkg:'other',gameId:" + (own + 1) + ",ratio:1},"
                + "{pkg:'third',gameId:" + (own + 2) + ",ratio:0}]}";
        AdsList itst = new Gson().fromJson("{adType:'itst'," + platforms, AdsList.class);
        for (int i = 0; i < 30; i++) {
            List<ResponseData> picked = ResponseUtil.getApiResponseData(act, itst);
            assertEquals(1, picked.size());
            assertEquals("other", picked.get(0).getPkg());
        }
        // For 'feeds' the result lists every platform but this game's, in config order, including
        // the zero-weight one.
        AdsList feeds = new Gson().fromJson("{adType:'feeds'," + platforms, AdsList.class);
        List<ResponseData> all = ResponseUtil.getApiResponseData(act, feeds);
        assertEquals(2, all.size());
        assertEquals("other", all.get(0).getPkg());
        assertEquals("third", all.get(1).getPkg());
    }

    @Test
    public void oneClickReportPerShowAndDownloadConfirmParsed() throws Exception {
        // The JSON has a single click URL and an empty show list; dwconfrim sets the
        // download-confirm flag.
        ResponseData ad = ResponseUtil.getDBTResponseData(new JSONObject("{dwconfrim:true,tracking:["
                + "{tkt:'Track_Click',tku:['http://dbtapi.example/dbtapi/track?ev=c9']},{tkt:'Track_Show',tku:[]}]}"));
        assertTrue(ad.isShowDownloadConfirm());
        TrackUtils tracker = new TrackUtils(act, VolleySingleton.getInstance(act), 22, "ban");
        tracker.doTrack(ad, "Track_Click");
        tracker.doTrack(ad, "Track_Show");
        tracker.doTrack(ad, "Track_Click");
        tracker.doTrack(ad, "Track_Click");
        // After the first hit, 300 ms more gives any repeated click report time to arrive before
        // asserting it came exactly once.
        waitFor(() -> tracked("ev=c9") > 0);
        Thread.sleep(300);
        assertEquals(1, tracked("ev=c9"));
    }

    @Test
    public void anAdsViewIsLookedUpByItsIdOnly() {
        FrameLayout root = new FrameLayout(act);
        View image = new View(act);
        image.setId(100);
        root.addView(image);
        View close = new View(act);
        close.setId(103);
        root.addView(close);
        // The lookup matches on view id, so id 100 finds the image view.
        assertEquals(image, SDKCommonFunc.getChildViewByTag(root, 100));
        // an html ad's web view (101) is not there: no other view stands in for it
        assertNull(SDKCommonFunc.getChildViewByTag(root, 101));
    }
}
