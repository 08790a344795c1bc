package com.weltaria.common.utils;

import android.content.Context;

/**
 * 广告ID（Google Advertising ID）。本应用不带Google Play服务，取不到时为空串
 */
public class AdvertisingId {
    private static AdvertisingId instance;

    /**
     * Never assigned in this class, so getGAID always returns the empty string.
     */
    private String gaid = "";

    private AdvertisingId(Context ctx) {
    }

    /**
     * Creates one shared instance on first call; later calls ignore ctx.
     */
    public static synchronized AdvertisingId getIntance(Context ctx) {
        if (instance == null) {
            instance = new AdvertisingId(ctx);
        }
        return instance;
    }

    public String getGAID() {
        return gaid;
    }
}
