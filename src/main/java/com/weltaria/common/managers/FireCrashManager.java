/*
 * Crash reporting contract: init once with a Context, then record throwables.
 */
package com.weltaria.common.managers;

import android.content.Context;
import android.support.annotation.Keep;

@Keep
public interface FireCrashManager {
    void init(Context context);

    void logException(Throwable throwable);
}
