package com.jh.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.listenser.DAUBannerCoreListener;

/**
 * Banner adapter base: the banner goes into rootView, the container the manager gives.
 */
public abstract class DAUBannerAdapter extends DAUAdsAdapter {

    protected ViewGroup rootView;
    protected DAUBannerCoreListener coreListener;

    public DAUBannerAdapter(ViewGroup rootView, Context ctx, DAUBannerConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUBannerCoreListener listener) {
        this.rootView = rootView;
        this.ctx = ctx;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.coreListener = listener;
    }

    @Override
    public boolean handle(int status) {
        // Limit check, then the platform request, then the timer. If either of the first two
        // fails, there is no report, no count and no timer.
        if (!canRequest() || !startRequestAd()) {
            return false;
        }
        startTimeDown();
        return true;
    }

    /** Puts the loaded banner into the container (not after a timeout or finish). */
    protected void addAdView(View view) {
        // A banner loaded after a timeout or finish is not placed.
        if (isTimeOut || coreListener == null) {
            return;
        }
        // The container holds one banner at a time.
        rootView.removeAllViews();
        rootView.addView(view);
    }

    @Override
    public void finish() {
        // The timer is stopped before cleanup so it cannot fire on a released adapter. The null
        // listener silences later SDK callbacks.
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
        // A success after a timeout or finish is neither reported nor counted.
        if (isTimeOut || coreListener == null) {
            return;
        }
        reportRequestAdScucess();
        addNumCount(1);
        coreListener.onReceiveAdSuccess(this);
        // A banner counts as shown as soon as it loads.
        notifyShowAd();
    }

    @Override
    public void notifyShowAd() {
        reportShowAd();
        addNumCount(2);
        if (coreListener != null) {
            coreListener.onShowAd(this);
        }
    }

    @Override
    public void notifyClickAd() {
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

    public abstract void onPause();

    public abstract void onResume();
}
