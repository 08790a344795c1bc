/*
 * Outcome of a Facebook login: a string map of details, an exception, or cancellation.
 */
package com.weltaria.common.managers;

import android.support.annotation.Keep;

import java.util.Map;

@Keep
public interface FacebookLoginCallback {
    void OnSuccess(Map<String,String> info);
    void onError(Exception exception);
    void onCancel();
}
