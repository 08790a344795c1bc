package com.jh.configmanager;

import android.content.Context;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.config.DAUNativeConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.utils.DAULogger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mediation config the app carries in its assets (CONFIG_FILE): for each ad zone its type,
 * id, times and platform distribution.
 */
public class DAULocalConfig {
    /**
     * The adzType numbers used in the config. parseAdzs skips a zone of any other number.
     */
    public static int ADS_TYPE_BANNER = 0;
    public static int ADS_TYPE_INTERS = 1;
    public static int ADS_TYPE_SPLASH = 2;
    public static int ADS_TYPE_VIDEO = 3;
    public static int ADS_TYPE_NATIVE = 4;

    public static final String CONFIG_FILE = "DAUAdsConfig.json";

    public static String readConfig(Context ctx) {
        try {
            InputStream in = ctx.getAssets().open(CONFIG_FILE);
            // The whole asset goes into one buffer sized by available(). Only the len bytes
            // actually read are decoded as UTF-8.
            byte[] buf = new byte[in.available()];
            int len = in.read(buf);
            in.close();
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            DAULogger.LogD("DAULocalConfig no " + CONFIG_FILE + " : " + e);
            return null;
        }
    }

    /** The zones of a config: {"adzs":[{"adzType":0,"adzId":..,"reqOutTime":..,"plats":[{..}]}]} */
    public static List<DAUAdzBaseConfig> parseAdzs(JSONObject json) throws JSONException {
        List<DAUAdzBaseConfig> list = new ArrayList<>();
        JSONArray adzs = json.optJSONArray("adzs");
        for (int i = 0; adzs != null && i < adzs.length(); i++) {
            JSONObject o = adzs.getJSONObject(i);
            // adzType is required. A zone without it throws JSONException and ends the whole
            // parse, unlike an unknown type, which is only skipped.
            int type = o.getInt("adzType");
            DAUAdzBaseConfig config;
            if (type == ADS_TYPE_BANNER) {
                DAUBannerConfig banner = new DAUBannerConfig();
                // Absent optional keys keep the class defaults.
                banner.banCloseTime = o.optString("banCloseTime", banner.banCloseTime);
                config = banner;
            } else if (type == ADS_TYPE_SPLASH) {
                DAUSplashConfig splash = new DAUSplashConfig();
                splash.showMaxTime = o.optDouble("showMaxTime", splash.showMaxTime);
                splash.skipBtn = o.optInt("skipBtn", splash.skipBtn);
                config = splash;
            } else if (type == ADS_TYPE_INTERS) {
                config = new DAUInterstitialConfig();
            } else if (type == ADS_TYPE_VIDEO) {
                config = new DAUVideoConfig();
            } else if (type == ADS_TYPE_NATIVE) {
                config = new DAUNativeConfig();
            } else {
                continue;
            }
            config.adzType = type;
            // An absent adzId gives "". An absent level gives 0, the general level.
            config.adzId = o.optString("adzId");
            config.level = o.optInt("level");
            config.reqOutTime = o.optDouble("reqOutTime", 0);
            config.spaceTime = o.optDouble("spaceTime", 0);
            config.delayTime = o.optDouble("delayTime", 0);
            JSONArray plats = o.optJSONArray("plats");
            // A zone without "plats" is still added, with no platforms.
            for (int j = 0; plats != null && j < plats.length(); j++) {
                JSONObject p = plats.getJSONObject(j);
                DAUAdPlatDistribConfig plat = new DAUAdPlatDistribConfig();
                // platId is required. A platform without it throws and ends the whole parse.
                plat.platId = p.getInt("platId");
                plat.priority = p.optInt("priority");
                // percent defaults to 1, not 0, so an unset share still counts.
                plat.percent = p.optDouble("percent", 1);
                plat.retryTimes = p.optDouble("retryTimes", 0);
                plat.reqInter = p.optDouble("reqInter", 0);
                plat.timesLimit = p.optString("timesLimit", plat.timesLimit);
                plat.adIdVals = p.optString("adIdVals");
                plat.clsbtnPosition = p.optInt("clsbtnPosition");
                plat.clsbtnSize = p.optString("clsbtnSize");
                config.adPlatDistribConfigs.add(plat);
            }
            // Zones come out in file order. Skipped types leave no gap.
            list.add(config);
        }
        return list;
    }
}
