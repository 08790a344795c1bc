package cn.alletia.nga.plugin.tit.core;

import android.content.Context;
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
 * ad events the page raises (to the listener).
 */
public class BridgeHost {

    /**
     * This is the name the page's script sees the bridge under, as in
     * NativeBridge.callNative(json).
     */
    public static final String JS_NAME = "NativeBridge";

    private final Context context;
    private AdWebView webView;
    private AdListener adListener;
    private SdkSetting bridgeConfig;
    private SdkSetting webConfig;
    private AdConfig2.Environment environment;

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
        // The view is built once, on first use. build, getJsBridge and loadUrl all come through
        // here, so every caller gets the same view with the bridge and resource interceptor
        // attached.
        if (webView == null) {
            webView = new AdWebView(context);
            // The host itself is the JS object, so only its @JavascriptInterface methods
            // (callNative) are reachable from the page.
            webView.addJavascriptInterface(this, JS_NAME);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    // A null answer lets the web view fetch the URL over the network itself, which
                    // is the standard WebViewClient rule.
                    return LocalResourceLoader.openLocalResource(context, url);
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
     * answer.
     */
    @JavascriptInterface
    public String callNative(String data) {
        // The web view calls this on its own JavaScript thread, not the UI thread. The returned
        // string becomes the return value of the page's call.
        return NativeBridge.callNative(this, webView, data);
    }

    public void dispatchAdEvent(AdResult result) {
        // Events raised before a listener is set are dropped.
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
