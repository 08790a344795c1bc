package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import android.webkit.WebView;

/**
 * Posted as a Runnable so the load runs on whatever thread it is posted to, which for a web view
 * must be its UI thread.
 */
final class MainThreadLoadUrl implements Runnable {
    private final WebView webView;
    private final String url;

    MainThreadLoadUrl(WebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    @Override
    public final void run() {
        webView.loadUrl(url);
    }
}
