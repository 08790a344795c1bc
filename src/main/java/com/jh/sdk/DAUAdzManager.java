package com.jh.sdk;

import android.content.Context;

import com.jh.config.DAUAdzBaseConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.utils.DAULogger;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds the mediation config: the app's DAU id, its A/B channel suffix, whether reports carry
 * the device details (adsUpMoreDtl "1"), and the ad zones by type and level.
 */
public class DAUAdzManager {
    private static DAUAdzManager instance;

    public String appId = "";
    public String chanl_TestAB = "";
    public String adsUpMoreDtl = "0";

    private HashMap<String, DAUAdzBaseConfig> configs = new HashMap<>();

    public static synchronized DAUAdzManager getInstance() {
        if (instance == null) {
            instance = new DAUAdzManager();
        }
        return instance;
    }

    /** Reads the config from the app's assets, once. */
    public void init(Context ctx) {
        // Reads only while no zone is held. A config that gave no zones is read again on the next
        // init.
        if (configs.isEmpty()) {
            setConfig(DAULocalConfig.readConfig(ctx));
        }
    }

    public void setConfig(String config) {
        if (config == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(config);
            // A missing key keeps the value already held.
            appId = json.optString("appId", appId);
            chanl_TestAB = json.optString("chanl_TestAB", chanl_TestAB);
            adsUpMoreDtl = json.optString("adsUpMoreDtl", adsUpMoreDtl);
            // Zones are built aside and swapped in whole, so a parse error keeps the previous
            // zones. The ids read before the error stay changed, though. The key is adzType_level,
            // and the later of two equal keys wins.
            HashMap<String, DAUAdzBaseConfig> map = new HashMap<>();
            for (DAUAdzBaseConfig adz : DAULocalConfig.parseAdzs(json)) {
                map.put(adz.adzType + "_" + adz.level, adz);
            }
            configs = map;
        } catch (Exception e) {
            DAULogger.LogD("DAUAdzManager bad config : " + e);
        }
    }

    public DAUAdzBaseConfig getConfig(int adsType) {
        return getIntersConfig(adsType, 0);
    }

    /** level 0: the zone; level 1: its "home" variant (interstitials), else the zone. */
    public DAUAdzBaseConfig getIntersConfig(int adsType, int level) {
        // For example, type 2 at level 1 with no "2_1" falls back to "2_0", and the result is null
        // when neither exists.
        DAUAdzBaseConfig config = configs.get(adsType + "_" + level);
        return config != null ? config : configs.get(adsType + "_0");
    }
}
