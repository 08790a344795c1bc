/*
 * Loads and shows interstitial ads from the NGA SDK for the DAU interstitial adapter base.
 * startRequestAd refuses Huawei/EMUI devices and vivo devices on API 22, validates the "appid,pid"
 * pair and the activity, and makes sure the SDK is initialised. It then starts a load on the UI
 * thread. onReadyAd stores the controller and sets isloaded. startShowAd later shows that
 * controller. Close, error and cache clearing reset isloaded and drop the controller.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.properties.NGAInsertController;
import cn.alletia.nga.properties.NGAInsertListener;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAdController;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;

public class AliInterstitialAdapter extends DAUInterstitialAdapter {
    // 渠道id
    public final static int ADPLAT_ID = 654;
    private static String TAG = ADPLAT_ID + "------Ali Interstitial ";
    private NGAInsertProperties mProperties;
    private NGAInsertController controller;
    /**
     * True from a ready callback with a controller until the ad is shown, closed, fails or is
     * cleared; isLoaded returns it directly.
     */
    private boolean isloaded;

    private NGAInsertListener InsertAdListener = new NGAInsertListener() {

        @Override
        public void onShowAd() {
            log("onShowAd");
            notifyShowAd();
        }

        @Override
        public void onCloseAd() {
            // Clearing the controller on close makes a later startShowAd finish instead of showing
            // the same ad again.
            isloaded = false;
            controller = null;
            log("onCloseAd");
            notifyCloseAd();
        }

        @Override
        public void onRequestAd() {
            log("onRequestAd");
        }

        @Override
        public <T extends NGAdController> void onReadyAd(T controller) {
            log("onReadyAd");
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            if (controller != null) {
                isloaded = true;
                // The parameter shadows the field, so the outer field is named through
                // AliInterstitialAdapter.this.
                AliInterstitialAdapter.this.controller = (NGAInsertController) controller;
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail("广告controller为空");
            }

        }

        @Override
        public void onClickAd() {
            log("onClickAd");
            notifyClickAd();
        }

        @Override
        public void onErrorAd(int errorCode, String msg) {

            isloaded = false;
            log("onErrorAd errorCode:" + errorCode + ", message:" + msg);
            notifyRequestAdFail(msg);
        }
    };

    public AliInterstitialAdapter(Context ctx, DAUInterstitialConfig adzConfig,
                                  DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener listener) {
        super(ctx, adzConfig, adPlatConfig, listener);
    }

    @Override
    public boolean startRequestAd() {
        // Resets at the start of each request so a stale ready state cannot be reported while the
        // new load runs.
        isloaded = false;
        log("ali 插屏广告开始");
        String platArgs = adPlatConfig.adIdVals;
        String[] vals = platArgs.split(",");

        if (vals.length >= 2) {
            String appid = vals[0];
            String pid = vals[1];
            log(" appid : " + appid);
            log(" pid : " + pid);

            //插屏拉取需禁用华为手机 & ROM=EMUI，vivo Android Level=22
            String phoneMANUFACTURER = Build.MANUFACTURER;
            int phoneSDK_INT = Build.VERSION.SDK_INT;
            log("判断该机型为：" + phoneMANUFACTURER + " Android Level为：" + Build.VERSION.SDK_INT);
            // These device checks run before the ids are validated, so on those devices the
            // request returns false even with valid ids, and no failure is notified.
            if ("huawei".equalsIgnoreCase(phoneMANUFACTURER) || OSUtils.ROM.EMUI.equals(OSUtils.getRomType())) {
                log("阿里插屏广告在华为手机上存在黑屏问题，暂时屏蔽");
                return false;
            } else if ("vivo".equalsIgnoreCase(phoneMANUFACTURER) && phoneSDK_INT == 22) {
                log("阿里插屏广告在vivo 22手机上存在崩溃问题，暂时屏蔽");
                return false;
            }
            if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
                return false;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }
            // Unlike the banner adapter, this path also notifies failure after starting init.
            if (!AliSdkManager.getInstance().isInit()) {
                log("广告未初始化");
                AliSdkManager.getInstance().init(ctx, appid);
                notifyRequestAdFail("广告未初始化");
                return false;
            }

            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // No container view is passed for the interstitial; the properties object is
                    // kept so onFinishClearCache can detach its listener.
                    mProperties = new NGAInsertProperties((Activity) ctx, appid, pid, null);
                    mProperties.setListener(InsertAdListener);
                    NGASDK ngasdk = NGASDKFactory.getNGASDK();
                    ngasdk.loadAd(mProperties);
                }
            });
            // True means the load was scheduled; success or failure comes through
            // InsertAdListener.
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
                // The controller is set only by onReadyAd; if it is null (never ready, or already
                // closed), the adapter finishes instead of showing.
                if (controller != null) {
                    controller.showAd();
                    // Once the ad is shown, isLoaded stops reporting this ad as available.
                    isloaded = false;
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    @Override
    public void onFinishClearCache() {
        isloaded = false;
        if (controller != null) {
            // Cancels any pending work and closes the ad before dropping the reference.
            controller.cancelAd();
            controller.closeAd();
            controller = null;
        }

        if (mProperties != null) {
            // Detaching the listener keeps late SDK callbacks from reaching this adapter after it
            // is cleared.
            mProperties.setListener(null);
            mProperties = null;
        }

        if (InsertAdListener != null) {
            InsertAdListener = null;
        }
    }

    @Override
    public void requestTimeOut() {
        // A timeout only finishes the adapter, with no failure notification from here.
        finish();
    }

    private void log(String msg) {
        // Rebuilds TAG from the configured platId on every call, replacing the ADPLAT_ID-based
        // default.
        TAG = adPlatConfig.platId + "------Ali Interstitial ";
        DAULogger.LogDByDebug(TAG + msg);
    }
}
