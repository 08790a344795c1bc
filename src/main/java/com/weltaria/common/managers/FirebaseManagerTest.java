/*
 * Fallback analytics that writes each event to the debug log instead of sending it.
 */
package com.weltaria.common.managers;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.weltaria.common.UserApp;

import java.util.Map;

@Keep
public class FirebaseManagerTest implements FirebaseManager {
    @Override
    public void init(Context context) {
        UserApp.LogD("FirebaseManagerTest init");
    }

    @Override
    public void onEventDuration(String eventId, Map<String, Object> paramMap) {
        // paramMap must not be null here, since its toString() is called directly.
        UserApp.LogD("FirebaseManagerTest onEventDuration:event_id=" + eventId + " map=" + paramMap.toString());
    }

    @Override
    public void onEventDuration(String eventId, Bundle bundle) {
        // The bundle must not be null, for the same reason.
        UserApp.LogD("FirebaseManagerTest onEventDuration:event_id=" + eventId + " bundle=" + bundle.toString());
    }

    @Override
    public void onEventBundle(String eventId, Bundle bundle) {
        // The bundle must not be null here either, since toString() is called on it.
        UserApp.LogD("FirebaseManagerTest onEventBundle:event_id=" + eventId + " bundle=" + bundle.toString());
    }

    @Override
    public void onEvent(String eventId) {
        UserApp.LogD("FirebaseManagerTest onEvent:event_id=" + eventId);
    }

    @Override
    public void onEvent(String eventId, String parameter) {
        UserApp.LogD("FirebaseManagerTest onEvent:event_id=" + eventId + " label=" + parameter);
    }

    @Override
    public void onEvent(String eventId, int action) {
        UserApp.LogD("FirebaseManagerTest onEvent:event_id=" + eventId);
    }

    @Override
    public void onEvent(String eventId, String action, int parameter) {
        // Logs the string as the label and the int as num.
        UserApp.LogD("FirebaseManagerTest onEvent:event_id=" + eventId + " label=" + action + " num=" + parameter);
    }

    @Override
    public void onEventMap(String eventId, Map<String, String> paramMap) {
        // paramMap must be non-null, since toString() is called on it.
        UserApp.LogD("FirebaseManagerTest onEventMap:event_id=" + eventId + " param=" + paramMap.toString());
    }

    @Override
    public void setUserProperty(String key, String value) {
        UserApp.LogD("FirebaseManagerTest setUserProperty key=" + key + " value=" + value);
    }
}
