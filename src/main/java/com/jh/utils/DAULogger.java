package com.jh.utils;

import android.util.Log;

import com.weltaria.common.UserApp;

/**
 * Log of the mediation: LogD always, LogDByDebug only in a debug version of the app.
 */
public class DAULogger {
    /**
     * Both methods use one tag, so the mediation's log can be filtered.
     */
    private static final String TAG = "DAU-AdsSdk";

    public static void LogD(String msg) {
        Log.d(TAG, msg);
    }

    public static void LogDByDebug(String msg) {
        UserApp.LogD(TAG, msg);
    }
}
