package com.jh.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.listenser.DAUSplashCoreListener;

/**
 * Splash adapter base: the splash shows itself in rootView once loaded.
 */
public abstract class DAUSplashAdapter extends DAUAdsAdapter {

    protected ViewGroup rootView;
    protected DAUSplashCoreListener coreListener;

    public DAUSplashAdapter(ViewGroup rootView, Context ctx, DAUSplashConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUSplashCoreListener listener) {
        this.rootView = rootView;
        this.ctx = ctx;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.coreListener = listener;
    }

    @Override
    public boolean handle(int status) {
        if (!canRequest() || !startRequestAd()) {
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

    @Override
    public void notifyRequestAdSuccess() {
        stopTimeDown();
        if (isTimeOut || coreListener == null) {
            // A late success after a timeout or finish is not reported or counted.
            return;
        }
        reportRequestAdScucess();
        addNumCount(1);
        coreListener.onReceiveAdSuccess(this);
    }

    @Override
    public void notifyShowAd() {
        // Unlike a banner, a show after a timeout or finish is neither reported nor counted.
        if (isTimeOut || coreListener == null) {
            return;
        }
        reportShowAd();
        addNumCount(2);
        coreListener.onShowAd(this);
    }

    @Override
    public void notifyClickAd() {
        // Clicks are counted even after finish; only the listener call is skipped.
        reportClickAd();
        addNumCount(3);
        if (coreListener != null) {
            coreListener.onClickAd(this);
        }
    }

    public void notifyCloseAd() {
        if (coreListener != null) {
            coreListener.onCloseAd(this);
        }
    }

    public abstract boolean startRequestAd();

    public abstract void onFinishClearCache();

    /**
     * No-op by default; a platform that needs it overrides.
     */
    public void onPause() {
    }

    public void onResume() {
    }
}
