/*
 * Holds SDK settings in one JSON object that the constructor seeds with defaults for sampling
 * rates, the window-focus flag, the refresh interval and log upload limits; put adds or replaces a
 * value, and get reads it back as a string.
 */
package cn.alletia.nga.config;

import org.json.JSONException;
import org.json.JSONObject;

import cn.brivovia.library.log.core.Logger;

/**
 * sdk的一些设置项
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class SdkSetting {

    private static final Logger logger = Logger.getLogger(SdkSetting.class.getName());

    static final String GETAD_REPORT_SAMPLING_RATE = "getad_report_sampling_rate";
    public static final String AD_REPORT_SAMPLING_RATE = "expad_report_sampling_rate";
    public static final String ADCLICK_REPORT_SAMPLING_RATE = "clkad_report_sampling_rate";

    /**
     * Key of the flag that sdk requires window focus to impress adview
     */
    public static final String REQUIRE_WINDOW_FOCUS = "require_window_focus";
    public static final String REFRESH_INTERVAL = "rf";

    /**
     * Key of the log time limit
     */
    static final String LOG_UPLOAD_TIME = "spl_ltime";
    static final String LOG_EXPIRED_TIME = "spl_exptime";
    static final String LOG_UPLOAD_CONDITION = "spl_conn";
    static final String LOG_UPLOAD_MAX_RECORDS = "spl_maxrn";

    /**
     * settings for serialization
     */
    private JSONObject settings;


    /**
     * 默认的设置
     */
    public SdkSetting() {
        // Every listed key starts with a default, so get returns null only for keys that were
        // never set; for example get(REFRESH_INTERVAL) returns "30000".
        settings = new JSONObject();
        putSafely(GETAD_REPORT_SAMPLING_RATE, 1);
        putSafely(AD_REPORT_SAMPLING_RATE, 1);
        putSafely(ADCLICK_REPORT_SAMPLING_RATE, 100);
        putSafely(REQUIRE_WINDOW_FOCUS, 1);
        //default refresh interval is 30s
        putSafely(REFRESH_INTERVAL, 30000);
        //default log upload limitation
        putSafely(LOG_UPLOAD_TIME, 2000);
        putSafely(LOG_EXPIRED_TIME, 5000);
        putSafely(LOG_UPLOAD_CONDITION, 31);
        putSafely(LOG_UPLOAD_MAX_RECORDS, 100);
    }

    /**
     * 添加或者更新设置项
     */
    public final void put(String key, Object value) {
        putSafely(key, value);
    }

    /**
     * 获取设置项
     */
    public final String get(String key) {
        final Object value = settings.opt(key);
        // Values come back through toString, so the integer 31 becomes "31".
        return value == null ? null : value.toString();
    }

    private void putSafely(String k, Object v) {
        try {
            // putOpt does nothing when the key or value is null, so put(key, null) leaves an
            // existing value in place; a value that org.json rejects, such as a NaN double, is
            // logged and not stored.
            settings.putOpt(k, v);
        } catch (JSONException e) {
            logger.error(e);
        }
    }



    @Override
    public final String toString() {
        return "SDKSetting[" + settings.toString() + "]";
    }



}
