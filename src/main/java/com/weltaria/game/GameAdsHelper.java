/*
 * Static entry points that pass ad requests to the ad managers. Banner, interstitial and video
 * calls go to the AdsManagerTemplate singleton, while the two permission checks read
 * AdsManagerTemplateBase statics. @Keep stops code shrinking from removing or renaming them.
 */
package com.weltaria.game;

import android.support.annotation.Keep;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.AdsManagerTemplateBase;
import com.weltaria.common.UserApp;

import org.cocos2dx.lib.Cocos2dxActivity;

@Keep
public class GameAdsHelper {

    /**
     * 显示横幅广告
     */
    public static void showBannerStatic(int value) {
        UserApp.LogD("显示bannser");
        AdsManagerTemplate.getInstance().showBanner(value, false);
    }
    /**
     * 隐藏横幅广告
     */
    public static void hideBannerStatic() {
        UserApp.LogD("隐藏bannser");
        AdsManagerTemplate.getInstance().hiddenBanner();
    }
    /**
     * 显示插屏广告
     */
    public static void showInterstitialStatic(String action) {
        UserApp.LogD("显示插屏");
        AdsManagerTemplate.getInstance().showInterstitialAtOnce(action);
    }
    /**
     * 关闭插屏广告
     */
    public static void closeInterstitialStatic() {
        UserApp.LogD("关闭插屏");
        AdsManagerTemplate.getInstance().closeInterstitial();
    }

    /**
     * 是否允许显示视频广告
     */
    public static boolean isShowVideoStatic() {
        return AdsManagerTemplateBase.isAllowShowVideo();
    }

    /**
     * 视频广告是否已准备好
     **/
    public static boolean isVideoReadyStatic() {
        UserApp.LogD("视频是否可见");
        // Both video calls use the current Cocos2dxActivity context rather than one from the
        // caller.
        return AdsManagerTemplate.getInstance().isVideoReady(Cocos2dxActivity.getContext());
    }

    /**
     * 显示视频广告
     */
    public static void showVideoStatic(int param) {
        UserApp.LogD("显示视频");
        AdsManagerTemplate.getInstance().showVideo(Cocos2dxActivity.getContext(), param);
    }

    /**
     * 是否显示游戏广告按钮
     */
    public static boolean isShowGameAdsBtnStatic() {
        return AdsManagerTemplateBase.isShowGameAdsBtnStatic();
    }
}
