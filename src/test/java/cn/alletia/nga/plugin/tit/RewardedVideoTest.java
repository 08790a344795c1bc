package cn.alletia.nga.plugin.tit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.NgaTesting;
import cn.alletia.nga.activity.ProxyActivity;
import cn.alletia.nga.plugin.tit.core.BridgeHost;
import cn.alletia.nga.plugin.tit.video.VideoAdActivity;
import cn.alletia.nga.properties.NGAVideoController;
import cn.alletia.nga.properties.NGAVideoProperties;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.NgaEndpoints;
import testsupport.AppTestRunner;

/**
 * Job 14: a rewarded video from the ad server, played on the SDK's video screen to its end
 * (reward), then closed from its end card.
 */
@RunWith(AppTestRunner.class)
public class RewardedVideoTest {

    @Test
    public void videoPlaysToRewardThenCloses() {
        Activity host = NgaTesting.activity();
        NgaTesting.init(host, NgaTesting.APP_ID);
        NgaTesting.Recorder listener = new NgaTesting.Recorder();
        NGAVideoProperties properties = new NGAVideoProperties(host, NgaTesting.APP_ID, "2000004");
        properties.setListener(listener);
        NGASDKFactory.getNGASDK().loadAd(properties);
        NgaTesting.waitFor(() -> listener.controller != null);
        NGAVideoController controller = (NGAVideoController) listener.controller;
        assertTrue(controller.hasCacheAd());

        controller.showAd();
        Intent screen = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoAdActivity.class.getName(), screen.getStringExtra("className"));
        ActivityController<ProxyActivity> video = Robolectric.buildActivity(ProxyActivity.class, screen).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(Arrays.asList("request", "ready", "show", "completed"), listener.events);

        // the end card page closes the ad through the bridge
        ViewGroup layout = (ViewGroup) video.get().findViewById(android.R.id.content);
        WebView endCard = (WebView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
        BridgeHost bridge = (BridgeHost) shadowOf(endCard).getJavascriptInterface(BridgeHost.JS_NAME);
        bridge.callNative("{\"clz\":\"NGA\",\"method\":\"adEvent\",\"args\":{\"type\":\"AdClose\",\"data\":{}}}");
        assertEquals("close", listener.events.get(4));
        assertTrue(video.get().isFinishing());
        NgaTesting.waitFor(() -> NgaEndpoints.trackerHits.toString().contains("e=complete"));
    }
}
