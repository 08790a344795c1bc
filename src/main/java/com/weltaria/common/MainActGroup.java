package com.weltaria.common;

import android.app.ActivityGroup;

/**
 * 以ActivityGroup为主画面时的基类
 */
@SuppressWarnings("deprecation")
public class MainActGroup extends ActivityGroup {

    /**
     * 退出
     */
    public void finishAct() {
        // Public entry so code holding this group can end the main screen.
        finish();
    }
}
