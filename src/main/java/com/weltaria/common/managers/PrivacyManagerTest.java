/*
 * Fallback privacy step that shows nothing.
 */
package com.weltaria.common.managers;

import android.content.Context;
import android.support.annotation.Keep;

import com.weltaria.common.policy.PrivacyDelegate;

@Keep
public class PrivacyManagerTest implements PrivacyManager {

    @Override
    public void showPrivacy(Context context, PrivacyDelegate delegate) {
        // Calls onComplete with 1 at once; a null delegate is skipped.
        if(delegate!=null) delegate.onComplete(1,"PrivacyManagerTest");
    }
}
