/*
 * GDPR consent contract: init, ask whether the dialog or EEA location applies, and show the
 * consent flow at launch or in the app.
 */
package com.weltaria.common.managers;

import android.content.Context;
import android.support.annotation.Keep;

@Keep
public interface GDPRManager {
    void init(Context context);

    boolean isShowGDPRDialog();

    void showGDPRInLuncher(Context context, GDPRDelegate delegate);

    void showGDPRInApp(Context context, GDPRDelegate delegate);

    boolean locationInEeaOrUnknown();
}
