/*
 * DeviceNetInfo.fetchUserAgent queues this background task when the faster lookups fail. It builds
 * a WebView from the stored context and reports its settings' user-agent string to the callback,
 * and the priority argument goes to BaseTask.
 */
package cn.alletia.nga.common;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.brivovia.library.task.base.BaseTask;

final class UserAgentFetchTask extends BaseTask {
    private DeviceNetInfo.UserAgentCallback callback;
    private Context context;

    UserAgentFetchTask(DeviceNetInfo deviceInfo, int type, DeviceNetInfo.UserAgentCallback callback, Context context) {
        super(type);
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            WebView webview = new WebView(this.context);
            WebSettings webSettings = webview.getSettings();
            this.callback.onUserAgentReady(webSettings.getUserAgentString());
        } catch (Exception e) {
            e.printStackTrace();
            // A failure still notifies the callback, with null, so the stored user agent becomes
            // null instead of staying unchanged.
            this.callback.onUserAgentReady(null);
        }

    }
}
