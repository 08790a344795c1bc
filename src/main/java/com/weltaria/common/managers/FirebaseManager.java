/*
 * Analytics contract: init, then log events by id with no parameter, a string, an int, a string
 * plus an int, a map or a Bundle, including duration events, and set user properties.
 */
package com.weltaria.common.managers;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;

import java.util.Map;

@Keep
public interface FirebaseManager {
    void init(Context context);

    void onEventDuration(String eventId, Map<String, Object> paramMap);

    void onEventDuration(String eventId, Bundle bundle);

    void onEventBundle(String eventId, Bundle bundle);

    void onEvent(String eventId);

    void onEvent(String eventId, String parameter);

    void onEvent(String eventId, int action);

    void onEvent(String eventId, String action, int parameter);

    void onEventMap(String eventId, Map<String, String> paramMap);

    void setUserProperty(String key, String value);
}
