/*
 * Carries a server reply from PluginRequest back to the page that asked for it, by the callback id
 * stored at creation.
 */
package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import cn.alletia.nga.plugin.PluginRequest;
import cn.alletia.nga.plugin.tit.core.BridgeHost;

import org.json.JSONObject;

final class ServerCallback implements PluginRequest.PluginCallback {
    private String callbackId;
    private BridgeHost host;

    ServerCallback(String callbackId, BridgeHost host) {
        this.callbackId = callbackId;
        this.host = host;
    }

    @Override
    public final void onSuccess(Object[] results) {
        // Only a non-empty id and a non-null first result are answered; results[0] is expected to
        // be a serialized JSON string, and a cast or parse failure sends result false with the
        // exception message.
        if (callbackId != null && !callbackId.isEmpty() && results[0] != null) {
            try {
                // 这里返回的是字符串，并且是序列化的json字符串
                JSONObject json = new JSONObject((String) results[0]);
                JSBridgeProvider.callbackJS(host.getWebView(), callbackId, true, "", json);
            } catch (Exception e) {
                JSBridgeProvider.logger.debugException(e);
                JSBridgeProvider.callbackJS(host.getWebView(), callbackId, false, e.getMessage(), new JSONObject());
            }
        }
    }

    @Override
    public final void onError(Exception exception) {
        JSBridgeProvider.logger.debugException(exception);
        // Errors always go to callbackJS, which drops them only when the id is null.
        JSBridgeProvider.callbackJS(host.getWebView(), callbackId, false, exception.getMessage(), new JSONObject());
    }
}
