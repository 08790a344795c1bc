package cn.alletia.nga.plugin.tit.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.alletia.nga.common.AppInfo;
import cn.alletia.nga.common.DeviceNetInfo;
import cn.alletia.nga.config.AdConfig2;
import cn.alletia.nga.config.SdkSetting;
import cn.alletia.nga.plugin.ad.AdListener;
import cn.alletia.nga.plugin.ad.AdResult;
import cn.alletia.nga.plugin.tit.core.ngJsBridge.LocalResourceLoader;
import cn.alletia.nga.plugin.tit.core.ngJsBridge.NativeBridge;

/**
 * Joins an ad template page to the SDK: the page's web view, the JS object "NativeBridge" whose
 * callNative(json) runs the bridge's methods, local file/content resources for the page, and the
 * ad events the page raises (to the listener). Pages from other sites get neither the bridge nor
 * local resources.
 */
public class BridgeHost {

    public static final String JS_NAME = "NativeBridge";

    private final Context context;
    private AdWebView webView;
    private AdListener adListener;
    private SdkSetting bridgeConfig;
    private SdkSetting webConfig;
    private AdConfig2.Environment environment;
    /** Whether the page now in the web view came from the template server. */
    private volatile boolean templatePage;

    public BridgeHost(Context context) {
        this.context = context;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setBridgeConfig(SdkSetting bridgeConfig) {
        this.bridgeConfig = bridgeConfig;
    }

    public void setWebConfig(SdkSetting webConfig) {
        this.webConfig = webConfig;
    }

    public void setEnvironment(AdConfig2.Environment environment) {
        this.environment = environment;
    }

    /**
     * The page's web view, made and joined to the bridge on first use.
     */
    public AdWebView getWebView() {
        if (webView == null) {
            webView = new AdWebView(context);
            webView.addJavascriptInterface(this, JS_NAME);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    templatePage = isTemplatePage(url);
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    return templatePage ? LocalResourceLoader.openLocalResource(context, url) : null;
                }
            });
        }
        return webView;
    }

    public AdWebView build() {
        return getWebView();
    }

    public WebView getJsBridge() {
        return getWebView();
    }

    public void loadUrl(String url) {
        getWebView().loadUrl(url);
    }

    /**
     * Called by the page's script: {"clz":"NGA","method":..,"args":{..}}; returns the method's
     * answer. Only a page of the template server is answered.
     */
    @JavascriptInterface
    public String callNative(String data) {
        return templatePage ? NativeBridge.callNative(this, webView, data) : null;
    }

    /** The same scheme, host and port as the SDK's template URL (t_url). */
    private static boolean isTemplatePage(String url) {
        Uri page = Uri.parse(url);
        Uri template = Uri.parse(String.valueOf(AdConfig2.getInstance().getSdkSetting().get("t_url")));
        return page.getHost() != null && page.getHost().equals(template.getHost())
                && String.valueOf(page.getScheme()).equals(template.getScheme()) && page.getPort() == template.getPort();
    }

    public void dispatchAdEvent(AdResult result) {
        if (adListener != null) {
            adListener.onAdResult(result);
        }
    }

    public Context getContext() {
        return context;
    }

    public AppInfo getAppInfo() {
        return AdConfig2.getInstance().getAppInfo();
    }

    public DeviceNetInfo getDeviceNetInfo() {
        return AdConfig2.getInstance().getDeviceNetInfo();
    }
}
