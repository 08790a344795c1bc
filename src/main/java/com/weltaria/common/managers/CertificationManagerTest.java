/*
 * Fallback that DBTClient builds when no certification manager is registered; every method only
 * logs.
 */
package com.weltaria.common.managers;

import android.content.Context;
import android.support.annotation.Keep;

import com.weltaria.common.UserApp;

@Keep
public class CertificationManagerTest implements CertificationManager {
    @Override
    public void startCheck(Context context) {
        UserApp.LogD("CertificationManagerTest startCheck");
    }

    @Override
    public void showLimitPayDialog(Context context) {
        UserApp.LogD("CertificationManagerTest showLimitPayDialog");
    }

    @Override
    public void startCheckFromPayLimit(Context context) {
        UserApp.LogD("CertificationManagerTest startCheckFromPayLimit");
    }
}
