package cn.alletia.nga;

import static cn.alletia.nga.NgaTesting.APP_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import cn.alletia.nga.config.AdConfig2;
import cn.alletia.nga.config.AdShowConfig;
import cn.alletia.nga.message.ListenerRegistry;
import cn.alletia.nga.message.MessageListener;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.sdk.SdkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import testsupport.AppTestRunner;

/**
 * The SDK's init chain against the stand-in ad server: config, cipher, new user, plugins.
 */
@RunWith(AppTestRunner.class)
public class NgaSdkTest {

    /**
     * Runs the whole init with APP_ID and checks a mark left by each step.
     */
    @Test
    public void initFetchesConfigThenRunsEachStep() {
        Activity activity = NgaTesting.activity();
        // Exactly one callback, and it is success.
        assertEquals(Arrays.asList("success"), NgaTesting.init(activity, APP_ID));
        // config step: template page from the server; cipher step (after it): the server's key
        assertTrue(AdConfig2.getInstance().getSettings().get("t_url").endsWith("/v3/template"));
        assertNotNull(SdkInfo.getServerKey());
        // new-user step: first run recorded
        NgaTesting.waitFor(() -> !activity.getSharedPreferences("newUser", Context.MODE_PRIVATE)
                .getBoolean("isNewUser", true));
    }

    /**
     * With app id 999 the config step fails: one fail callback, no later step, and the SDK stays
     * uninitialised.
     */
    @Test
    public void failedConfigStopsTheChainOnce() {
        final List<Integer> codes = new ArrayList<>();
        // Only message codes 6 and 7 are heard, and the run must bring exactly one 7.
        AdShowConfig wanted = new AdShowConfig();
        wanted.add(6);
        wanted.add(7);
        MessageListener l = new MessageListener() {
            @Override
            public void onMessage(Message msg) {
                codes.add(msg.what);
            }
        };
        ListenerRegistry.getInstance().register(l, wanted);
        Activity activity = NgaTesting.activity();
        List<String> calls = NgaTesting.init(activity, "999");
        // Waits before unregistering, so a late second 7 or a 6 would still be counted.
        NgaTesting.settle();
        ListenerRegistry.getInstance().unregister(l);
        // The failure is reported once, not once per skipped step.
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("fail:"));
        assertEquals(Arrays.asList(7), codes);

        // not initialised: a load is refused to its listener
        NgaTesting.Recorder r = new NgaTesting.Recorder();
        NGAVideoProperties p = new NGAVideoProperties(activity, "999", "2000004");
        p.setListener(r);
        NGASDKFactory.getNGASDK().loadAd(p);
        NgaTesting.waitFor(() -> !r.events.isEmpty());
        // The refusal reaches onErrorAd with code 10001, before any request event.
        assertEquals(Arrays.asList("error:10001"), r.events);
    }
}
