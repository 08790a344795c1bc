/*
 * Contract for showing a privacy prompt and reporting through a PrivacyDelegate.
 */
package com.weltaria.common.managers;

import android.content.Context;
import android.support.annotation.Keep;

import com.weltaria.common.policy.PrivacyDelegate;

@Keep
public interface PrivacyManager {
    void showPrivacy(Context context, PrivacyDelegate delegate);
}
