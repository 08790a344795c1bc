package com.jh.adapters;

import android.content.Context;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUNativeConfig;
import com.jh.listenser.DAUNativeCoreListener;

import java.util.List;

/**
 * Native (feed) adapter base: a request answers with a list of ad data that the app draws itself
 * and tracks through each DAUNativeAdsInfo.
 */
public abstract class DAUNativeAdapter extends DAUAdsAdapter {

    protected DAUNativeCoreListener coreListener;

    public DAUNativeAdapter(Context ctx, DAUNativeConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUNativeCoreListener listener) {
        this.ctx = ctx;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.coreListener = listener;
    }

    @Override
    public boolean handle(int status) {
        // status is handed to the platform as its operateType.
        if (!canRequest() || !startRequestAd(status)) {
            return false;
        }
        startTimeDown();
        return true;
    }

    @Override
    public void finish() {
        stopTimeDown();
        onFinishClearCache();
        coreListener = null;
    }

    @Override
    public void notifyRequestAdFail(String msg) {
        stopTimeDown();
        if (coreListener != null) {
            coreListener.onReceiveAdFailed(this, msg);
        }
    }

    public void notifyRequestAdSuccess(List<DAUNativeAdsInfo> list) {
        stopTimeDown();
        // A list arriving after a timeout or finish is dropped unreported.
        if (isTimeOut || coreListener == null) {
            return;
        }
        reportRequestAdScucess();
        addNumCount(1);
        coreListener.onReceiveAdSuccess(this, list);
    }

    /**
     * Show and click are only reported and counted. The app gets no listener call, since it tracks
     * the ad through DAUNativeAdsInfo itself.
     */
    @Override
    public void notifyShowAd() {
        reportShowAd();
        addNumCount(2);
    }

    @Override
    public void notifyClickAd() {
        reportClickAd();
        addNumCount(3);
    }

    public abstract boolean startRequestAd(int operateType);

    public abstract void onFinishClearCache();
}
