package cn.alletia.nga.properties;

import java.util.Map;

public interface NGANativeListener extends NGAdListener {
    /**
     * Reports per-ad status changes, separate from the whole-request callbacks.
     */
    void onAdStatusChanged(NGANativeAdData adData, int status, Map<String, String> extraMsg);
}
