/*
 * Drives banner and interstitial loads end to end on the TIT path and checks the order of listener
 * callbacks. Each test initialises the SDK, loads an ad for one position and waits until the SDK
 * adds its view. It then plays the template page's part: it marks the page as started at the
 * template URL and feeds adEvent calls through the bridge. The ad stays hidden until the test
 * calls showAd on the controller passed to onReadyAd. AdShow and AdClose from the page then reach
 * the listener.
 */
package cn.alletia.nga.plugin.tit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.NgaTesting;
import cn.alletia.nga.config.AdConfig;
import cn.alletia.nga.plugin.tit.core.BridgeHost;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAProperties;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.NgaEndpoints;
import testsupport.AppTestRunner;

/**
 * Banner and interstitial on the TIT side: the ad server routes the position to TIT, whose template page
 * (played here through its bridge calls) reports the ad ready; the host shows it and hears show
 * and close.
 */
@RunWith(AppTestRunner.class)
public class TitBannerInsertTest {

    /**
     * Builds the callNative JSON for an adEvent of the given type, with code 0 and the impression
     * id that the SDK's config holds for these properties.
     */
    private static String event(String type, NGAProperties p) {
        return "{\"clz\":\"NGA\",\"method\":\"adEvent\",\"args\":{\"type\":\"" + type
                + "\",\"data\":{\"code\":0,\"extras\":{\"impId\":\"" + AdConfig.from(p).getImpId() + "\"}}}}";
    }

    @Test
    public void bannerShowsInItsContainer() throws Exception {
        Activity activity = NgaTesting.activity();
        NgaTesting.init(activity, NgaTesting.APP_ID);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        NGABannerProperties p = new NGABannerProperties(activity, NgaTesting.APP_ID, "2000001", container);
        NgaTesting.Recorder listener = new NgaTesting.Recorder();
        p.setListener(listener);
        NGASDKFactory.getNGASDK().loadAd(p);
        NgaTesting.waitFor(() -> container.getChildCount() > 0);

        View banner = container.getChildAt(0);
        // The banner view keeps its BridgeHost in a private field named webCore, which is read by
        // reflection; renaming that field breaks this test.
        Field f = banner.getClass().getDeclaredField("webCore");
        f.setAccessible(true);
        BridgeHost page = (BridgeHost) f.get(banner);
        // The loaded template URL has to carry the app key, the position id, type 1 and pid.
        assertTrue(shadowOf(page.getWebView()).getLastLoadedUrl(),
                shadowOf(page.getWebView()).getLastLoadedUrl().contains("/v3/template?appkey=1000001&placementId=2000001&type=1&pid=pid"));
        // Without this page start, templatePage stays false and callNative answers null, so the
        // events below would be dropped.
        NgaTesting.templateStarted(page.getWebView());
        page.callNative(event("AdLoadSucc", p));
        page.callNative(event("AdReady", p));
        // The ad is ready but not yet shown, so the banner stays GONE until showAd.
        assertEquals(View.GONE, banner.getVisibility());
        listener.controller.showAd();
        assertEquals(View.VISIBLE, banner.getVisibility());
        page.callNative(event("AdShow", p));
        page.callNative(event("AdClose", p));
        // AdLoadSucc adds no callback of its own; the list holds request, ready, show and close,
        // in that order.
        assertEquals(Arrays.asList("request", "ready", "show", "close"), listener.events);
        // The impression tracker is hit in the background, so the test waits for it instead of
        // checking at once.
        NgaTesting.waitFor(() -> NgaEndpoints.trackerHits.toString().contains("imp=" + AdConfig.from(p).getImpId() + "&e=imp"));
    }

    @Test
    public void interstitialShowsOverTheActivityAndCloses() {
        Activity activity = NgaTesting.activity();
        NgaTesting.init(activity, NgaTesting.APP_ID);
        ViewGroup content = activity.findViewById(android.R.id.content);
        NGAInsertProperties p = new NGAInsertProperties(activity, NgaTesting.APP_ID, "2000002", null);
        NgaTesting.Recorder listener = new NgaTesting.Recorder();
        p.setListener(listener);
        NGASDKFactory.getNGASDK().loadAd(p);
        NgaTesting.waitFor(() -> content.getChildCount() > 0);

        // The interstitial is added as the last child of the activity's content view, and its web
        // view is that layer's first child.
        ViewGroup layer = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        WebView web = (WebView) layer.getChildAt(0);
        BridgeHost page = NgaTesting.templateStarted(web);
        page.callNative(event("AdReady", p));
        assertEquals(View.GONE, layer.getVisibility());
        listener.controller.showAd();
        assertEquals(View.VISIBLE, layer.getVisibility());
        page.callNative(event("AdShow", p));
        page.callNative(event("AdClose", p));
        // AdClose takes the whole layer out of the content view.
        assertNull(layer.getParent());
        assertEquals(Arrays.asList("request", "ready", "show", "close"), listener.events);
    }
}
