/*
 * Loads a splash ad through the SDK into the given root view and reports each outcome through the
 * base adapter's notify methods. startRequestAd reads an "appid,pid" pair from the platform
 * config. On first use it initializes the shared AliSdkManager and continues in its callback;
 * otherwise it goes straight to initSplash, which builds the properties on the UI thread and asks
 * the SDK to load. The listener field turns SDK callbacks into notify calls, and onReadyAd shows
 * the ad at once through the returned controller. The adIsLoaded and isTimeOut flags decide
 * whether a success or show is still reported.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.properties.NGAWelcomeListener;
import cn.alletia.nga.properties.NGAWelcomeProperties;
import cn.alletia.nga.properties.NGAdController;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.listenser.DAUSplashCoreListener;
import com.jh.utils.DAULogger;

public class AliSplashAdapter extends DAUSplashAdapter {

    public final static int ADPLAT_ID = 654;

    /**
     * Non-final and static, so all instances share it; log rewrites it with the configured platId
     * on every call.
     */
    private static String TAG = ADPLAT_ID + "------Ali Splash ";

    // SDK对象
    private NGASDK ngasdk;
    private NGAWelcomeProperties properties;
    /**
     * Set at each request; onShowAd logs the elapsed milliseconds since then.
     */
    private long startTime;
    /**
     * Lets onReadyAd and onShowAd together call notifyRequestAdSuccess only once; nothing in this
     * class resets it.
     */
    private boolean adIsLoaded = false;

    public AliSplashAdapter(ViewGroup rootView, Context context, DAUSplashConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig,
            DAUSplashCoreListener listener) {
        super(rootView, context, adzConfig, adPlatConfig, listener);
    }

    @Override
    public boolean startRequestAd() {
        log("开屏广告开始");
        // 开始计时
        startTime = System.currentTimeMillis();
        String adIdvalsStr = adPlatConfig.adIdVals;
        // Expects at least "appid,pid": "123,456" gives appid "123" and pid "456", and later
        // entries are ignored; fewer than two entries returns false.
        String[] adIdVals = adIdvalsStr.split(",");
        if (adIdVals != null && adIdVals.length >= 2) {
            final String appid = adIdVals[0];
            final String pid = adIdVals[1];

            log(" appid : " + appid);
            log(" pid : " + pid);

            if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
                return false;
            }

            // The cast requires ctx to be an Activity, since the splash is built and shown on it.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }

            // 初始化
            ngasdk = NGASDKFactory.getNGASDK();
            // SDK未初始化时先初始化，成功后再加载广告
            if (AliSdkManager.getInstance().isInit() == false) {
                log("广告未初始化");
                // Returns true before init finishes; the load then goes on in onInitSucceed, or
                // the failure is reported from onInitFail.
                AliSdkManager.getInstance().init(ctx, appid, new AliSdkManager.OnAliInitListener() {
                    @Override
                    public void onInitSucceed() {
                        initSplash(appid, pid);
                    }

                    @Override
                    public void onInitFail() {
                        notifyRequestAdFail("广告未初始化");
                        log("init ali fail");
                    }
                });
                return true;
            }

            initSplash(appid, pid);
            return true;

        } else {
            return false;
        }
    }

    private void initSplash(String appid, String pid) {
        // Checked again because this may run later from the init callback, after the activity
        // finished or the request timed out.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        if (isTimeOut) {// 已超时则不再加载
            return;
        }

        // Marks the manager initialized so later requests skip init.
        AliSdkManager.getInstance().setInit(true);
        log("init ali success");

        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Kept in a field so onFinishClearCache can detach the listener from it.
                properties = new NGAWelcomeProperties((Activity) ctx, appid, pid, rootView);
                properties.setListener(SplashAdListener);
                ngasdk.loadAd(properties);
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // The listener is removed from properties before they are dropped, and the listener field
        // is then cleared too.
        if (ngasdk != null) {
            ngasdk = null;
        }
        if (properties != null) {
            properties.setListener(null);
            properties = null;
        }
        if (SplashAdListener != null) {
            SplashAdListener = null;
        }
    }

    //super 部分
    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        // initSplash and onShowAd both check this flag, so a late init or show after the timeout
        // is ignored.
        isTimeOut = true;
        finish();
    }

    private void log(String msg) {
        TAG = adPlatConfig.platId + "------Ali Splash ";
        DAULogger.LogDByDebug(TAG + msg);
    }

    // 开屏广告监听
    private NGAWelcomeListener SplashAdListener = new NGAWelcomeListener() {
        @Override
        public void onClickAd() {
            // 点击广告的回调方法
            log("onClickAd");
            notifyClickAd();
        }

        @Override
        public void onErrorAd(int errorCode, String errorMessage) {
            // 广告发生错误时的回调
            log("onErrorAd errorCode:" + errorCode + ", message:" + errorMessage);
            notifyRequestAdFail(errorMessage);
        }

        @Override
        public void onShowAd() {
            // 显示广告的回调方法
            log("onShowAd time:" + String.valueOf(System.currentTimeMillis() - startTime));
            // After a timeout nothing is reported, not even the show.
            if (isTimeOut) {//处理超时
                return;
            }
            // Whichever of onReadyAd or onShowAd runs first reports success; the flag keeps it to
            // one call.
            if (adIsLoaded == false) {
                notifyRequestAdSuccess();
            }
            adIsLoaded = true;
            notifyShowAd();
        }

        @Override
        public void onCloseAd() {
            // 关闭广告的回调方法
            log("onCloseAd");
            notifyCloseAd();

        }

        @Override
        public <T extends NGAdController> void onReadyAd(T controller) {
            // 广告素材加载成功后的回调
            log("onReadyAd");
            // With no live activity the ad is neither reported nor shown.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            if (adIsLoaded == false) {
                notifyRequestAdSuccess();
            }
            adIsLoaded = true;
            if (controller != null) {
                // A splash needs no separate show step; it is shown as soon as it is ready.
                controller.showAd();
            }
        }

        @Override
        public void onRequestAd() {
            // 请求广告的回调方法
            log("onRequestAd");
        }

        // Countdown ticks are ignored.
        @Override
        public void onTimeTickAd(long leftTime) {
        }
    };
}
