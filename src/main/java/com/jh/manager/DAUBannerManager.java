package com.jh.manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jh.adapters.DAUBannerAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.listenser.DAUBannerCoreListener;
import com.jh.listenser.DAUBannerListener;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.AdsUtil;

/**
 * The banner: shown in the app's container, asked of the platforms in order when none is there.
 */
class DAUBannerManager extends DAUWaterfall<DAUBannerAdapter> implements DAUBannerCoreListener {

    private final DAUAdsManagerBase manager;
    private ViewGroup container;
    private DAUBannerListener listener;
    /**
     * True from the current adapter's success until a close or a new start.
     */
    private boolean loaded;

    DAUBannerManager(DAUAdsManagerBase manager, Context ctx, ViewGroup container, DAUBannerListener listener) {
        super("banner");
        this.manager = manager;
        this.ctx = ctx;
        this.container = container;
        this.listener = listener;
    }

    void show() {
        // The container is shown again even when no new request follows.
        container.setVisibility(View.VISIBLE);
        // With an adapter already present, or AdsUtil refusing banners now, no request is made.
        if (current != null || !AdsUtil.getInstance().canShowBanner()) {
            return;
        }
        loaded = false;
        // The app hears a false start as the failure "no banner config".
        if (!start(ctx, DAUAdzManager.getInstance().getConfig(DAULocalConfig.ADS_TYPE_BANNER), 0)) {
            onAllFailed("no banner config");
        }
    }

    void hide() {
        container.setVisibility(View.GONE);
    }

    boolean isLoaded() {
        return loaded;
    }

    @Override
    protected DAUBannerAdapter newAdapter(DAUAdPlatDistribConfig plat) {
        // The constructor must take exactly these types in this order, with the container first.
        return (DAUBannerAdapter) manager.newAdapter(kind, plat.platId,
                new Class<?>[]{ViewGroup.class, Context.class, DAUBannerConfig.class, DAUAdPlatDistribConfig.class, DAUBannerCoreListener.class},
                container, ctx, config, plat, this);
    }

    @Override
    protected void onAllFailed(String msg) {
        if (listener != null) {
            listener.onReceiveAdFailed(msg);
        }
    }

    @Override
    public void onReceiveAdFailed(DAUBannerAdapter adapter, String error) {
        failed(adapter, error);
    }

    @Override
    public void onReceiveAdSuccess(DAUBannerAdapter adapter) {
        // Results from an adapter that is no longer current are ignored.
        if (adapter != current) {
            return;
        }
        loaded = true;
        if (listener != null) {
            listener.onReceiveAdSuccess();
        }
    }

    @Override
    public void onShowAd(DAUBannerAdapter adapter) {
        if (adapter == current && listener != null) {
            listener.onShowAd();
        }
    }

    @Override
    public void onClickAd(DAUBannerAdapter adapter) {
        if (adapter == current && listener != null) {
            listener.onClickAd();
        }
    }

    @Override
    public void onCloseAd(DAUBannerAdapter adapter) {
        if (adapter != current) {
            return;
        }
        // The waterfall is stopped before the app hears of the close.
        stop();
        loaded = false;
        if (listener != null) {
            listener.onCloseAd();
        }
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
