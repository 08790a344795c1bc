/*
 * Fallback configuration source that holds no values.
 */
package com.weltaria.common.managers;

import android.support.annotation.Keep;

import com.weltaria.common.UserApp;

@Keep
public class FireconfigManagerTest implements FireconfigManager {
    @Override
    public void init() {
        UserApp.LogD("FireconfigManagerTest init");
    }

    @Override
    public String getFireConfigValue(String key) {
        UserApp.LogD("FireconfigManagerTest getFireConfigValue:key=" + key);
        // Every key yields an empty string, so callers see no configured value.
        return "";
    }
}
