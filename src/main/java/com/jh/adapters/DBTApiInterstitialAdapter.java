package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.weltaria.api.view.InsertView;
import com.weltaria.common.utils.TypeUtil;

/**
 * Interstitial of the self-served ad SDK (image, html or video, as the server sends).
 * adIdVals: "apiId,appId,locationId".
 */
public class DBTApiInterstitialAdapter extends DAUInterstitialAdapter {
    public final static int ADPLAT_ID = 802;

    private InsertView insertView;
    private boolean loaded;

    public DBTApiInterstitialAdapter(Context ctx, DAUInterstitialConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener listener) {
        super(ctx, adzConfig, adPlatConfig, listener);
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean startRequestAd() {
        String[] vals = adPlatConfig.adIdVals.split(",");
        if (vals.length < 3 || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Cleared first so isLoaded is false while a new request runs.
        loaded = false;
        // Reuses the banner delegate for the same hand-off to the main thread.
        insertView = new InsertView(ctx, TypeUtil.ObjectToIntDef(vals[0], 0), vals[1], vals[2], new DBTApiBannerAdapter.DBTApiDelegate() {
            @Override
            void onUi(String event, String error) {
                if ("success".equals(event)) {
                    loaded = true;
                    notifyRequestAdSuccess();
                } else if ("failed".equals(event)) {
                    notifyRequestAdFail(error);
                } else if ("displayed".equals(event)) {
                    notifyShowAd();
                } else if ("clicked".equals(event)) {
                    notifyClickAd();
                } else if ("closed".equals(event)) {
                    // A closed ad is used up and needs a new request before the next show.
                    loaded = false;
                    removeView();
                    notifyCloseAd();
                }
            }
        });
        // A non-numeric clsbtnSize becomes 0.
        insertView.setClsBtn(adPlatConfig.clsbtnPosition, TypeUtil.ObjectToIntDef(adPlatConfig.clsbtnSize, 0));
        insertView.load();
        return true;
    }

    /** Image and html ads show over the screen; a video ad opens its own screen. */
    @Override
    public void startShowAd() {
        if (insertView == null || !loaded) {
            return;
        }
        // Added to the activity only once; a second show reuses the attached view.
        if (insertView.getParent() == null) {
            ((Activity) ctx).addContentView(insertView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        insertView.show();
    }

    /** The video screen's result (click, completion), handed on by the host activity. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data are not passed on.
        if (insertView != null && data != null) {
            insertView.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void removeView() {
        if (insertView != null && insertView.getParent() != null) {
            ((ViewGroup) insertView.getParent()).removeView(insertView);
        }
    }

    /**
     * The view is kept on timeout; the listener has already been told of the failure.
     */
    @Override
    public void requestTimeOut() {
    }

    @Override
    public void onFinishClearCache() {
        if (insertView != null) {
            // Detached from its parent before it is destroyed.
            removeView();
            insertView.onDestroy();
            insertView = null;
        }
    }
}
