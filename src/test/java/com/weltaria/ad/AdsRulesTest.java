package com.weltaria.ad;

import static com.weltaria.ad.AdsManagerTemplateBase.isAllowShowVideo;
import static com.weltaria.ad.AdsManagerTemplateBase.isNoBanner;
import static com.weltaria.ad.AdsManagerTemplateBase.isNoInterstitial;
import static com.weltaria.ad.AdsManagerTemplateBase.isNoSplash;
import static com.weltaria.ad.AdsManagerTemplateBase.isShowGameAdsBtn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.weltaria.common.UserApp;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestRunner;

/** The rules the ad jobs rest on: interstitial pacing, remove-ads, ad-free days after the first start. */
@RunWith(AppTestRunner.class)
public class AdsRulesTest {
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void adsOn() {
        // These flags are static, so each test starts with every ad kind on.
        AdsConstant.ShowBannerAd = AdsConstant.ShowInterstitialAd = AdsConstant.ShowSplashAd = AdsConstant.ShowVideoAd = true;
    }

    @After
    public void adsBack() {
        // Resets the static values this class changes, so later tests do not inherit them.
        AdsConstant.ShowBannerAd = AdsConstant.ShowInterstitialAd = AdsConstant.ShowSplashAd = AdsConstant.ShowVideoAd = false;
        AdsConstant.InterstititalIntervalTime = 30;
    }

    @Test
    public void interstitialPacing() throws Exception {
        // The interval is in seconds: the one-second sleep below is enough for "level" to pass
        // again.
        AdsConstant.InterstititalIntervalTime = 1;
        AdsManagerTemplate m = new AdsManagerTemplate();
        // The first request passes and sets the time; an immediate second one is refused.
        assertTrue(m.canShowIntertitial(app, "level"));
        assertFalse(m.canShowIntertitial(app, "level"));
        // "home" keeps its own interval
        assertTrue(m.canShowIntertitial(app, "home"));
        assertFalse(m.canShowIntertitial(app, "home"));
        Thread.sleep(1000);
        assertTrue(m.canShowIntertitial(app, "level"));
    }

    @Test
    public void removeAdsSwitchesAdsOffButNotRewardedVideo() {
        assertFalse(isNoBanner() || isNoInterstitial() || isNoSplash());
        assertTrue(isShowGameAdsBtn());
        // 0 means ads have not been removed.
        assertEquals(0, AdsManagerTemplateBase.getRemoveAdsState());

        AdsManagerTemplateBase.setRemoveAdsStatic();
        assertTrue(isNoBanner() && isNoInterstitial() && isNoSplash());
        assertFalse(isShowGameAdsBtn());
        // Removing ads still allows rewarded video.
        assertTrue(isAllowShowVideo());
    }

    @Test
    public void adFreeDaysAfterFirstStartFromOnlineConfig() {
        // APPVER_TYPE lists the ad kinds held back in the first days after the first start.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("APPVER_TYPE", "NO_BANNER,NO_INTERAD,NO_SPLASH,NO_VIDEO");
        // Writes the online config straight into its preferences; NO_BANNER_DAY of 3 holds banners
        // back longer than the others.
        app.getSharedPreferences(DBTOnlineConfigAgent.ONLINE_SP_KEY_NAME, Context.MODE_PRIVATE).edit()
                .putString(DBTOnlineConfigAgent.ONLINE_SP_KEY_JSON, "{\"NO_BANNER_DAY\":\"3\"}").commit();

        // FIRST_INI_AD_TIME is in milliseconds, unlike BUILD_TIME below.
        UserApp.setSharePrefParamValue(app, AdsManagerTemplateBase.FIRST_INI_AD_TIME, String.valueOf(new Date().getTime()));
        assertTrue(isNoBanner() && isNoInterstitial() && isNoSplash());
        // NO_VIDEO blocks rewarded video on the first day as well.
        assertFalse(isAllowShowVideo());

        // two days on: the default of one day is over; NO_BANNER_DAY=3 still holds the banner back
        UserApp.setSharePrefParamValue(app, AdsManagerTemplateBase.FIRST_INI_AD_TIME, String.valueOf(new Date().getTime() - 2 * DAY));
        assertTrue(isNoBanner());
        assertFalse(isNoInterstitial() || isNoSplash());
        assertTrue(isAllowShowVideo());
    }

    @Test
    public void noInterstitialsInTheDaysAfterTheBuild() {
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        meta.putString("APPVER_TYPE", "FIRST_INTERAD");
        // BUILD_TIME is in seconds: built two days ago, first started a day ago
        meta.putString("BUILD_TIME", String.valueOf((new Date().getTime() - 2 * DAY) / 1000));
        UserApp.setSharePrefParamValue(app, AdsManagerTemplateBase.FIRST_INI_AD_TIME, String.valueOf(new Date().getTime() - DAY));
        // With FIRST_INTERAD and these times, interstitials are still held back a day after the
        // first start.
        assertTrue(isNoInterstitial());
    }
}
