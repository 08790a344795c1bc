/*
 * Tests BridgeHost.callNative against the bridge's methods inside a Robolectric activity. Each
 * test makes a host, marks its web view as showing the template page, then passes JSON to
 * callNative the way the page script would. A direct answer comes back as the return value. Later
 * answers, and errors for requests that carry a callbackId, reach the page as a javascript: URL
 * loaded into the web view, which lastJs reads. Separate tests cover the template-page gate and a
 * confirmed app download up to the installer intent.
 */
package cn.alletia.nga.plugin.tit.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.alletia.nga.NgaTesting;
import cn.alletia.nga.plugin.ad.AdResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.brivovia.library.util.FileUtil;
import testsupport.AppTestRunner;

/**
 * The JS bridge of the ad pages: a page's request reaches its method (answer returned or
 * sent back to JSBridge.onCallback), and an app download the page asks for.
 */
@RunWith(AppTestRunner.class)
public class JsBridgeTest {

    /**
     * Returns the last URL the shadow web view received; callbacks arrive as percent-encoded
     * javascript: URLs, so the checks look for encoded text such as %22c1%22.
     */
    private static String lastJs(BridgeHost host) {
        return shadowOf(host.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void requestsReachTheirMethodAndAnswerThePage() throws Exception {
        Activity activity = NgaTesting.activity();
        NgaTesting.init(activity, NgaTesting.APP_ID);
        final List<AdResult> events = Collections.synchronizedList(new ArrayList<AdResult>());
        BridgeHost host = new BridgeHost(activity);
        host.setAdListener(events::add);
        NgaTesting.templateStarted(host.getWebView());

        // getSdkInfo answers synchronously: result is true and the data object's os is android.
        JSONObject info = new JSONObject(host.callNative("{\"clz\":\"NGA\",\"method\":\"getSdkInfo\"}"));
        assertTrue(info.getBoolean("result"));
        assertEquals("android", info.getJSONObject("data").getString("os"));

        // adEvent goes to the listener set above, which reads the impId from data.extras.
        host.callNative("{\"clz\":\"NGA\",\"method\":\"adEvent\",\"args\":{\"type\":\"AdClick\",\"data\":{\"extras\":{\"impId\":\"i9\"}}}}");
        assertEquals("i9", events.get(0).getImpId());

        // An unknown method that carries a callbackId is answered through JSBridge.onCallback with
        // a NotFoundException.
        host.callNative("{\"clz\":\"NGA\",\"method\":\"noSuchMethod\",\"args\":{\"callbackId\":\"c1\"}}");
        assertTrue(lastJs(host), lastJs(host).contains("JSBridge.onCallback(%22c1%22") && lastJs(host).contains("NotFoundException"));

        // callServer sends data to the given api on the local ad server and answers later through
        // callback c2, which is why the test waits.
        host.callNative("{\"clz\":\"NGA\",\"method\":\"callServer\",\"args\":{\"api\":\"http://api.adserver.example/v3/ad\","
                + "\"data\":{\"data\":{\"appId\":\"1000001\",\"positionId\":\"2000001\"}},\"callbackId\":\"c2\"}}");
        NgaTesting.waitFor(() -> lastJs(host).contains("%22c2%22"));
        assertTrue(lastJs(host), lastJs(host).contains("seatbids") && lastJs(host).contains("%22result%22%3Atrue"));
        // the web view URL-decodes a javascript: URL, so the page reads the text as the server sent it
        assertTrue(lastJs(host), Uri.decode(lastJs(host)).contains("\"title\":\"Banner ad\""));
    }

    @Test
    public void pagesOfOtherSitesGetNeitherTheBridgeNorLocalFiles() throws Exception {
        Activity activity = NgaTesting.activity();
        NgaTesting.init(activity, NgaTesting.APP_ID);
        BridgeHost host = new BridgeHost(activity);
        WebView web = host.getWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        File local = File.createTempFile("icon", ".png");
        String getSdkInfo = "{\"clz\":\"NGA\",\"method\":\"getSdkInfo\"}";

        // A page from another host: callNative returns null, and a local file request gets a null
        // response, so the web view loads it itself.
        client.onPageStarted(web, "http://landing.example/page", null);
        assertNull(host.callNative(getSdkInfo));
        assertNull(client.shouldInterceptRequest(web, Uri.fromFile(local).toString()));

        // When the template page starts in the same web view, both are served again, because
        // templatePage is set anew on each page start.
        NgaTesting.templateStarted(web);
        assertTrue(host.callNative(getSdkInfo).contains("android"));
        assertNotNull(client.shouldInterceptRequest(web, Uri.fromFile(local).toString()));
    }

    @Test
    public void pageDownloadsAnAppAfterConfirming() throws Exception {
        Activity activity = NgaTesting.activity();
        NgaTesting.init(activity, NgaTesting.APP_ID);
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        BridgeHost host = new BridgeHost(activity);
        host.setAdListener(r -> events.add(r.getType() + ":" + r.getExtras()));
        NgaTesting.templateStarted(host.getWebView());
        // downloadApp first shows a confirm dialog, and nothing is fetched until its positive
        // button is clicked.
        host.callNative("{\"clz\":\"NGA\",\"method\":\"downloadApp\",\"args\":{\"url\":\"http://api.adserver.example/v3/apk/game.apk\","
                + "\"pkgId\":7,\"pkgName\":\"com.example.game\",\"appName\":\"game\",\"fileLength\":4096}}");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two events arrive: AdDownload with null extras, then AdDownloadComplete.
        NgaTesting.waitFor(() -> events.size() == 2);
        assertEquals("AdDownload:null", events.get(0));
        assertTrue(events.get(1), events.get(1).startsWith("AdDownloadComplete"));
        // The file is saved in the apk folder under the file name from its URL, with the 4096
        // bytes the request declared.
        assertEquals(4096, new File(FileUtil.getApkDir(activity), "game.apk").length());
        // then the system installer opens it through a content URI (file:// fails from Android 7)
        Intent install = shadowOf(activity).getNextStartedActivityForResult().intent;
        // ApkFileProvider supplies the content URI, and reading it through the content resolver
        // gives the same 4096 bytes, so the provider serves files from the apk folder.
        assertEquals("content", install.getData().getScheme());
        assertEquals(4096, activity.getContentResolver().openFileDescriptor(install.getData(), "r").getStatSize());
    }
}
