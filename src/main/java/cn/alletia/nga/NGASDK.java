package cn.alletia.nga;

import android.app.Activity;

import cn.alletia.nga.properties.NGAProperties;

import java.util.Map;

/**
 * The ad SDK: init once per process ({"appId", "debugMode"}), then load ads by their properties;
 * results reach each request's listener on the main thread.
 */
public interface NGASDK {

    /**
     * Must succeed before loadAd; until then every request fails with 10001 and nothing is sent.
     */
    void init(Activity activity, Map<String, Object> params, InitCallback callback);

    <T extends NGAProperties> void loadAd(T properties);

    boolean isDebugMode();

    /**
     * NGASDKImpl always delivers this outcome on the main thread.
     */
    interface InitCallback {
        void success();

        void fail(Throwable throwable);
    }
}
