package com.weltaria.common.helpers;

import android.app.Activity;

/**
 * 更新检查
 */
public class AppUpdateHelper {

    public static void checkUpdate(Activity act, boolean manual, int checkStartTimes) {
        // filled by the update owner
    }
}
