/*
 * Fallback tracer: each method writes its arguments to the debug log and records nothing.
 */
package com.weltaria.common.managers;

import android.support.annotation.Keep;

import com.weltaria.common.UserApp;

@Keep
public class FirePerformanceManagerTest implements FirePerformanceManager {

    @Override
    public void init() {
        UserApp.LogD("FirePerformanceManagerTest init");
    }

    @Override
    public void startTrace(String eventId) {
        // No trace is started, so stopTrace needs no matching start.
        UserApp.LogD("FirePerformanceManagerTest startTrace eventId:" + eventId);
    }

    @Override
    public void incrementMetric(String eventId, String label, int num) {
        // Metric counts are only logged, so nothing builds up between calls.
        UserApp.LogD("FirePerformanceManagerTest incrementMetric eventId:" + eventId + " label:" + label + " num:" + num);
    }

    @Override
    public void stopTrace(String eventId) {
        UserApp.LogD("FirePerformanceManagerTest stopTrace eventId:" + eventId);
    }

    @Override
    public void log(String msg) {
        UserApp.LogD("FirePerformanceManagerTest log msg:" + msg);
    }
}
