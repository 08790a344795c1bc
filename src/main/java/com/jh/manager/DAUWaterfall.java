package com.jh.manager;

import android.content.Context;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.jh.utils.DAULogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One request of an ad zone over its platforms: the platforms are asked one after the other in
 * their order (priority, then percent, highest first) until one answers with an ad; a platform
 * that fails, times out or can't request now passes to the next. Only the platform asked now
 * (current) is listened to.
 */
abstract class DAUWaterfall<A extends DAUAdsAdapter> {

    protected final String kind;
    protected Context ctx;
    protected DAUAdzBaseConfig config;
    protected A current;
    /**
     * plats starts empty, so stop() before any start() only sets next to 0.
     */
    private List<DAUAdPlatDistribConfig> plats = new ArrayList<>();
    private int next;
    private int status;

    DAUWaterfall(String kind) {
        this.kind = kind;
    }

    /** Starts the request; false when the zone has no config. */
    boolean start(Context ctx, DAUAdzBaseConfig config, int status) {
        this.ctx = ctx;
        this.config = config;
        // The status is kept even when config is null, and every platform's handle() gets it.
        this.status = status;
        if (config == null) {
            return false;
        }
        plats = sortPlats(config);
        next = 0;
        requestNext();
        return true;
    }

    static List<DAUAdPlatDistribConfig> sortPlats(DAUAdzBaseConfig config) {
        // The sort works on a copy, so the zone's own list keeps its order. For example, (priority
        // 5, percent 0.3), (2, 0.9), (5, 0.7) sort as (5, 0.7), (5, 0.3), (2, 0.9).
        List<DAUAdPlatDistribConfig> list = new ArrayList<>(config.adPlatDistribConfigs);
        Collections.sort(list, new Comparator<DAUAdPlatDistribConfig>() {
            @Override
            public int compare(DAUAdPlatDistribConfig a, DAUAdPlatDistribConfig b) {
                if (a.priority != b.priority) {
                    return b.priority - a.priority;
                }
                return Double.compare(b.percent, a.percent);
            }
        });
        return list;
    }

    private void requestNext() {
        while (next < plats.size()) {
            // next moves past the platform before it is asked, so a failure reported inside
            // handle() goes on to the one after it.
            A adapter = newAdapter(plats.get(next++));
            // A platform whose adapter can't be built is skipped.
            if (adapter == null) {
                continue;
            }
            current = adapter;
            // When handle() is true the request is under way and its answer comes by callback.
            if (adapter.handle(status)) {
                return;
            }
            if (current != adapter) {
                return; // its failure already went on to the next platform
            }
            adapter.finish();
        }
        // current is cleared before onAllFailed, so late callbacks are ignored and a video load()
        // can start again from inside it.
        current = null;
        onAllFailed("no platform of " + kind + " has an ad");
    }

    /** A platform failed (or timed out): let it go and ask the next. */
    void failed(A adapter, String msg) {
        DAULogger.LogDByDebug(kind + " " + adapter.getClass().getSimpleName() + " failed: " + msg);
        // A failure from an adapter that is no longer current, such as a late timeout or one after
        // stop(), changes nothing.
        if (adapter != current) {
            return;
        }
        adapter.finish();
        requestNext();
    }

    /** Drops the request; its platform gets no more say. */
    void stop() {
        // next goes to the end so that no later failure moves on. current is cleared before
        // finish(), so callbacks fired during finish() are ignored.
        next = plats.size();
        if (current != null) {
            A adapter = current;
            current = null;
            adapter.finish();
        }
    }

    protected abstract A newAdapter(DAUAdPlatDistribConfig plat);

    protected abstract void onAllFailed(String msg);
}
