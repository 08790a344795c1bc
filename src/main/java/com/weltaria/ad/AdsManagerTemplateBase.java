/*
 * Decides whether banner, interstitial, splash, video and native ads and the game-ads button may
 * show, and gives static entry points that forward to the AdsManagerTemplate singleton. The
 * availability checks draw on a remove-ads flag in shared preferences, bundled ad constants,
 * online config values and markers in the app version type string. Day rules count whole days
 * since a first-init time kept in shared preferences. Until saveInitTime or getAppSwitch stores
 * that time, a check takes now as the first init and sees zero elapsed days. Interstitial and
 * native pacing keep last-allowed timestamps that move only when a call permits a show.
 */
package com.weltaria.ad;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.widget.RelativeLayout;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ContantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.NotchInScreen;
import com.weltaria.common.utils.TypeUtil;
import com.weltaria.game.GameActHelper;

import java.util.Date;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

@Keep
public class AdsManagerTemplateBase {
    static protected final String TAG = "DBT-" + AdsManagerTemplateBase.class.getSimpleName();

    //app version
    static final int FIRST_AD_DAY_DEF = 3;
    /**
     * Whole days after first init before the game-ads button appears for HIDDEN_ADS_BTN builds.
     */
    static final int GAMEADS_DAY_DEF = 1;

    /**
     * Each suppressible ad kind has three parts: a marker searched for in the app version type, a
     * fallback day count, and an online config key whose value overrides that day count.
     */
    static private final String FIRST_BANNER = "FIRST_BANNER";
    static private final String NO_BANNER_AD = "NO_BANNER";
    static private final int NO_BANNER_AD_DAY_DEF = 1;
    static private final String NO_BANNER_AD_PARAM = "NO_BANNER_DAY";

    static private final String FIRST_INTERAD = "FIRST_INTERAD";
    static private final String NO_INTER_AD = "NO_INTERAD";
    static private final int NO_INTER_AD_DAY_DEF = 1;
    static private final String NO_INTER_AD_PARAM = "NO_INTERAD_DAY";

    static protected final String NO_VIDEO = "NO_VIDEO";
    static protected final int NO_VIDEO_DAY_DEF = 1;
    static protected final String NO_VIDEO_PARAM = "NO_VIDEO_DAY";

    static private final String NO_SPLASH_AD = "NO_SPLASH";
    static private final int NO_SPLASH_AD_DAY_DEF = 1;
    static private final String NO_SPLASH_AD_PARAM = "NO_SPLASH_DAY";

    /**
     * HIDDENGAMEADS is a prefix of HIDDENGAMEADS0, so a version type holding the longer marker
     * also contains the shorter one.
     */
    static final String HIDDENGAMEADS = "HIDDEN_ADS_BTN";
    static final String HIDDENGAMEADS0 = "HIDDEN_ADS_BTN0";
    /**
     * Shared-preference key for the first ad init time, stored as epoch milliseconds in a string;
     * every day-based check here reads it.
     */
    public static final String FIRST_INI_AD_TIME = "FIRST_INI_AD_TIME";
    /**
     * Key read through getAndroidValue; the first-ad checks treat its value as epoch seconds.
     */
    static final String BUILD_TIME = "BUILD_TIME";

    /*
     * 首次初始化广告时记录时间，用于按天数免广告的判断
     */
    public static void saveInitTime(Context context) {
        // Writes only when nothing is stored, so repeated calls keep the earliest timestamp.
        String time = UserApp.getSharePrefParamValue(context, FIRST_INI_AD_TIME,"");
        if ("".equals(time)) {
            UserApp.setSharePrefParamValue(context, FIRST_INI_AD_TIME, TypeUtil.ObjectToString(System.currentTimeMillis()));
        }
    }

    /*
     * 配置 ShowBannerAd 为 true 时才显示banner广告
     */
    static public boolean isNoBanner() {
        // The remove-ads flag overrides every other rule; true here means the banner is
        // suppressed.
        if (isOpenRemoveAds()) {
            UserApp.LogD("isNoBanner return ture");
            return true;
        }

        // The bundled constant defaults to false, so banners stay off unless ShowBannerAd is set.
        if (!ContantReader.getAdsContantValueBool("ShowBannerAd", false)) {
            return true;
        }

        String appVerType = UserApp.getAppVerType();
        /*
         * appVerType 含 NO_BANNER 时，首次初始化后 NO_BANNER_DAY 天内不显示
         * NO_BANNER_DAY 在 onlineconfig 上配置，默认1天
         */
        if (appVerType.indexOf(NO_BANNER_AD) > -1) {
            long curTime = new Date().getTime();
            String firstIniAdTime = UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME, "");
            // Without a stored first-init time, firstTime falls back to now, so elapsed days are
            // zero and the banner stays hidden while days_delay is above zero.
            long firstTime = TypeUtil.ObjectToLongDef(firstIniAdTime,curTime);
            int days_delay = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(NO_BANNER_AD_PARAM),NO_BANNER_AD_DAY_DEF);
            // Integer division counts whole days. After 30 hours it gives 1, and with the default
            // delay of 1 the test 1 < 1 fails, so the banner shows again from the second day.
            if ((curTime - firstTime) / (24 * 60 * 60 * 1000) < days_delay) {
                return true;
            }
        }

        /*
         * appVerType 含 FIRST_BANNER 时，编译后3天内首次初始化的用户在此期间不显示
         */
        if (appVerType.indexOf(FIRST_BANNER) > -1) {
            long curTime = new Date().getTime();
            String firstIniAdTime = UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME, "");
            long firstTime = TypeUtil.ObjectToLongDef(firstIniAdTime,curTime);
            // 是否在编译时间的72小时内?? iniTime/1000,mktime需要秒？？？？
            String buildTimeStr = UserApp.curApp().getAndroidValue(BUILD_TIME);
            // A missing or unparsable BUILD_TIME becomes 0, which puts buildLastTime far above 3,
            // so this block then never hides the banner.
            long buildTime = TypeUtil.ObjectToLongDef(buildTimeStr,0);
            buildTime *= 1000;
            // buildLastTime is whole days from build to now; lastTime is whole days from build to
            // first init.
            long buildLastTime = (curTime - buildTime) / (24 * 60 * 60 * 1000);
            long lastTime = (firstTime - buildTime) / (24 * 60 * 60 * 1000);

            // The banner is hidden only when both now and the first init fall within 3 days after
            // build. With build on day 0, first init on day 1 and now on day 2, the counts are 2
            // and 1, so it is hidden; on day 3 it shows.
            if (buildLastTime < FIRST_AD_DAY_DEF && buildLastTime >= 0
                    && firstTime >= buildTime
                    && lastTime < FIRST_AD_DAY_DEF && lastTime >= 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Follows the same order as isNoBanner: remove-ads flag, the ShowInterstitialAd constant, the
     * NO_INTERAD day delay, then the FIRST_INTERAD build window.
     */
    static public boolean isNoInterstitial() {
        if (isOpenRemoveAds()) {
            UserApp.LogD("isNoInterstitial return ture");
            return true;
        }
        if (!ContantReader.getAdsContantValueBool("ShowInterstitialAd", false)) {
            return true;
        }
        String appVerType = UserApp.getAppVerType();
        if (appVerType.indexOf(NO_INTER_AD) > -1) {
            long curTime = new Date().getTime();
            String firstIniAdTime = UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME, "");
            long firstTime = TypeUtil.ObjectToLongDef(firstIniAdTime,curTime);
            int days_delay = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(NO_INTER_AD_PARAM),NO_INTER_AD_DAY_DEF);
            if ((curTime - firstTime) / (24 * 60 * 60 * 1000) < days_delay) {
                return true;
            }
        }

        //优化首日不显示插屏广告
        if (appVerType.indexOf(FIRST_INTERAD) > -1) {
            long curTime = new Date().getTime();
            String firstIniAdTime = UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME, "");
            long firstTime = TypeUtil.ObjectToLongDef(firstIniAdTime,curTime);
            // 是否在编译时间的72小时内?? iniTime/1000,mktime需要秒？？？？
            String buildTimeStr = UserApp.curApp().getAndroidValue(BUILD_TIME);
            // As in the banner check, BUILD_TIME is read as seconds and scaled to milliseconds.
            long buildTime = TypeUtil.ObjectToLongDef(buildTimeStr,0);
            buildTime *= 1000;
            long buildLastTime = (curTime - buildTime) / (24 * 60 * 60 * 1000);
            long lastTime = (firstTime - buildTime) / (24 * 60 * 60 * 1000);

            // Unlike the banner window, both day counts must be strictly above zero. A first init
            // or a current time within 24 hours of build therefore does not hide interstitials.
            if (buildLastTime < FIRST_AD_DAY_DEF && buildLastTime > 0
                    && lastTime < FIRST_AD_DAY_DEF && lastTime > 0) {
                return true;
            }
        }

        return false;
    }

    /*
     * appVerType 含 NO_SPLASH 时，首次初始化后 NO_SPLASH_DAY 天内不显示开屏
     */
    static public boolean isNoSplash() {
        if (isOpenRemoveAds()) {
            UserApp.LogD("isNoSplash return ture");
            return true;
        }

        // Splash is off unless ShowSplashAd is set; its only day rule is NO_SPLASH with the
        // NO_SPLASH_DAY online value, default 1.
        if (!ContantReader.getAdsContantValueBool("ShowSplashAd", false)) {
            return true;
        }

        String appVerType = UserApp.getAppVerType();
        if (appVerType.indexOf(NO_SPLASH_AD) > -1) {
            long curTime = new Date().getTime();
            String firstIniAdTime = UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME, "");
            long firstTime = TypeUtil.ObjectToLongDef(firstIniAdTime,curTime);
            int days_delay = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(NO_SPLASH_AD_PARAM),NO_SPLASH_AD_DAY_DEF);
            if ((curTime - firstTime) / (24 * 60 * 60 * 1000) < days_delay) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the opposite sense from the isNo* checks: true means a video may show. The remove-ads
     * flag is not read here.
     */
    static public boolean isAllowShowVideo() {
        if (!ContantReader.getAdsContantValueBool("ShowVideoAd", false)) {
            return false;
        }
        int videoDelayDays = ContantReader.getAdsContantValueInt("NotShowVideoDay", -1);
        // The delay comes from online NO_VIDEO_DAY first, then the NotShowVideoDay constant, whose
        // default is -1.
        int days_delay = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(NO_VIDEO_PARAM),videoDelayDays); //控制参数
        // Only a still-negative delay takes the NO_VIDEO default of 1 day; an explicit 0 from
        // either source turns the delay off.
        if (days_delay < 0 && (UserApp.getAppVerType().indexOf(NO_VIDEO) > -1)) {
            days_delay = NO_VIDEO_DAY_DEF;
        }
        // A zero or negative delay skips the date check. With a delay of 2 and a first init 36
        // hours ago, elapsed is 1 day and 1 < 2, so video is refused.
        if (days_delay > 0) {
            long curTime = new Date().getTime();
            String firstIniAdTime = UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME, "");
            long firstTime = TypeUtil.ObjectToLongDef(firstIniAdTime,curTime);
            if ((curTime - firstTime) / (24 * 60 * 60 * 1000) < days_delay) { //激活未满n天不显示视频
                return false;
            }
        }
        return true;
    }

    //============================================HIDDEN_ADS_BTN==================
    static public boolean isShowGameAdsBtn() {
        // Remove-ads hides the button; otherwise the isShowGameAdsBtn constant decides, and it
        // defaults to true.
        if (isOpenRemoveAds()) {
            UserApp.LogD("isNoSplash return false");
            return false;
        }

        if (!ContantReader.getAdsContantValueBool("isShowGameAdsBtn", true)) {
            return false;
        }
        int gameAdsDelayDays = GAMEADS_DAY_DEF;
        /*
            规定：
               HIDDEN_ADS_BTN0 一直不显示
               HIDDEN_ADS_BTN 首次初始化满指定天数后才显示 */
        String appVerType = UserApp.getAppVerType();
        // HIDDEN_ADS_BTN0 hides the button permanently. This check must stay ahead of the next
        // one, which would also match this marker.
        if (appVerType.indexOf(HIDDENGAMEADS0) > -1) {
            return false;
        }
        // With neither marker present, the button shows at once.
        if (appVerType.indexOf(HIDDENGAMEADS) <= -1) {
            return true;
        }

        long curTime = new Date().getTime();
        String firstIniAdTime = UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME, "");
        long firstTime = TypeUtil.ObjectToLongDef(firstIniAdTime,curTime);
        // The button shows once one full day has passed since first init: 23 hours gives 0 and
        // keeps it hidden, while 25 hours gives 1 and shows it.
        if ((curTime - firstTime) / (24 * 60 * 60 * 1000) >= gameAdsDelayDays) {
            UserApp.LogD("");
            return true;
        }
        return false;
    }

    //============================================

    public boolean canShowIntertitial(Context context, String showplace) {
        // ItstAdDelayShowTime is in minutes and is compared with live time in seconds. A value of
        // 5 gives 300, so interstitials are refused until 300 seconds of live time; 0 or unset
        // skips this gate.
        int delayShowIntertitialTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(context,"ItstAdDelayShowTime"),0);
        if (delayShowIntertitialTime > 0) {
            int liveTimeSp = TypeUtil.ObjectToIntDef(DBTOnlineTimeAgent.instance().getLiveTimeSp(),0);
            UserApp.LogD(String.format(Locale.ENGLISH, "ItstAdDelayShowTime：%d, liveTime:%d", delayShowIntertitialTime, liveTimeSp));
            if (liveTimeSp < delayShowIntertitialTime * 60) {
                return false;
            }
        }

        long currentTime = System.currentTimeMillis();
        int jarConfig = 30;
        int defaultTime = ContantReader.getAdsContantValueInt("InterstititalIntervalTime", jarConfig);
        // The interval is in seconds: online chapin_time if set, else the
        // InterstititalIntervalTime constant, else 30.
        int time = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(context, "chapin_time"),defaultTime);
        String channel = UserApp.getAppChannelStatic();
        //home 和其他展示插屏 小米渠道需求同时计时
        if ("home".equals(showplace) && !channel.contains("xiaomi")) {
            int second = (int) ((currentTime - lastHomeShowTime) / 1000);
            UserApp.LogD(String.format(Locale.ENGLISH, "home两次请求插屏的间隔时间：%d,服务器配置时间:%d", second, time));
            // The timer moves only on success, so a refused call does not push back the next
            // allowed time. Both timers start at 0, so the first request in each group passes any
            // ordinary interval.
            if (second >= time) {
                lastHomeShowTime = currentTime;
                return true;
            }
        } else {
            int second = (int) ((currentTime - lastShowTime) / 1000);
            UserApp.LogD(String.format(Locale.ENGLISH, "两次请求插屏的间隔时间：%d,服务器配置时间:%d", second, time));
            if (second >= time) {
                lastShowTime = currentTime;
                return true;
            }
        }

        return false;
    }

    /**
     * Per-instance times in ms of the last allowed interstitial, for non-home and home placements;
     * only canShowIntertitial writes them.
     */
    private long lastShowTime = 0;
    private long lastHomeShowTime = 0;//for home
    /**
     * Static, unlike the interstitial timers, so native pacing is shared by every instance.
     */
    private static long lastNativeShowTime = 0;

    public boolean canShowNative(Context context) {
        boolean ret = false;
        long currentTime = System.currentTimeMillis();
        int jarConfig = 0;
        // The default interval of 0 lets every native request through unless native_time or
        // NativeIntervalTime sets a gap in seconds.
        int defaultTime = ContantReader.getAdsContantValueInt("NativeIntervalTime", jarConfig);
        int time = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(context, "native_time"),defaultTime);
        int second = (int) ((currentTime - lastNativeShowTime) / 1000);
        UserApp.LogD(String.format(Locale.ENGLISH, "两次展示信息流的间隔时间：%d,服务器配置时间:%d", second, time));
        if (second >= time) {
            lastNativeShowTime = currentTime;
            ret = true;
        }
        return ret;
    }

    /**
     * Maps ad types to ids by ordinal; NATIVE and NATIVE2 share NATIVE_BIG, and any other type
     * yields an empty string.
     */
    public String getAdsId(AdsManagerTemplate.ADSTYPE _type) {
        String adsId = "";
        if (_type.ordinal() == AdsManagerTemplate.ADSTYPE.BANNER.ordinal()) {
            adsId = "BANNER";
        } else if (_type.ordinal() == AdsManagerTemplate.ADSTYPE.INSERT.ordinal()) {
            adsId = "INTERSTITAL";
        } else if (_type.ordinal() == AdsManagerTemplate.ADSTYPE.SPLASH.ordinal()) {
            adsId = "SPLASH";
        } else if (_type.ordinal() == AdsManagerTemplate.ADSTYPE.NATIVE.ordinal()) {
            adsId = "NATIVE_BIG";
        } else if (_type.ordinal() == AdsManagerTemplate.ADSTYPE.NATIVE2.ordinal()) {
            adsId = "NATIVE_BIG";
        } else if (_type.ordinal() == AdsManagerTemplate.ADSTYPE.VIDEO.ordinal()) {
            adsId = "VIDEO";
        }
        return adsId;
    }

    public RelativeLayout.LayoutParams getBannerLayoutParams(int position) {
        // Passing a null context skips the notch margin for the top position.
        return getBannerLayoutParams(null, position);
    }

    public RelativeLayout.LayoutParams getBannerLayoutParams(Context context, int position) {
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // Any position other than 2 ends up bottom-aligned; 1 is only the explicit bottom case.
        int gravity = RelativeLayout.ALIGN_PARENT_BOTTOM;
        // position: 2 顶部, 1 底部
        if (2 == position) {
            gravity = RelativeLayout.ALIGN_PARENT_TOP;
            //判断是否是刘海屏并处理
            if (null != context && NotchInScreen.getInstance(context).hasNotchInScreen) {
                int oStatusHeight = BaseActivityHelper.getStatusBarHeight(context);
                adParams.setMargins(0, oStatusHeight, 0, 0);
            }
        } else if (1 == position) {
            gravity = RelativeLayout.ALIGN_PARENT_BOTTOM;
        }

        adParams.addRule(gravity, RelativeLayout.TRUE);
        adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        return adParams;
    }

    public static void showBannerStatic(int bannerSite) {
        UserApp.LogD("显示bannser");
        showBannerStatic(bannerSite, false);
    }

    /**
     * The static methods from here down forward to the AdsManagerTemplate singleton, several of
     * them with the Cocos2dx activity context.
     */
    public static void showBannerStatic(int bannerSite, boolean isRandomHidden) {
        UserApp.LogD("显示bannser");
        AdsManagerTemplate.getInstance().showBanner(bannerSite, isRandomHidden);
    }

    public static void hideBannerStatic() {
        UserApp.LogD("隐藏bannser");
        AdsManagerTemplate.getInstance().hiddenBanner();
    }

    public enum AppSwitchType {
        DOWNLOAD, POLICY, WARN;
    }

    public static void showInterstitialStatic() {
        UserApp.LogD("显示插屏");
        String userDefShow = "";
        AdsManagerTemplate.getInstance().showInterstitialAtOnce(userDefShow);
    }

    public static void showInterstitialStatic(String showplace) {
        UserApp.LogD("显示插屏");
        AdsManagerTemplate.getInstance().showInterstitialAtOnce(showplace);
    }

    public static void closeInterstitialStatic() {
        UserApp.LogD("关闭插屏");
        AdsManagerTemplate.getInstance().closeInterstitial();
    }

    static public boolean isShowVideoStatic() {
        return AdsManagerTemplate.isAllowShowVideo();
    }

    @Deprecated
    public static boolean isVideoReadyStatic() {
        UserApp.LogD("视频是否可见");
        return AdsManagerTemplate.getInstance().isVideoReady(Cocos2dxActivity.getContext());
    }

    public static boolean isShowGameAdsBtnStatic() {
        return AdsManagerTemplate.isShowGameAdsBtn();
    }

    public static void showVideoStatic(int type) {
        UserApp.LogD("显示视频");
        AdsManagerTemplate.getInstance().showVideo(Cocos2dxActivity.getContext(), type);
    }

    public static void requestVideoAdsStatic() {
        UserApp.LogD("游戏调用，即将加载视频广告。");
        // Video is preloaded on request only when isHWPPS holds; in any other case the method only
        // logs.
        if (GameActHelper.isHWPPS()) {
            UserApp.LogD("HWPPS开始加载视频广告。");
            // The Cocos2dx context is cast to Activity so that the reload can be posted to the UI
            // thread.
            final Activity act = (Activity) Cocos2dxActivity.getContext();
            // Reloads only when no video is cached.
            if (!AdsManagerTemplate.getInstance().isVideoReady(act)) {
                UserApp.LogD("HWPPS未缓存，即将开始重新请求");
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdsManagerTemplate.getInstance().reloadVideo();
                    }
                });
            }
        } else {
            UserApp.LogD("非HWPPS，不主动加载视频广告。");
        }
    }

    public static boolean playVideoStatic(boolean forceAd, String showPlace) {
        return AdsManagerTemplate.getInstance().playVideo(forceAd, showPlace);
    }

    public static void trackVideoStatic(int type) {
        AdsManagerTemplate.getInstance().trackVideo(type);
    }

    public static void setRemoveAdsStatic() {
        UserApp.LogD(TAG, "游戏调用，setRemoveAdsStatic");
        // Stores "1" under the same key that getRemoveAdsState reads; 1 is the only value
        // isOpenRemoveAds treats as on.
        UserApp.setSharePrefParamValue(UserApp.curApp(), "q4g3g2", "1");
    }

    public static int getRemoveAdsState() {
        String ret = UserApp.getSharePrefParamValue(UserApp.curApp(), "q4g3g2", "0");
        int ret2 = 0;
        try {
            // A stored value that is not an integer leaves the state at 0 instead of throwing.
            ret2 = Integer.valueOf(ret);
        } catch (Exception e) {
        }
        UserApp.LogD(TAG, "游戏调用，getRemoveAdsState：" + ret2);
        return ret2;
    }

    public static boolean isOpenRemoveAds() {
        int ret = getRemoveAdsState();
        return (1 == ret);
    }

    public static boolean getAppSwitch(AppSwitchType type) {
        // The download and policy switches default to true; only WARN depends on time.
        if (AppSwitchType.DOWNLOAD.ordinal() == type.ordinal()) {
            return ContantReader.getAdsContantValueBool("AppSwitchTypeDownLoad", true);
        } else if (AppSwitchType.POLICY.ordinal() == type.ordinal()) {
            return ContantReader.getAdsContantValueBool("AppSwitchTypePolicy", true);
        } else if (AppSwitchType.WARN.ordinal() == type.ordinal()) {
            // AppSwitchTypeWarn is a day count; 0 or less leaves the switch on.
            int ret = ContantReader.getAdsContantValueInt("AppSwitchTypeWarn", 0);
            if (ret > 0) {
                long curTime = new Date().getTime();
                String firstIniAdTime = UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME, "");
                // Stores the current time as first init when none exists, so the WARN countdown
                // starts at this first call.
                if ("".equals(firstIniAdTime)) {
                    firstIniAdTime = Long.toString(curTime);
                    UserApp.curApp().setSharePrefParamValue(FIRST_INI_AD_TIME, firstIniAdTime);
                }
                long firstTime = TypeUtil.ObjectToLongDef(firstIniAdTime,curTime);
                long days_delay = (curTime - firstTime) / (24 * 60 * 60 * 1000);
                // With ret 2 and a first init 30 hours ago, elapsed is 1 day and 1 < 2, so the
                // switch stays off until the second full day has passed.
                if (days_delay < ret) {
                    return false;
                }
            }
        }
        return true;
    }

    public static int getBannerHeightStatic() {
        // A fixed banner height of 50 dp, converted to pixels for the activity's screen density.
        int ret = CommonUtil.dip2px(Cocos2dxActivity.getContext(), 50f);
        UserApp.LogD(TAG, "游戏调用，获取Banner广告高度:" + ret);
        return ret;
    }
}
