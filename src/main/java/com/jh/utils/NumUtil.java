package com.jh.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.config.DAUAdPlatDistribConfig;
import com.weltaria.common.UserApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Today's counts per "adzType_platId_n" (n: 0 request, 1 fill, 2 show, 3 click), kept in
 * SharedPreferences and started afresh each day; a platform's timesLimit "req,fill,show,click"
 * caps them (0 = no cap).
 */
public class NumUtil {
    private static final String PREF_NAME = "DAU_NUM_COUNT";
    private static final String DAY_KEY = "day";
    private static NumUtil instance;

    public static synchronized NumUtil getInstance() {
        if (instance == null) {
            instance = new NumUtil();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        SharedPreferences sp = UserApp.curApp().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The day is in the device's time zone. The first access on a new day clears every count
        // of the day before.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
        if (!today.equals(sp.getString(DAY_KEY, ""))) {
            sp.edit().clear().putString(DAY_KEY, today).apply();
        }
        return sp;
    }

    public boolean canReqMaxNum(DAUAdPlatDistribConfig adPlatConfig, int adzType) {
        if (adPlatConfig.timesLimit == null) {
            return true;
        }
        String[] limits = adPlatConfig.timesLimit.split(",");
        // Only the first four fields count, and a field that isn't a number is skipped. For
        // example, "10,,5" caps requests at 10 and shows at 5, and leaves fill and click uncapped.
        for (int i = 0; i < limits.length && i < 4; i++) {
            int limit;
            try {
                limit = Integer.parseInt(limits[i].trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (limit > 0 && getNumCount(adzType + "_" + adPlatConfig.platId + "_" + i) >= limit) {
                DAULogger.LogDByDebug("NumUtil limit reached " + adzType + "_" + adPlatConfig.platId + "_" + i + " : " + limit);
                return false;
            }
        }
        return true;
    }

    /**
     * The method is synchronized, so two increments can't both read the same old count and lose
     * one.
     */
    public synchronized void setNumCount(String key) {
        SharedPreferences sp = prefs();
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).apply();
    }

    public int getNumCount(String key) {
        return prefs().getInt(key, 0);
    }
}
