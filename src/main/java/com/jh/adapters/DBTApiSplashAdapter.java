package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.listenser.DAUSplashCoreListener;
import com.weltaria.api.view.SplashView;
import com.weltaria.common.utils.TypeUtil;

/**
 * Splash of the self-served ad SDK. adIdVals: "apiId,appId,locationId".
 */
public class DBTApiSplashAdapter extends DAUSplashAdapter {
    /**
     * The same platform id as the native and video adapters; the kind keeps them apart.
     */
    public final static int ADPLAT_ID = 801;

    private SplashView splashView;

    public DBTApiSplashAdapter(ViewGroup rootView, Context ctx, DAUSplashConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUSplashCoreListener listener) {
        super(rootView, ctx, adzConfig, adPlatConfig, listener);
    }

    @Override
    public boolean startRequestAd() {
        String[] vals = adPlatConfig.adIdVals.split(",");
        // Same guard as the other adapters: three values and a live Activity.
        if (vals.length < 3 || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        splashView = new SplashView(ctx, TypeUtil.ObjectToIntDef(vals[0], 0), vals[1], vals[2], new DBTApiBannerAdapter.DBTApiDelegate() {
            @Override
            void onUi(String event, String error) {
                if ("success".equals(event)) {
                    // The view joins the root only after a successful load, so a failed request
                    // leaves the root untouched.
                    rootView.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    notifyRequestAdSuccess();
                } else if ("failed".equals(event)) {
                    notifyRequestAdFail(error);
                } else if ("displayed".equals(event)) {
                    notifyShowAd();
                } else if ("clicked".equals(event)) {
                    notifyClickAd();
                } else if ("closed".equals(event)) {
                    // On close the view leaves the root. onFinishClearCache destroys it
                    // afterwards.
                    rootView.removeView(splashView);
                    notifyCloseAd();
                }
            }
        });
        splashView.load();
        return true;
    }

    @Override
    public void requestTimeOut() {
        finish();
    }

    @Override
    public void onFinishClearCache() {
        // The null check covers a clear that runs before any request or runs twice.
        if (splashView != null) {
            splashView.onDestroy();
            splashView = null;
        }
    }
}
