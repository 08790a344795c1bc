/*
 * Fallback that treats GDPR as never required.
 */
package com.weltaria.common.managers;

import android.content.Context;
import android.support.annotation.Keep;

@Keep
public class GDPRManagerTest implements GDPRManager {

    @Override
    public void init(Context context) {

    }

    @Override
    public boolean isShowGDPRDialog() {
        return false;
    }

    @Override
    public void showGDPRInLuncher(Context context, GDPRDelegate delegate) {
        // Completes at once with status 1, so a launch caller gets its callback without any
        // dialog.
        if(delegate != null) delegate.onComplete(1,"默认不需要GDPR");
    }

    @Override
    public void showGDPRInApp(Context context, GDPRDelegate delegate) {

    }

    @Override
    public boolean locationInEeaOrUnknown() {
        return false;
    }
}
