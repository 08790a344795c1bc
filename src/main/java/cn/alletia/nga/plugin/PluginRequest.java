/*
 * Carries a numeric request type with its initializer data, and offers a static helper that posts
 * JSON to a URL and relays the outcome to a PluginCallback.
 */
package cn.alletia.nga.plugin;

import cn.alletia.nga.init.BaseInitializer;
import cn.alletia.nga.net.NetworkSender;

import org.json.JSONObject;

public class PluginRequest {

    private int type;
    private BaseInitializer data;

    public static void request(String url, JSONObject data, PluginCallback callback) {
        // CallbackAdapter turns the raw response into the Object array that onSuccess receives.
        NetworkSender.send(url, data, new CallbackAdapter(callback));
    }

    public PluginRequest(int type, BaseInitializer data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public BaseInitializer getData() {
        return data;
    }

    /**
     * onSuccess gets the response body at index 0 and the status code at index 1.
     */
    public interface PluginCallback {
        void onSuccess(Object[] objects);

        void onError(Exception exception);
    }
}
