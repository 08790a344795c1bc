package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.listenser.DAUBannerCoreListener;
import com.jh.utils.DAULogger;
import com.weltaria.api.utils.DBTDelegate;
import com.weltaria.api.view.BannerView;
import com.weltaria.common.utils.TypeUtil;

/**
 * Banner of the self-served ad SDK. adIdVals: "apiId,appId,locationId".
 */
public class DBTApiBannerAdapter extends DAUBannerAdapter {
    public final static int ADPLAT_ID = 801;

    private BannerView bannerView;

    public DBTApiBannerAdapter(ViewGroup rootView, Context ctx, DAUBannerConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUBannerCoreListener listener) {
        super(rootView, ctx, adzConfig, adPlatConfig, listener);
    }

    @Override
    public boolean startRequestAd() {
        // Fewer than three parts means no request, report or count; extra parts are ignored. A
        // non-numeric apiId becomes 0.
        String[] vals = adPlatConfig.adIdVals.split(",");
        // ctx must be an Activity; the cast is made before the SDK sees it.
        if (vals.length < 3 || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        bannerView = new BannerView(ctx, TypeUtil.ObjectToIntDef(vals[0], 0), vals[1], vals[2], new DBTApiDelegate() {
            @Override
            void onUi(String event, String error) {
                if ("success".equals(event)) {
                    // The view is placed before success is reported. After a timeout, addAdView
                    // skips it and the success is dropped.
                    addAdView(bannerView);
                    notifyRequestAdSuccess();
                } else if ("failed".equals(event)) {
                    notifyRequestAdFail(error);
                } else if ("clicked".equals(event)) {
                    notifyClickAd();
                } else if ("closed".equals(event)) {
                    // A closed banner leaves the container empty.
                    rootView.removeAllViews();
                    notifyCloseAd();
                }
            }
        });
        bannerView.load();
        return true;
    }

    @Override
    public void requestTimeOut() {
        // On timeout, the view is destroyed and the listener detached.
        finish();
    }

    @Override
    public void onFinishClearCache() {
        if (bannerView != null) {
            bannerView.onDestroy();
            // Nulled so a second finish does not destroy the view twice.
            bannerView = null;
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * The SDK's view events, handed on on the main thread (its data may arrive on another one).
     */
    static abstract class DBTApiDelegate implements DBTDelegate {
        /**
         * Bound to the main looper whichever thread builds the delegate.
         */
        private final Handler main = new Handler(Looper.getMainLooper());

        abstract void onUi(String event, String error);

        private void post(final String event, final String error) {
            DAULogger.LogDByDebug("DBTApi " + event + (error == null ? "" : " " + error));
            // Every event is posted, so onUi always runs on the main thread, in arrival order.
            main.post(new Runnable() {
                @Override
                public void run() {
                    onUi(event, error);
                }
            });
        }

        /**
         * The SDK calls this with no view; it raises no event.
         */
        public void onSpreadPrepareClosed() {
        }

        public void onRecieveSuccess(View view) {
            post("success", null);
        }

        public void onRecieveFailed(View view, String error) {
            post("failed", error);
        }

        public void onDisplayed(View view) {
            // Banners ignore "displayed" and "completed"; their show is counted on load.
            post("displayed", null);
        }

        public void onClosedAd(View view) {
            post("closed", null);
        }

        public void onClicked(View view) {
            post("clicked", null);
        }

        public void onCompleted(View view) {
            post("completed", null);
        }
    }
}
