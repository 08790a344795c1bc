/*
 * Stand-in for Tencent Bugly's BuglyLog (log attached to crash reports; the service is not rebuilt
 * here): writes to the log.
 */
package com.tencent.bugly.crashreport;

import android.util.Log;

public class BuglyLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
