/*
 * Remote configuration contract: init, then look up string values by key.
 */
package com.weltaria.common.managers;

import android.support.annotation.Keep;

@Keep
public interface FireconfigManager {
    void init();
    String getFireConfigValue(String key);
}
