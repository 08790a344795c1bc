package com.jh.adapters;

import android.content.Context;
import android.content.Intent;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;

/**
 * Rewarded video adapter base: loads ahead (isLoaded), plays on startShowAd and reports the
 * reward when the video was watched.
 */
public abstract class DAUVideoAdapter extends DAUAdsAdapter {

    protected DAUVideoCoreListener coreListener;

    public DAUVideoAdapter(Context ctx, DAUVideoConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUVideoCoreListener listener) {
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

    /** The result of the screen that the video opened on its host activity. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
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
        // A video loaded after a timeout or finish is not offered to the listener.
        if (isTimeOut || coreListener == null) {
            return;
        }
        reportRequestAdScucess();
        addNumCount(1);
        coreListener.onReceiveAdSuccess(this);
    }

    @Override
    public void notifyClickAd() {
        // A click is only reported and counted; the listener is not told.
        reportClickAd();
        addNumCount(3);
    }

    public void notifyVideoStarted() {
        // A video is counted as shown when it starts playing, not when it loads.
        reportShowAd();
        addNumCount(2);
        if (coreListener != null) {
            coreListener.onVideoStarted(this);
        }
    }

    public void notifyVideoCompleted() {
        if (coreListener != null) {
            coreListener.onVideoCompleted(this);
        }
    }

    /**
     * The reward text goes to the listener as given and is not counted.
     */
    public void notifyVideoRewarded(String reward) {
        if (coreListener != null) {
            coreListener.onVideoRewarded(this, reward);
        }
    }

    public void notifyCloseVideoAd() {
        if (coreListener != null) {
            coreListener.onCloseAd(this);
        }
    }

    public abstract boolean startRequestAd();

    public abstract void startShowAd();

    public abstract boolean isLoaded();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onFinishClearCache();
}
