/*
 * Loads a rewarded video through the SDK and plays it later on demand. startRequestAd reads an
 * "appid,pid" pair from the platform config and needs the shared AliSdkManager to be initialized
 * already. If it is not, the request starts init and fails; if it is, the load runs on the UI
 * thread. onReadyAd keeps the controller and sets the loaded flag only when the controller holds a
 * cached ad, and startShowAd plays through that controller. When playback completes, both
 * completion and reward are reported.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.properties.NGAVideoController;
import cn.alletia.nga.properties.NGAVideoListener;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAdController;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.jh.utils.DAULogger;

public class AliVideoAdapter extends DAUVideoAdapter {

    public final static int ADPLAT_ID = 654;
    private static String TAG = ADPLAT_ID + "------Ali Video ";

    /**
     * Cleared at each request and set only by onReadyAd when an ad is cached; isLoaded returns it.
     */
    private boolean isloaded = false;

    // 视频广告控制器
    private NGAdController controller;

    public AliVideoAdapter(Context context, DAUVideoConfig adzConfig,
            DAUAdPlatDistribConfig adPlatConfig, DAUVideoCoreListener listener) {
        super(context, adzConfig, adPlatConfig, listener);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // Reset so that isLoaded reads false while a new request is pending.
        isloaded = false;

        String adIdvalsStr = adPlatConfig.adIdVals;
        // "123,456" gives appid "123" and pid "456"; fewer than two entries returns false without
        // notifying.
        String[] adIdVals = adIdvalsStr.split(",");
        if (adIdVals != null && adIdVals.length >= 2) {
            final String appid = adIdVals[0];
            final String pid = adIdVals[1];
            log("appid : " + appid);
            log("pid : " + pid);
            if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
                return false;
            }

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }

            // SDK未初始化时先初始化，本次请求按失败处理
            if (AliSdkManager.getInstance().isInit() == false) {
                log("广告未初始化");
                // Init is started here without a callback, so this call both notifies the failure
                // and returns false; a later request can load once init has finished.
                AliSdkManager.getInstance().init(ctx, appid);
                notifyRequestAdFail("广告未初始化");
                return false;
            }

            ((Activity) ctx).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Kept only as a local; after loadAd the adapter holds no reference to these
                    // properties.
                    NGAVideoProperties properties = new NGAVideoProperties((Activity) ctx, appid, pid);
                    properties.setListener(mAdListener);
                    NGASDKFactory.getNGASDK().loadAd(properties);
                }
            });

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void startShowAd() {
        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // With no ready controller, a show request does nothing.
                if (controller != null) {
                    controller.showAd();
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    /**
     * Lifecycle hooks need no work for this SDK.
     */
    @Override
    public void onPause() {
        

    }

    @Override
    public void onResume() {
        

    }

    @Override
    public void onFinishClearCache() {
        // Only the listener is dropped; the stored controller stays.
        if (mAdListener != null) {
            mAdListener = null;
        }
    }

    //super 部分
    @Override
    public void requestTimeOut() {
        // Unlike the splash adapter, no timeout flag is kept, so callbacks here are not filtered
        // by timeout.
        finish();
    }

    private void log(String msg) {
        TAG = adPlatConfig.platId + "------Ali Video  ";
        DAULogger.LogDByDebug(TAG + msg);
    }

    // 视频广告监听
    private NGAVideoListener mAdListener = new NGAVideoListener() {
        @Override
        public void onShowAd() {
            // 显示广告的回调方法
            log("onShowAd");
            notifyVideoStarted();
        }

        @Override
        public void onClickAd() {
            // 点击广告的回调方法
            log("onClickAd");
        }

        @Override
        public void onCloseAd() {
            // 关闭广告的回调方法
            log("onCloseAd");
            // new Handler() binds to the looper of the calling thread, and the close is reported
            // there after 100 ms.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    notifyCloseVideoAd();
                }
            }, 100);

        }

        @Override
        public void onErrorAd(int errorCode, String errorMessage) {
            // 广告发生错误时的回调
            log("onErrorAd code=" + errorCode);
            notifyRequestAdFail(errorMessage);
        }

        @Override
        public void onRequestAd() {
            // 请求广告的回调方法
            log("onRequestAd");
        }

        @Override
        public <T extends NGAdController> void onReadyAd(T controller) {
            // 广告素材加载成功后的回调
            log("onReadyAd");
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            // The cast requires an NGAVideoController. If no ad is cached, this callback reports
            // neither success nor failure.
            if (controller != null && ((NGAVideoController) controller).hasCacheAd()) {
                isloaded = true;
                AliVideoAdapter.this.controller = controller;
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onCompletedAd() {
            // 完成播放的回调方法
            log("onCompletedAd");
            notifyVideoCompleted();
            // The reward is reported with an empty string right after completion.
            notifyVideoRewarded("");
        }
    };
}
