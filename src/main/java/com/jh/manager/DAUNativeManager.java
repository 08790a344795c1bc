package com.jh.manager;

import android.content.Context;

import com.jh.adapters.DAUNativeAdapter;
import com.jh.adapters.DAUNativeAdsInfo;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUNativeConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.listenser.DAUNativeCoreListener;
import com.jh.listenser.DAUNativeListener;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.AdsUtil;

import java.util.List;

/**
 * One native (feed) ad request of the app: the platforms in order until one gives ad data.
 */
class DAUNativeManager extends DAUWaterfall<DAUNativeAdapter> implements DAUNativeCoreListener {

    private final DAUAdsManagerBase manager;
    private DAUNativeListener listener;

    DAUNativeManager(DAUAdsManagerBase manager, DAUNativeListener listener) {
        super("native");
        this.manager = manager;
        this.listener = listener;
    }

    /**
     * Pacing is checked first: when AdsUtil says a native ad is too soon, the listener fails at
     * once and no platform is asked. num is handed on as the status each platform's handle() gets.
     */
    void request(Context ctx, int num) {
        if (!AdsUtil.getInstance().canShowNative(ctx)) {
            listener.onReceiveAdFailed("native too soon");
            return;
        }
        if (!start(ctx, DAUAdzManager.getInstance().getConfig(DAULocalConfig.ADS_TYPE_NATIVE), num)) {
            onAllFailed("no native config");
        }
    }

    @Override
    protected DAUNativeAdapter newAdapter(DAUAdPlatDistribConfig plat) {
        return (DAUNativeAdapter) manager.newAdapter(kind, plat.platId,
                new Class<?>[]{Context.class, DAUNativeConfig.class, DAUAdPlatDistribConfig.class, DAUNativeCoreListener.class},
                ctx, config, plat, this);
    }

    @Override
    protected void onAllFailed(String msg) {
        listener.onReceiveAdFailed(msg);
    }

    @Override
    public void onReceiveAdFailed(DAUNativeAdapter adapter, String error) {
        failed(adapter, error);
    }

    @Override
    public void onReceiveAdSuccess(DAUNativeAdapter adapter, List<DAUNativeAdsInfo> list) {
        // An answer from a platform the waterfall has already passed over is dropped, so the game
        // hears only one answer.
        if (adapter != current) {
            return;
        }
        // Indexes run 0 to size-1 within this one answer. AdsManager's feed listener numbers them
        // again across all feed requests.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).index = i;
        }
        listener.onReceiveAdSuccess(list);
    }
}
