/*
 * Base Activity. It restores app data when recreated from saved state, builds its controls in
 * onCreate through setContentView and a BaseActivityHelper, and forwards resume and pause to
 * UserApp and BaseActivityHelper. It saves app data in onStop and calls onStartRun on resume until
 * bStarted has been set.
 */
package com.weltaria.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * 代表一个Window
 * <p>Activity基类
 */
public class BaseAct extends Activity {

    /**
     * 本类助手
     */
    protected BaseActivityHelper baseHelper = null;
    /**
     * Set by onStartRun; an override that does not call super keeps onStartRun running on every
     * resume.
     */
    protected boolean bStarted = false;

    @Override
    protected void onCreate(Bundle icicle) {
        // The bundle is non-null only when the activity is rebuilt from saved state; data is
        // restored before super.onCreate runs.
        if (icicle != null) {
            // 从销毁后恢复，先恢复数据存储;
            UserApp.curApp().restoreAppInfo();
        }
        super.onCreate(icicle);

        initControls();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        //恢复中，再次重读存储;
        UserApp.curApp().restoreAppInfo();
    }

    /**
     * 设置显示内容
     */
    protected void setContentView() {

    }

    /**
     * 初始化控件
     */
    protected void initControls() {
        setContentView();

        baseHelper = new BaseActivityHelper();
        baseHelper.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserApp.curApp().onResume(this);
        BaseActivityHelper.onResume(this);
        if (!bStarted) {
            onStartRun();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseActivityHelper.onPause(this);
    }

    @Override
    protected void onStop() {
        // App data is saved each time the activity stops, before the framework's own onStop.
        UserApp.curApp().saveAppInfo();
        super.onStop();
    }

    public void onStartRun() {
        bStarted = true;
    }

    /**
     * 退出
     */
    public void finishAct() {
        finish();
    }
}
