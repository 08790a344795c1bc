/*
 * Routes log messages through UserApp and maps short tag names to display tags. Unless the build
 * is a debug version or logging is switched on, it writes each message only in encrypted form
 * between #$# markers.
 */
package com.weltaria.api.utils;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.EncryptUtil;

public class Logger {
    public static boolean isDebug = true;
    public static final String TAG = "API";
    public static final String TAGB = "API Banner";
    public static final String TAGN = "API Native";
    public static final String TAGS = "API Splash";
    public static final String TAGV = "API Video";
    public static final String TAGI = "API Insert";

    public static void LogD(String tag, String msg) {
        if (isShowLog()) {
            UserApp.LogD(getTag(tag), msg);
        } else {

            // The markers delimit the encrypted text within the log line.
            UserApp.LogD(getTag(tag), "#$#" + EncryptUtil.DBT_EasyEncrypt(msg) + "#$#");
        }
    }

    public static void LogW(String tag, String msg) {
        // Warnings share the debug path and level.
        LogD(tag, msg);
    }

    public static void LogE(String tag, String error) {
        if (isShowLog()) {
            UserApp.LogE(getTag(tag), error);
        } else {
            UserApp.LogE(getTag(tag), "#$#" + EncryptUtil.DBT_EasyEncrypt(error) + "#$#");
        }

    }

    private static boolean isShowLog() {
        return UserApp.isDebugVersion() || UserApp.isShowLog();
    }

    private static String getTag(String tag) {
        // Only these five short names map to specific tags; any other value, such as API Banner
        // itself, is logged under TAG.
        if ("ban".equals(tag)) {
            return TAGB;
        } else if ("itst".equals(tag)) {
            return TAGI;
        } else if ("splash".equals(tag)) {
            return TAGS;
        } else if ("video".equals(tag)) {
            return TAGV;
        } else if ("feeds".equals(tag)) {
            return TAGN;
        } else {
            return TAG;
        }

    }
}
