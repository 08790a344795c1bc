/*
 * Contract for a certification check, started directly or from a payment limit, plus a limit-pay
 * dialog.
 */
package com.weltaria.common.managers;

import android.content.Context;
import android.support.annotation.Keep;

@Keep
public interface CertificationManager {
    void startCheck(Context context);
    void showLimitPayDialog(Context context);
    void startCheckFromPayLimit(Context context);
}
