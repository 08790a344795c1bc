package com.jh.manager;

import android.content.Context;
import android.view.ViewGroup;

import com.jh.adapters.DAUSplashAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.listenser.DAUSplashCoreListener;
import com.jh.listenser.DAUSplashListener;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.AdsUtil;

/**
 * The splash of the start screen: the platforms in order, each within the zone's reqOutTime; the
 * first that loads shows itself in the container until it closes.
 */
class DAUSplashManager extends DAUWaterfall<DAUSplashAdapter> implements DAUSplashCoreListener {

    private final DAUAdsManagerBase manager;
    private ViewGroup container;
    private DAUSplashListener listener;

    DAUSplashManager(DAUAdsManagerBase manager, ViewGroup container, DAUSplashListener listener) {
        super("splash");
        this.manager = manager;
        this.container = container;
        this.listener = listener;
    }

    /**
     * Every early exit still reaches listener.onReceiveAdFailed, so AdsManager can mark the
     * welcome screen ready and it never waits on a splash that won't come.
     */
    void start(Context ctx) {
        if (!AdsUtil.getInstance().canShowSplash()) {
            listener.onReceiveAdFailed("splash delayed");
            return;
        }
        if (!start(ctx, DAUAdzManager.getInstance().getConfig(DAULocalConfig.ADS_TYPE_SPLASH), 0)) {
            onAllFailed("no splash config");
        }
    }

    @Override
    protected DAUSplashAdapter newAdapter(DAUAdPlatDistribConfig plat) {
        // The Class array and the arguments after it must stay in the same order, with the
        // container first.
        return (DAUSplashAdapter) manager.newAdapter(kind, plat.platId,
                new Class<?>[]{ViewGroup.class, Context.class, DAUSplashConfig.class, DAUAdPlatDistribConfig.class, DAUSplashCoreListener.class},
                container, ctx, config, plat, this);
    }

    @Override
    protected void onAllFailed(String msg) {
        listener.onReceiveAdFailed(msg);
    }

    @Override
    public void onReceiveAdFailed(DAUSplashAdapter adapter, String error) {
        failed(adapter, error);
    }

    @Override
    public void onReceiveAdSuccess(DAUSplashAdapter adapter) {
        // Only the platform being asked now reports. Callbacks of one already passed over are
        // ignored.
        if (adapter == current) {
            listener.onReceiveAdSuccess();
        }
    }

    @Override
    public void onShowAd(DAUSplashAdapter adapter) {
        if (adapter == current) {
            listener.onShowAd();
        }
    }

    @Override
    public void onClickAd(DAUSplashAdapter adapter) {
        if (adapter == current) {
            listener.onClickAd();
        }
    }

    @Override
    public void onCloseAd(DAUSplashAdapter adapter) {
        if (adapter != current) {
            return;
        }
        // stop() runs before the listener hears of the close, so the adapter is finished and
        // current is null. onPause and onResume then reach no platform.
        stop();
        listener.onCloseAd();
    }

    /**
     * Lifecycle calls go only to the platform asked now. Nothing is sent after a close or after
     * every platform failed.
     */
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
