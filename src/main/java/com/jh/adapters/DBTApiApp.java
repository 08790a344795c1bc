package com.jh.adapters;

import android.content.Context;

import com.weltaria.api.config.DobestAdsManager;

/**
 * Starts the self-served ad SDK with the app: its config, local images and the config update.
 */
public class DBTApiApp extends DAUAppAdapter {
    @Override
    public void initApp(Context ctx) {
        // Must run before any DBTApi banner or interstitial is requested.
        DobestAdsManager.getInstance().initSDK(ctx);
    }
}
