/*
 * Callback that receives a GDPR flow's status code and message.
 */
package com.weltaria.common.managers;

import android.support.annotation.Keep;

@Keep
public interface GDPRDelegate {
    /**
     * @param status 1 代表不需要GDPR
     */
    void onComplete(int status, String msg);
}
