package com.weltaria.common;

import android.app.Activity;
import android.app.Application;

/**
 * 应用助手（UserAppHelperTemplate及其子类）的公共接口
 */
public interface PubInterface {
    String getSelfClassName();

    /**
     * Called once with the Application; the lifecycle hooks below receive the current Activity.
     */
    void init(Application appmain);

    void onResume(Activity actmain);

    void onPause(Activity actmain);
}
