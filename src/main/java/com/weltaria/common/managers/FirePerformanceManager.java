/*
 * Performance tracing keyed by event id: start a trace, add to a labelled metric, stop it. The
 * constants are implicitly public static final event id strings.
 */
package com.weltaria.common.managers;

import android.support.annotation.Keep;

@Keep
public interface FirePerformanceManager {
    String EVENT_ID_WELCOMEACT = "dbt_welcomeAct";
    String EVENT_ID_POST_FIRST_EVENT = "dbt_post_first_event";
    String EVENT_ID_ONLINE_TIME_CONFIG= "dbt_online_config";
    String EVENT_ID_AD_CONFIG= "dbt_ad_config";
    String EVENT_ID_GDPR= "dbt_gdpr";
    String EVENT_ID_GAME_START= "dbt_game_start";

    void init();
    void startTrace(String eventId);
    void incrementMetric(String eventId, String label, int num);
    void stopTrace(String eventId);
    void log(String msg);
}
