/*
 * Stand-in for Tencent Bugly's CrashReport (crash-report service, not rebuilt here): a caught exception
 * goes to the log.
 */
package com.tencent.bugly.crashreport;

import android.util.Log;

public class CrashReport {
    public static void postCatchedException(Throwable t) {
        Log.e("CrashReport", "caught exception", t);
    }
}
