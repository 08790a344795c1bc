package cn.alletia.nga;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import cn.alletia.nga.config.AdConfig2;
import cn.alletia.nga.plugin.tit.core.BridgeHost;
import cn.alletia.nga.properties.NGAVideoListener;
import cn.alletia.nga.properties.NGAdController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * What the NGA tests share: an activity, the SDK's init as its hosts call it, a listener that
 * records every callback, and waiting for the SDK's background work (main looper idled meanwhile).
 */
public final class NgaTesting {

    public static final String APP_ID = "1000001";

    private NgaTesting() {
    }

    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Calls of the init callback: "success" or "fail:<message>". */
    public static List<String> init(Activity activity, String appId) {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        params.put("debugMode", false);
        NGASDKFactory.getNGASDK().init(activity, params, new NGASDK.InitCallback() {
            @Override
            public void success() {
                calls.add("success");
            }

            @Override
            public void fail(Throwable throwable) {
                calls.add("fail:" + throwable.getMessage());
            }
        });
        waitFor(() -> !calls.isEmpty());
        return calls;
    }

    public static void waitFor(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!done.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The web view reports its page started at the SDK's template URL; returns the page's bridge. */
    public static BridgeHost templateStarted(WebView web) {
        shadowOf(web).getWebViewClient().onPageStarted(web, AdConfig2.getInstance().getSdkSetting().get("t_url"), null);
        return (BridgeHost) shadowOf(web).getJavascriptInterface(BridgeHost.JS_NAME);
    }

    /** Lets posted and background work finish. */
    public static void settle() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records each callback by name; the controller of onReadyAd is kept. */
    public static class Recorder implements NGAVideoListener,
            cn.alletia.nga.properties.NGABannerListener, cn.alletia.nga.properties.NGAInsertListener {
        public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        public volatile NGAdController controller;

        @Override public void onRequestAd() { events.add("request"); }
        @Override public <T extends NGAdController> void onReadyAd(T c) { controller = c; events.add("ready"); }
        @Override public void onShowAd() { events.add("show"); }
        @Override public void onClickAd() { events.add("click"); }
        @Override public void onCloseAd() { events.add("close"); }
        @Override public void onErrorAd(int code, String msg) { events.add("error:" + code); }
        @Override public void onCompletedAd() { events.add("completed"); }
    }
}
