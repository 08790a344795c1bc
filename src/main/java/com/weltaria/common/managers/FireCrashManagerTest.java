/*
 * Fallback crash reporter that writes to the debug log instead of reporting.
 */
package com.weltaria.common.managers;

import android.content.Context;
import android.support.annotation.Keep;

import com.weltaria.common.UserApp;

@Keep
public class FireCrashManagerTest implements FireCrashManager {

    @Override
    public void init(Context context) {
        UserApp.LogD("FireCrashManagerTest init");
    }

    @Override
    public void logException(Throwable throwable) {
        // A null throwable is logged as null rather than dereferenced.
        if (throwable != null) {
            UserApp.LogD("FireCrashManagerTest logException e:" + throwable.getMessage());
        } else {
            UserApp.LogD("FireCrashManagerTest logException e: null");
        }
    }
}
