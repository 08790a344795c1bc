package cn.alletia.nga.properties;

import android.app.Activity;

import java.util.Map;

/**
 * Native ads are asked for with a parameter map: "appId", "posId" and "key_ad_count".
 */
public class NGANativeProperties extends NGAProperties<NGANativeListener> {
    private final Map<String, Object> params;

    public NGANativeProperties(Activity activity, Map<String, Object> params) {
        // A missing key becomes the text "null", not a null id. The map itself is kept as given.
        super(activity, String.valueOf(params.get("appId")), String.valueOf(params.get("posId")));
        this.params = params;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
