/*
 * Requests one native feed ad from the NGA SDK and turns it into a DAUNativeAdsInfo holding the
 * title, description, main image and icon URLs. startRequestAd validates the "appid,pid" pair and
 * the activity, then loads right away or first initialises the SDK and loads from the init success
 * callback. onReadyAd stores the controller and calls showAd, which takes the first ad, builds the
 * info and reports success with a one-item list. The host then reports display and removal through
 * the info's listener. Display triggers the SDK exposure call and removal finishes the adapter.
 * mIsLoad is set during cache clearing so later errors are not reported.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.properties.NGANativeAdData;
import cn.alletia.nga.properties.NGANativeController;
import cn.alletia.nga.properties.NGANativeListener;
import cn.alletia.nga.properties.NGANativeProperties;
import cn.alletia.nga.properties.NGAdController;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUNativeConfig;
import com.jh.listenser.DAUNativeCoreListener;
import com.jh.utils.DAULogger;
import com.weltaria.ad.FeedAdsType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AliNativeAdapter extends DAUNativeAdapter {
    // 渠道id
    public final static int ADPLAT_ID = 0;
    /**
     * TAG is rebuilt from adPlatConfig.platId on each log call, so this ADPLAT_ID value only lasts
     * until the first log.
     */
    private static String TAG = ADPLAT_ID + "------Ali Native ";

    /**
     * False during a request and true once onFinishClearCache has run; onErrorAd checks it to skip
     * reports after cleanup.
     */
    private boolean mIsLoad = false;
    private NGANativeProperties mProperties;
    private NGANativeController mController;

    private NGANativeListener mAdListener = new NGANativeListener() {

        @Override
        public void onAdStatusChanged(NGANativeAdData adData, int status, Map<String, String> extraMsg) {
            log("onAdStatusChanged");
        }

        @Override
        public void onShowAd() {
            log("onShowAd");
        }

        @Override
        public void onRequestAd() {
            log("onRequestAd");

        }

        @Override
        public <T extends NGAdController> void onReadyAd(T controller) {
            log("onReadyAd");
            // The cast expects the native controller type from the SDK; a different controller
            // type would throw ClassCastException.
            mController = (NGANativeController) controller;
            showAd();
        }

        @Override
        public void onCloseAd() {
            log("onCloseAd");

        }

        @Override
        public void onClickAd() {
            log("onClickAd");
            notifyClickAd();
        }

        @Override
        public void onErrorAd(int errorCode, String msg) {
            log("requestNativeAds---onErrorAd---code:" + errorCode + ",message:" + msg);
            // Errors after cleanup are dropped, so a cleared adapter does not report a failure or
            // finish a second time.
            if (mIsLoad) {
                log("requestNativeAds onErrorAd mFinish true");
                return;
            }
            // The code is appended with no separator; for example, code 40001 gives
            // "requestNativeAds onAdFailedToLoad40001".
            notifyAdFailed("requestNativeAds onAdFailedToLoad" + errorCode);
        }
    };

    public AliNativeAdapter(Context context, DAUNativeConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig,
                            DAUNativeCoreListener listener) {
        super(context, adzConfig, adPlatConfig, listener);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // Set before closing, so any error callback the close triggers is ignored.
        mIsLoad = true;
        closeAd((Activity) ctx);
    }

    @Override
    public boolean startRequestAd(int operateType) {
        log("开屏广告开始");
        mIsLoad = false;
        String platArgs = adPlatConfig.adIdVals;
        String[] vals = platArgs.split(",");
        if (vals.length >= 2) {
            String appid = vals[0];
            String pid = vals[1];
            log(" appid : " + appid);
            log(" pid : " + pid);
            if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
                return false;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }
            // Loading is deferred to the init callback; if init fails, the failure is reported
            // later, even though this method has already returned true.
            if (!AliSdkManager.getInstance().isInit()) {
                log("广告未初始化");
                AliSdkManager.getInstance().init(ctx, appid, new AliSdkManager.OnAliInitListener() {
                    @Override
                    public void onInitSucceed() {
                        loadAd(appid, pid);
                    }

                    @Override
                    public void onInitFail() {
                        notifyRequestAdFail("广告未初始化");
                    }
                });
            } else {
                loadAd(appid, pid);
            }
            // Returns true both when the load starts now and when it waits for init.
            return true;
        } else {
            return false;
        }
    }

    private void loadAd(String appId, String posId) {

        // key_ad_count 1 asks for a single ad, which matches showAd reading only index 0.
        Map<String, Object> map = new HashMap<String, Object>();
        // 广告数量
        map.put("key_ad_count", 1);
        // appId
        map.put("appId", appId);
        // 广告位id
        map.put("posId", posId);

        // The properties are kept in a field so the listener stays attached for the life of the
        // request.
        mProperties = new NGANativeProperties((Activity) ctx, map);
        mProperties.setListener(mAdListener);
        NGASDK ngasdk = NGASDKFactory.getNGASDK();
        ngasdk.loadAd(mProperties);
    }

    private void showAd() {

        List<NGANativeAdData> nativeAdDataList = mController.getAdList();
        // An empty ad list makes get(0) throw IndexOutOfBoundsException, because only the item's
        // fields are null-checked below.
        NGANativeAdData mAdDataItem = nativeAdDataList.get(0);
        // 仅取第一条广告
        if (mAdDataItem == null || mAdDataItem.getImgList() == null || mAdDataItem.getTitle() == null
                || mAdDataItem.getDesc() == null || mAdDataItem.getIconUrl() == null) {
            // On missing fields, neither success nor failure is reported here, so the outcome is
            // left to the request timeout.
            DAULogger.LogDByDebug("requestNativeAds appInstallAd is null ");
            return;
        }
        DAUNativeAdsInfo adsinfo = setNativeAdInfo(mAdDataItem);
        if (adsinfo == null) {
            notifyRequestAdFail("无填充");
            return;
        }
        List<DAUNativeAdsInfo> adsList = new ArrayList<>();
        adsList.add(adsinfo);
        log("onAdLoadSucceeded  request success");
        notifyRequestAdSuccess(adsList);
    }

    private DAUNativeAdsInfo setNativeAdInfo(final NGANativeAdData mAdDataItem) {
        HashMap<String, Object> content = new HashMap<>();
        // 必备返回值
        content.put("type", FeedAdsType.DATA);
        content.put("company", "ali"); // 广告平台
        content.put("ration_name", "阿里"); // 平台名称

        content.put("title", mAdDataItem.getTitle()); // 标题
        content.put("sub_title", mAdDataItem.getDesc()); // sub标题

        List<String> imgUrlList = mAdDataItem.getImgList();

        // Only the first image is used; the image list is null-checked in showAd, but if it is
        // empty, get(0) throws.
        content.put("img_url", imgUrlList.get(0)); // 主图
        content.put("icon_url", mAdDataItem.getIconUrl()); // 图标
        DAUNativeAdsInfo adsinfo = new DAUNativeAdsInfo(new DAUNativeAdsInfo.DAUNativeAdsInfoListener() {
            @Override
            public void onShowNativeAd(View view) {

                log("requestNativeAds setNativeInstallAdInfo  onShowNativeAd");
                // Exposure is reported to the SDK with the exact view the host displayed, and then
                // the base is told the ad was shown.
                mAdDataItem.exposure(view);
                notifyShowAd();
            }

            @Override
            public void onClickNativeAd(View view) {
                // Clicks reach the base through mAdListener.onClickAd, not through this callback.
                log("requestNativeAds setNativeInstallAdInfo  onClickNativeAd");
            }

            @Override
            public void onRemoveNativeAd(View view) {
                log("requestNativeAds setNativeInstallAdInfo  onRemoveNativeAd");
                // Removing the ad view ends this adapter's cycle.
                finish();

            }
        });
        adsinfo.setContent(content);
        return adsinfo;
    }

    private void closeAd(Activity activity) {
        // The controller is closed and then nulled, so repeated calls do nothing once it has been
        // released.
        if (mController != null) {
            mController.closeAd();
            mController = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    private void notifyAdFailed(String errorMsg) {

        // Reports the failure first, then finishes the adapter so it takes no further part in this
        // request.
        notifyRequestAdFail(errorMsg);
        finish();
    }

    private void log(String msg) {
        // Rebuilds TAG from the configured platId on every call before writing the debug log.
        TAG = adPlatConfig.platId + "------Ali Native ";
        DAULogger.LogDByDebug(TAG + msg);
    }

}
