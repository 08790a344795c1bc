package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.weltaria.api.view.InsertView;
import com.weltaria.common.utils.TypeUtil;

/**
 * Rewarded video of the self-served ad SDK: a video ad played in its video screen; the reward
 * follows a completed play. adIdVals: "apiId,appId,locationId".
 */
public class DBTApiVideoAdapter extends DAUVideoAdapter {
    /**
     * The same platform id as the native and splash adapters.
     */
    public final static int ADPLAT_ID = 801;

    private InsertView videoView;
    /**
     * True from "success" until "closed". isLoaded and startShowAd both rely on it.
     */
    private boolean loaded;

    public DBTApiVideoAdapter(Context ctx, DAUVideoConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUVideoCoreListener listener) {
        super(ctx, adzConfig, adPlatConfig, listener);
    }

    @Override
    public boolean startRequestAd() {
        String[] vals = adPlatConfig.adIdVals.split(",");
        if (vals.length < 3 || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Reset before each new request, so an earlier ad never counts as loaded.
        loaded = false;
        videoView = new InsertView(ctx, TypeUtil.ObjectToIntDef(vals[0], 0), vals[1], vals[2], new DBTApiBannerAdapter.DBTApiDelegate() {
            @Override
            void onUi(String event, String error) {
                if ("success".equals(event)) {
                    loaded = true;
                    notifyRequestAdSuccess();
                } else if ("failed".equals(event)) {
                    notifyRequestAdFail(error);
                } else if ("displayed".equals(event)) {
                    notifyVideoStarted();
                } else if ("clicked".equals(event)) {
                    notifyClickAd();
                } else if ("completed".equals(event)) {
                    notifyVideoCompleted();
                    // Every completed play also grants the reward, with an empty reward string.
                    notifyVideoRewarded("");
                } else if ("closed".equals(event)) {
                    // A closed video is used up, so another request is needed before the next
                    // show.
                    loaded = false;
                    notifyCloseVideoAd();
                }
            }
        });
        videoView.load();
        return true;
    }

    @Override
    public void startShowAd() {
        // Without a loaded ad the call does nothing, and no callback follows.
        if (videoView != null && loaded) {
            videoView.show();
        }
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /** The video screen's result (click, completion), handed on by the host activity. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data are not handed on.
        if (videoView != null && data != null) {
            videoView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void requestTimeOut() {
        finish();
    }

    /**
     * Pause and resume need nothing for this platform.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onFinishClearCache() {
        if (videoView != null) {
            videoView.onDestroy();
            videoView = null;
        }
    }
}
