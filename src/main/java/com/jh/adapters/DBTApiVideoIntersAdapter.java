package com.jh.adapters;

import android.content.Context;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;

/**
 * Video interstitial of the self-served ad SDK: the same interstitial view, on the ad places
 * (adIdVals) whose ads are videos, as a platform of its own.
 */
public class DBTApiVideoIntersAdapter extends DBTApiInterstitialAdapter {
    /**
     * Its own platform id, 803, lets the config list video places as a separate platform. The
     * class adds no behaviour to DBTApiInterstitialAdapter.
     */
    public final static int ADPLAT_ID = 803;

    public DBTApiVideoIntersAdapter(Context ctx, DAUInterstitialConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener listener) {
        super(ctx, adzConfig, adPlatConfig, listener);
    }
}
