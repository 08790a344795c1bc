package com.jh.manager;

import android.content.Context;
import android.content.Intent;

import com.jh.adapters.DAUInterstitialAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.listenser.DAUInterstitialListener;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.AdsUtil;
import com.jh.utils.DAULogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Interstitials: every platform of the zone loads ahead (and again after each close); a show takes
 * the loaded one of the highest priority, and among equals the one furthest below its share
 * (shows / percent).
 */
class DAUInterstitialManager implements DAUInterstitialCoreListener {

    private final DAUAdsManagerBase manager;
    private Context ctx;
    private DAUInterstitialListener listener;
    /**
     * Kept in sortPlats order. destroy empties it, and load fills it again.
     */
    private List<DAUInterstitialAdapter> adapters = new ArrayList<>();
    /**
     * The place of the current show, handed to setIntersClose on close for pacing.
     */
    private String showPlace = "";
    private DAUInterstitialAdapter showing;

    DAUInterstitialManager(DAUAdsManagerBase manager, Context ctx, DAUInterstitialListener listener) {
        this.manager = manager;
        this.ctx = ctx;
        this.listener = listener;
    }

    void load() {
        DAUAdzBaseConfig config = DAUAdzManager.getInstance().getConfig(DAULocalConfig.ADS_TYPE_INTERS);
        if (config == null) {
            return;
        }
        // One adapter per platform. A platform with no "inters" class is skipped.
        for (DAUAdPlatDistribConfig plat : DAUWaterfall.sortPlats(config)) {
            DAUInterstitialAdapter adapter = (DAUInterstitialAdapter) manager.newAdapter("inters", plat.platId,
                    new Class<?>[]{Context.class, DAUInterstitialConfig.class, DAUAdPlatDistribConfig.class, DAUInterstitialCoreListener.class},
                    ctx, config, plat, this);
            if (adapter != null) {
                adapters.add(adapter);
                // All platforms load at once, not one after another.
                adapter.startloadInter();
            }
        }
    }

    DAUInterstitialAdapter getReadyAdapter() {
        DAUInterstitialAdapter best = null;
        for (DAUInterstitialAdapter adapter : adapters) {
            if (!adapter.isLoaded()) {
                continue;
            }
            // Highest priority wins. Between equals the lower share wins: at 0.5 and 0.3 the 0.3
            // adapter is picked. On a full tie the earlier one is kept, because the comparison is
            // strict.
            if (best == null || adapter.getAdPriority() > best.getAdPriority()
                    || adapter.getAdPriority() == best.getAdPriority()
                    && adapter.getShowNumPercent() < best.getShowNumPercent()) {
                best = adapter;
            }
        }
        return best;
    }

    /** Shows one when the place may show one now; a failed platform loads again meanwhile. */
    boolean show(String place) {
        // AdsUtil paces each place; when it refuses, nothing is loaded again.
        if (!AdsUtil.getInstance().canShowIntertitial(ctx, place)) {
            return false;
        }
        DAUInterstitialAdapter adapter = getReadyAdapter();
        if (adapter == null) {
            // With nothing ready, only the platforms whose load failed start again, and the call
            // still returns false.
            for (DAUInterstitialAdapter a : adapters) {
                if (a.isLoadFaile()) {
                    a.startloadInter();
                }
            }
            return false;
        }
        // Place and adapter are stored before the show, so a close during the show finds them.
        showPlace = place;
        showing = adapter;
        adapter.startShowAd();
        return true;
    }

    /** The ad on show is cleared (its adapter finishes) and the zone's platforms load again. */
    void close() {
        if (showing != null) {
            // The app hears the close here even when the game closes the ad. Then every adapter
            // finishes and a fresh set loads.
            onCloseAd(showing);
            destroy();
            load();
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (showing != null) {
            showing.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onReceiveAdFailed(DAUInterstitialAdapter adapter, String error) {
        // A single platform's failure is only logged; the app hears nothing.
        DAULogger.LogDByDebug("inters " + adapter.getClass().getSimpleName() + " failed: " + error);
    }

    @Override
    public void onReceiveAdSuccess(DAUInterstitialAdapter adapter) {
        // listener must not be null, since every callback uses it unchecked.
        listener.onReceiveAdSuccess();
    }

    @Override
    public void onShowAd(DAUInterstitialAdapter adapter) {
        listener.onShowAd();
    }

    @Override
    public void onClickAd(DAUInterstitialAdapter adapter) {
        listener.onClickAd();
    }

    @Override
    public void onCloseAd(DAUInterstitialAdapter adapter) {
        // Clearing showing makes a later close() do nothing.
        showing = null;
        AdsUtil.getInstance().setIntersClose(showPlace);
        listener.onCloseAd();
    }

    void onPause() {
        for (DAUInterstitialAdapter adapter : adapters) {
            adapter.onPause();
        }
    }

    void onResume() {
        for (DAUInterstitialAdapter adapter : adapters) {
            adapter.onResume();
        }
    }

    void destroy() {
        for (DAUInterstitialAdapter adapter : adapters) {
            // Loading stops before finish, and the list is cleared so load builds new adapters.
            adapter.stopLoad();
            adapter.finish();
        }
        adapters.clear();
    }
}
