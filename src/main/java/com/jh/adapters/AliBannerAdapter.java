/*
 * Serves banner ads from the NGA SDK through the DAU banner adapter base. startRequestAd reads
 * "appid,pid" from adPlatConfig.adIdVals and checks the activity, a close cooldown and SDK
 * initialisation. If init has not finished, it starts init and gives up on this round. It then
 * builds a RelativeLayout container and calls loadAd on the UI thread. The listener attaches and
 * shows the first ready ad and reports success, and on close it records the close time in
 * AliSdkManager.closeBannerTime, which blocks later requests for the cooldown period.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.properties.NGABannerListener;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAdController;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.listenser.DAUBannerCoreListener;
import com.jh.utils.DAULogger;

public class AliBannerAdapter extends DAUBannerAdapter {
    // 渠道id
    public final static int ADPLAT_ID = 654;
    /**
     * Each log call rebuilds TAG from adPlatConfig.platId, so this ADPLAT_ID-based value only
     * holds until the first log.
     */
    private static String TAG = ADPLAT_ID + "------Ali Banner ";

    private RelativeLayout adView;
    /**
     * Makes sure one request attaches and reports at most one ad; startRequestAd resets it to
     * false.
     */
    private boolean mIsLoad = false;

    private NGABannerListener BannerAdListener = new NGABannerListener() {
        @Override
        public void onRequestAd() {
            log("onRequestAd");
        }

        @Override
        public <T extends NGAdController> void onReadyAd(T inLineAdController) {
            log("onReadyAd ctx : " + ctx);
            // A callback can arrive after the activity has started finishing; adding views then is
            // skipped.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            if (mIsLoad) {
                return;
            }
            mIsLoad = true;

            if (inLineAdController != null) {
                addAdView(adView);
                inLineAdController.showAd();
                notifyRequestAdSuccess();
            }

        }

        @Override
        public void onShowAd() {
            log("onShowAd");
        }

        @Override
        public void onCloseAd() {
            // The close time is a static on AliSdkManager, so the cooldown it starts covers every
            // banner adapter instance, not just this one.
            AliSdkManager.closeBannerTime = System.currentTimeMillis();
            log("onCloseAd:" + AliSdkManager.closeBannerTime);
            // Clears the host container from the base class before reporting the close and
            // finishing.
            rootView.removeAllViews();
            notifyCloseAd();
            finish();
        }

        @Override
        public void onErrorAd(int errorCode, String msg) {
            log("onErrorAd errorCode:" + errorCode + ", message:" + msg);
            notifyRequestAdFail(msg);
        }

        @Override
        public void onClickAd() {
            log("onClickAd");
            notifyClickAd();
        }
    };

    public AliBannerAdapter(ViewGroup rootView, Context ctx,
                            DAUBannerConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig,
                            DAUBannerCoreListener bannerCoreListener) {
        super(rootView, ctx, adzConfig, adPlatConfig, bannerCoreListener);
    }

    /**
     * 请求广告
     *
     * @return true 请求广告成功, false 请求广告失败
     */
    @Override
    public boolean startRequestAd() {
        log("广告开始");
        String platArgs = adPlatConfig.adIdVals;
        String[] vals = platArgs.split(",");
        mIsLoad = false;

        if (vals.length >= 2) {
            String appid = vals[0];
            String pid = vals[1];
            log("appid : " + appid);
            log("pid : " + pid);
            if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
                return false;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }

            // banCloseTime is parsed as a double and truncated, so "20.7" gives 20; a non-numeric
            // string makes Double.valueOf throw NumberFormatException.
            double closeTemp = Double.valueOf(((DAUBannerConfig) adzConfig).banCloseTime).intValue();
            // Values under 15 seconds, including 0, fall back to 60; for example 10 becomes 60,
            // while 20 stays 20.
            int closeTime = closeTemp < 15 ? 60 : (int) closeTemp;
            log("closeTime : " + (System.currentTimeMillis() - AliSdkManager.closeBannerTime));
            // Example: with closeTime 60 and a close 30 s ago, 30000 <= 60000.0, so the request is
            // refused.
            if (System.currentTimeMillis() - AliSdkManager.closeBannerTime <= closeTime * 1000.0) {
                return false;
            }
            // Init is only kicked off here; this request fails without a failure notification, and
            // a later request can load once init has completed.
            if (!AliSdkManager.getInstance().isInit()) {
                log("广告未初始化");
                AliSdkManager.getInstance().init(ctx, appid);
                return false;
            }

            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // adView is created here and attached later by onReadyAd, so it must exist
                    // before loadAd triggers that callback.
                    adView = new RelativeLayout(ctx);
                    NGABannerProperties properties = new NGABannerProperties((Activity) ctx, appid, pid, adView);
                    properties.setListener(BannerAdListener);
                    NGASDK ngasdk = NGASDKFactory.getNGASDK();
                    log("开始请求广告");
                    ngasdk.loadAd(properties);
                }
            });
            // True only means the load was scheduled; the result arrives through BannerAdListener.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onFinishClearCache() {
        // Drops the listener and container references so they can be collected after the adapter
        // is cleared.
        if (BannerAdListener != null) {
            BannerAdListener = null;
        }
        if (adView != null) {
            adView = null;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }


    @Override
    public void requestTimeOut() {
        // On timeout the adapter just finishes; no failure is reported here.
        finish();
    }

    private void log(String msg) {
        TAG = adPlatConfig.platId + "------Ali Banner ";
        DAULogger.LogDByDebug(TAG + msg);
    }

}
