package com.jh.manager;

import android.content.Context;
import android.content.Intent;

import com.jh.adapters.DAUVideoAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.jh.listenser.DAUVideoListener;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.AdsUtil;

/**
 * The rewarded video: loaded ahead from the platforms in order and kept until it is played; a
 * played (closed) video makes room for the next load.
 */
class DAUVideoManager extends DAUWaterfall<DAUVideoAdapter> implements DAUVideoCoreListener {

    private final DAUAdsManagerBase manager;
    private DAUVideoListener listener;
    private DAUVideoAdapter showing;

    DAUVideoManager(DAUAdsManagerBase manager, Context ctx, DAUVideoListener listener) {
        super("video");
        this.manager = manager;
        // ctx is set here and not only by start(), because load() reads the field before any
        // start().
        this.ctx = ctx;
        this.listener = listener;
    }

    /** Loads when nothing is loaded or loading. */
    void load() {
        // current stays set from the first platform asked until the close or until every platform
        // fails, so a load under way or a loaded video is never replaced.
        if (current == null) {
            start(ctx, DAUAdzManager.getInstance().getConfig(DAULocalConfig.ADS_TYPE_VIDEO), 0);
        }
    }

    /**
     * Asking whether a video is ready also starts a load when none is under way, so polling keeps
     * a video coming.
     */
    boolean isReady() {
        if (current != null && current.isLoaded()) {
            return true;
        }
        load();
        return false;
    }

    boolean show() {
        if (current == null || !current.isLoaded()) {
            return false;
        }
        // showing outlives the close, so the activity result of the played video still reaches its
        // adapter after current is cleared.
        showing = current;
        current.startShowAd();
        return true;
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (showing != null) {
            showing.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected DAUVideoAdapter newAdapter(DAUAdPlatDistribConfig plat) {
        return (DAUVideoAdapter) manager.newAdapter(kind, plat.platId,
                new Class<?>[]{Context.class, DAUVideoConfig.class, DAUAdPlatDistribConfig.class, DAUVideoCoreListener.class},
                ctx, config, plat, this);
    }

    @Override
    protected void onAllFailed(String msg) {
        listener.onReceiveAdFailed(msg);
    }

    @Override
    public void onReceiveAdFailed(DAUVideoAdapter adapter, String error) {
        failed(adapter, error);
    }

    @Override
    public void onReceiveAdSuccess(DAUVideoAdapter adapter) {
        // Events of a platform the waterfall passed over are ignored, here and in the callbacks
        // below.
        if (adapter == current) {
            listener.onReceiveAdSuccess();
        }
    }

    @Override
    public void onVideoStarted(DAUVideoAdapter adapter) {
        if (adapter == current) {
            listener.onVideoStarted();
        }
    }

    @Override
    public void onVideoCompleted(DAUVideoAdapter adapter) {
        if (adapter == current) {
            listener.onVideoCompleted();
        }
    }

    @Override
    public void onVideoRewarded(DAUVideoAdapter adapter, String reward) {
        if (adapter == current) {
            listener.onVideoRewarded(reward);
        }
    }

    @Override
    public void onCloseAd(DAUVideoAdapter adapter) {
        if (adapter != current) {
            return;
        }
        // The steps run in this order: the played adapter is dropped, the close is recorded in
        // AdsUtil, the game is told, and only then does a fresh waterfall start for the next
        // video.
        stop();
        AdsUtil.getInstance().setVideoClose();
        listener.onCloseAd();
        load();
    }

    void onPause() {
        if (current != null) {
            current.onPause();
        }
    }

    void onResume() {
        if (current != null) {
            current.onResume();
        }
    }
}
