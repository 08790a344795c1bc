/*
 * The DeviceNetInfo constructor uses this callback to store the reported user agent in that
 * instance. A static helper wraps the API 17 WebSettings.getDefaultUserAgent.
 */
package cn.alletia.nga.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.webkit.WebSettings;

@TargetApi(17)
class WebViewUserAgentCallback implements DeviceNetInfo.UserAgentCallback {
    private DeviceNetInfo deviceInfo;

    WebViewUserAgentCallback(DeviceNetInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public final void onUserAgentReady(String userAgent) {
        this.deviceInfo.userAgent = userAgent;
    }

    /**
     * Returns null when the platform call throws. Callers check SDK_INT >= 17 first and treat an
     * empty result as missing.
     */
    static String getDefaultUserAgent(Context context) {
        String defaultUserAgent = null;

        try {
            defaultUserAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultUserAgent;
    }
}
