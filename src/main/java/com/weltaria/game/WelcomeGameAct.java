/*
 * Splash activity that runs payment and ad setup. When it is launched while the game screen
 * already exists, it either hands straight over or closes itself. onCreate(Bundle) always routes
 * through the two-argument form with the task-root check on. That form uses gameActExits and
 * gameActIsTop to choose between initSuccess and finish.
 */
package com.weltaria.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.PayManagerTemplate;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.act.WelcomeAct;

import java.util.List;

public class WelcomeGameAct extends WelcomeAct {
    public void onCreate(Bundle savedInstanceState,boolean iniTaskRoot) {
        super.onCreate(savedInstanceState);
        BaseActivityHelper.setDisplayCutoutMode(this,1);
        boolean isFinish = gameActExits();
        // Taken when this activity is not the task root (with the check on) or a MainGameAct is
        // already alive. Otherwise the normal splash flow from WelcomeAct continues.
        if ((iniTaskRoot && !isTaskRoot()) || isFinish) {
            if (gameActIsTop()) {
                initSuccess();
                return;
            } else {
                //游戏Activity不在顶部，销毁当前页面
                finish();
                return;
            }
        }
    }

    public boolean gameActIsTop() {
        boolean hasActivity = false;
        Activity topAct = UserApp.getTopAct();

        //当前处于游戏页面
        UserApp.LogD("Activity Top:" + topAct.getClass().getName());
        // True only when the current top activity is a MainGameAct or a subclass of it.
        if (topAct instanceof MainGameAct) {
            hasActivity = true;
        }

        return hasActivity;
    }

    public boolean gameActExits() {
        boolean hasActivity = false;
        List<Activity> list = UserApp.getActivitiesList();

        //检查游戏页面是否存在
        for (Activity act : list) {
            UserApp.LogD("Activity List:" + act.getClass().getName());
            if (act instanceof MainGameAct) {
                hasActivity = true;
            }
        }

        return hasActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState,true);
    }

    @Override
    protected void initControls() {
        super.initControls();
        // Keeps the launch intent so it can be read later through GameActHelper.
        GameActHelper.setGlobeIntent(getIntent());
    }

    @Override
    public void initAppTask() {
        // Payment setup runs first, then ads, then the splash preparation.
        PayManagerTemplate.getInstance().initInStartAct(this);
        AdsManagerTemplate.getInstance().initAds(this);
        AdsManagerTemplate.getInstance().willInitSplash(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            /**
             * 屏蔽返回键
             */
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // The splash ad is torn down before the activity finishes, on every finish path, including
        // the early one in onCreate.
        AdsManagerTemplate.getInstance().onDestroySplash(this);
        super.finish();
    }

    @Override
    protected void onResume() {
        // The ads manager is notified before the base-class resume; onPause follows the same
        // order.
        AdsManagerTemplate.getInstance().StarActResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        AdsManagerTemplate.getInstance().StarActPause();
        super.onPause();
    }
}
