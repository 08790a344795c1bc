/*
 * Bridges network-layer ResponseCallback events to a PluginRequest.PluginCallback, turning each
 * HTTP response into an array holding the body and then the status code.
 */
package cn.alletia.nga.plugin;

import cn.alletia.nga.net.ResponseCallback;
import cn.alletia.nga.net.http.HttpResponse;

final class CallbackAdapter implements ResponseCallback {

    private PluginRequest.PluginCallback callback;

    CallbackAdapter(PluginRequest.PluginCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(HttpResponse response) {
        // A null callback makes both events silent.
        if (callback != null) {
            try {
                // Index 0 is the body and index 1 the status code; anything thrown while reading
                // the response or inside onSuccess goes to onError instead.
                callback.onSuccess(new Object[]{response.getBody(), response.getCode()});
            } catch (Exception e) {
                callback.onError(e);
            }
        }
    }

    @Override
    public final void onFailure(Exception exception) {
        if (callback != null) {
            callback.onError(exception);
        }
    }
}
