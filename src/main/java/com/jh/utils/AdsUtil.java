/*
 * Decides whether interstitial, video, native, splash and banner ads may show, using two rules
 * from per-type server config: a minimum play time before any ad, and a minimum gap since the last
 * ad of that kind closed. Callers record closings through setIntersClose, setVideoClose and
 * setNativeClose, which stamp the close-time fields. The can-show checks later subtract those
 * stamps from the current time. Interstitials keep a separate home clock unless the
 * isOnlyOneInterTime constant is set.
 */
package com.jh.utils;

import android.content.Context;

import com.jh.config.DAUAdzBaseConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.sdk.DAUAdzManager;
import com.weltaria.common.ContantReader;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;

import java.util.Locale;

public class AdsUtil {
    static AdsUtil instance;

    public static AdsUtil getInstance() {
        if (instance == null) {
            synchronized (AdsUtil.class) {
                if (instance == null)
                    instance = new AdsUtil();
            }
        }
        return instance;
    }

    /**
     * Close times are in epoch milliseconds and stay 0 until the first close, so the first check
     * sees a huge gap and passes the interval test.
     */
    private long mInterCloseTime = 0; //插屏
    private long mHomeInterCloseTime = 0; //插屏
    private long mVideoCloseTime = 0; //视频
    private long mNativeCloseTime = 0; //信息流
    private final static String HomeShowIntserstitital = "home";


    /**
     * A missing config yields 0, which callers treat as no delay, no gap, or a cue to use a
     * fallback interval.
     */
    private double getConfigSpace(int adsType) {
        DAUAdzBaseConfig config = DAUAdzManager.getInstance().getConfig(adsType);
        if (config == null) {
            return 0;
        }
        return config.spaceTime;
    }

    /**
     * Level 0 is the normal interstitial config and level 1 the home one, matching canInterShow
     * and canHomeInterShow.
     */
    private double getInterConfigSpace(int adsType, int level) {
        DAUAdzBaseConfig config = DAUAdzManager.getInstance().getIntersConfig(adsType, level);
        if (config == null) {
            return 0;
        }
        return config.spaceTime;
    }

    private double getConfigDelay(int adsType) {
        DAUAdzBaseConfig config = DAUAdzManager.getInstance().getConfig(adsType);
        if (config == null) {
            return 0;
        }
        return config.delayTime;
    }

    private double getInterConfigDelay(int adsType, int level) {
        DAUAdzBaseConfig config = DAUAdzManager.getInstance().getIntersConfig(adsType, level);
        if (config == null) {
            return 0;
        }
        return config.delayTime;
    }

    /**
     * time is in minutes and is compared with the stored live time in seconds. With time 3 and a
     * stored "150", 150 < 180, so ads are held back. If parsing fails, playtime stays 0 and every
     * positive delay blocks. A delay of 0 never blocks.
     */
    private boolean isShowDelay(int time) {
        int playtime = 0;
        try {
            String liveTime = DBTOnlineTimeAgent.instance().getLiveTimeSp();
            playtime = Integer.parseInt(liveTime);
        } catch (Exception e) {
            DAULogger.LogDByDebug(" e : " + e.getMessage());
        }

        DAULogger.LogDByDebug(" playtime : " + playtime + "  delaytime分钟 : " + time);

        if (playtime < time * 60) {
            return true;
        }

        return false;
    }

    public boolean canShowIntertitial(Context context, String game) {
        // The home clock is used only for game "home" and only while isOnlyOneInterTime is false.
        // setIntersClose applies the same test, so a check and its matching close touch the same
        // field.
        if (HomeShowIntserstitital.equals(game)
                && !ContantReader.getAdsContantValueBool("isOnlyOneInterTime", false)) {
            return canHomeInterShow();
        } else {
            return canInterShow();
        }
    }

    private boolean canHomeInterShow() {
        // Delays and gaps are doubles cast to int, so 2.5 becomes 2.
        if (isShowDelay((int)getInterConfigDelay(DAULocalConfig.ADS_TYPE_INTERS, 1))) {
            return false;
        }

        // Seconds since the home interstitial closed. If it closed 12 s ago and the gap is 30,
        // then 12 < 30 and the result is false.
        int curInterTime = (int) ((System.currentTimeMillis() - mHomeInterCloseTime) / 1000);
        int spaceTime = getHomeInterSpaceTime();
        DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "home插屏的间隔时间：%d,服务器配置时间:%d", curInterTime, spaceTime));
        if (curInterTime < spaceTime) {
            return false;
        }
        return true;
    }

    private boolean canInterShow() {
        if (isShowDelay((int)getInterConfigDelay(DAULocalConfig.ADS_TYPE_INTERS, 0))) {
            return false;
        }

        int curInterTime = (int) ((System.currentTimeMillis() - mInterCloseTime) / 1000);
        int spaceTime = getInterSpaceTime();
        DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "插屏的间隔时间：%d,服务器配置时间:%d", curInterTime, spaceTime));
        if (curInterTime < spaceTime) {
            return false;
        }
        return true;
    }

    public void setIntersClose(String game) {
        DAULogger.LogDByDebug("setIntersClose game: " + game);

        if (HomeShowIntserstitital.equals(game)
                && !ContantReader.getAdsContantValueBool("isOnlyOneInterTime", false)) {
            mHomeInterCloseTime = System.currentTimeMillis();
        } else {
            mInterCloseTime = System.currentTimeMillis();
        }
    }

    // 提供回调
    public interface VideoStatusListener {
        void onStateChange(int second);
    }

    private int getInterSpaceTime() {
        int spaceTime = (int) getInterConfigSpace(DAULocalConfig.ADS_TYPE_INTERS,0);
        if (0 == spaceTime) {
            spaceTime = ContantReader.getAdsContantValueInt("InterstititalIntervalTime", 30);
        }
        return spaceTime;
    }

    private int getHomeInterSpaceTime() {
        // Falls back to the normal interstitial gap, which in turn falls back to the
        // InterstititalIntervalTime constant, default 30 seconds.
        int spaceTime = (int) getInterConfigSpace(DAULocalConfig.ADS_TYPE_INTERS,1);
        if (0 == spaceTime) {
            spaceTime = getInterSpaceTime();
        }
        return spaceTime;
    }

    // 提供回调
    public void setVideoStatusListener(VideoStatusListener listener) {
        // While the play-time delay still applies, the listener is never called at all.
        if (isShowDelay((int)getConfigDelay(DAULocalConfig.ADS_TYPE_VIDEO))) {
            return;
        }

        int curVideoTime = (int) ((System.currentTimeMillis() - mVideoCloseTime) / 1000);
        int spaceTime = (int) getConfigSpace(DAULocalConfig.ADS_TYPE_VIDEO);
        DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "视频的间隔时间：%d,服务器配置时间:%d", curVideoTime, spaceTime));
        // The listener gets the seconds left, or 0 when ready: a gap of 60 with 20 s elapsed
        // reports 40. A missing config gives a gap of 0, so 0 is reported.
        if (curVideoTime < spaceTime) {
            listener.onStateChange(spaceTime - curVideoTime);
        } else {
            listener.onStateChange(0);
        }
    }

    public void setVideoClose() {
        mVideoCloseTime = System.currentTimeMillis();
    }

    public boolean canShowNative(Context context) {

        if (isShowDelay((int) getConfigDelay(DAULocalConfig.ADS_TYPE_NATIVE))) {
            return false;
        }

        int curNativeTime = (int) ((System.currentTimeMillis() - mNativeCloseTime) / 1000);
        int spaceTime = getNativeSpaceTime();
        DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "信息流的间隔时间：%d,服务器配置时间:%d", curNativeTime, spaceTime));
        if (curNativeTime < spaceTime) {
            return false;
        }
        return true;
    }

    public void setNativeClose() {
        mNativeCloseTime = System.currentTimeMillis();
    }

    private int getNativeSpaceTime() {
        int spaceTime = (int) getConfigSpace(DAULocalConfig.ADS_TYPE_NATIVE);
        // The default is 0, so with neither config nor constant the gap test never blocks natives.
        if (0 == spaceTime) {
            spaceTime = ContantReader.getAdsContantValueInt("NativeIntervalTime", 0);
        }
        return spaceTime;
    }

    public boolean canShowSplash() {
        // Splash and banner use only the play-time rule, with no close-time gap.
        return !isShowDelay((int)getConfigDelay(DAULocalConfig.ADS_TYPE_SPLASH));
    }

    public boolean canShowBanner() {
        return !isShowDelay((int) getConfigDelay(DAULocalConfig.ADS_TYPE_BANNER));
    }
}
