/*
 * Main activity. On create it registers itself with UserApp, runs an update check and, only when
 * bCheckAppStart is true, counts launches in shared preferences to decide whether to show a rating
 * dialog. The menu routes to close, update, share, feedback and preferences, and finish also exits
 * the app. Request code 119 in onActivityResult records done_comment, which later counts the
 * dialog's showings toward their limit.
 */
package com.weltaria.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.weltaria.common.helpers.AppUpdateHelper;
import com.weltaria.common.utils.TypeUtil;

import java.util.Date;

/**
 * 主Activity
 *
 */
public class MainAct extends BaseAct {

    // 检测应用启动次数
    protected boolean bCheckAppStart = false;

    // 本地保存的请求评论次数
    private int m_ReputationReqTimes = -1;
    // 弹出对话框的次数
    private int m_ReputationShowTimes = -1;
    // 上次弹出对话框的时间
    private long m_ReputationShowTime = -1;
    // 显示评论的次数
    protected static final int Show_Reputation_Times = 3;
    /**
     * Launch threshold for the rating dialog, also passed to checkUpdate; the menu's update item
     * passes one less, with the force flag true.
     */
    protected static final int Check_Start_Times = 3;

    /**
     * Built once on first need and reused; clickReputation needs it to exist already.
     */
    private Dialog qDialog = null;

    protected boolean initMainAct() {
        UserApp.curApp().onAppStart();
        UserApp.curApp().setMainAct(this);

        AppUpdateHelper.checkUpdate(this, false, Check_Start_Times);

        // 检测应用启动并评估信息
        checkAppStart();

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initMainAct()) {
            return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // App exit follows the activity's own finish, so the menu close item also exits the app.
        UserApp.curApp().doAppExit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Handle item selection
        boolean bRet = true;

        // Known menu ids return true; any other item goes to the framework, whose result is
        // returned.
        if (item.getItemId() == R.id.menu_close) {
            finish();
        } else if (item.getItemId() == R.id.menu_update) {
            AppUpdateHelper.checkUpdate(this, true, Check_Start_Times - 1);
        } else if (item.getItemId() == R.id.menu_share) {
            BaseActivityHelper.shareApp(this);
        } else if (item.getItemId() == R.id.menu_feedback) {
            BaseActivityHelper.showFeedback(this);
        } else if (item.getItemId() == R.id.menu_preferences) {
            BaseActivityHelper.showPreferences(this);
        } else {
            bRet = super.onMenuItemSelected(featureId, item);
        }
        return bRet;
    }

    /**
     * 检测应用启动并显示获取评论窗口.
     */
    private void checkAppStart() {
        if (bCheckAppStart) {
            // The value -1 marks a preference not yet read, so each stored counter is loaded once
            // and then kept in memory.
            if (m_ReputationReqTimes < 0) {
                m_ReputationReqTimes = Integer.parseInt(UserApp.curApp()
                        .getSharePrefParamValue("reputation_req_times", "0"));
            }
            // The incremented count is saved each launch, so launches add up across restarts: 1,
            // 2, 3, then the dialog check.
            m_ReputationReqTimes++;
            UserApp.curApp().setSharePrefParamValue("reputation_req_times",
                    TypeUtil.ObjectToString(m_ReputationReqTimes));
            if (m_ReputationReqTimes >= Check_Start_Times) {
                if (m_ReputationShowTimes < 0) {
                    m_ReputationShowTimes = Integer.parseInt(UserApp.curApp()
                            .getSharePrefParamValue("reputation_times", "0"));
                }
                if (m_ReputationShowTimes < Show_Reputation_Times) {
                    if (m_ReputationShowTime < 0) {
                        m_ReputationShowTime = Long.parseLong(UserApp.curApp()
                                .getSharePrefParamValue("reputation_time", "0"));
                    }
                    long iTime = new Date().getTime();
                    // 24*60*60*1000 = 86,400,000 ms, so the dialog appears at most once a day; the
                    // stored default of 0 lets the first check pass.
                    if (iTime > m_ReputationShowTime + 24 * 60 * 60 * 1000) {
                        // 显示获取评论窗口
                        if (qDialog == null) {
                            AlertDialog.Builder bd = new AlertDialog.Builder(this);
                            View viewDialog = View.inflate(this,
                                    R.layout.dialog_reputation, null);
                            bd.setIcon(android.R.drawable.ic_dialog_info)
                                    .setView(viewDialog).setCancelable(false);
                            qDialog = bd.create();
                        }
                        qDialog.show();
                        m_ReputationShowTime = iTime;
                        UserApp.curApp().setSharePrefParamValue(
                                "reputation_time",
                                TypeUtil.ObjectToString(m_ReputationShowTime));
                        // The show counter grows only once done_comment is "1", so after three
                        // showings with a comment recorded the dialog stops.
                        if ("1".equals(UserApp.curApp().getSharePrefParamValue(
                                "done_comment", "0"))) {
                            m_ReputationShowTimes++;
                            UserApp.curApp().setSharePrefParamValue(
                                    "reputation_times",
                                    TypeUtil.ObjectToString(m_ReputationShowTimes));
                        }
                        // Resetting the launch count means three more launches are needed before
                        // the next check.
                        m_ReputationReqTimes = 0;
                        UserApp.curApp().setSharePrefParamValue(
                                "reputation_req_times",
                                TypeUtil.ObjectToString(m_ReputationReqTimes));
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code with request code 119 marks the comment as done.
        if (bCheckAppStart)
            if (119 == requestCode) {
                // 评论返回码
                UserApp.curApp().setSharePrefParamValue("done_comment", "1");
            }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The yes button dismisses the dialog and opens the comment screen for a result; any other
     * view only dismisses it.
     */
    public void clickReputation(View v) {
        if (v.getId() == R.id.btn_reputation_yes) {
            qDialog.dismiss();
            BaseActivityHelper.showCommentForResult(this);
        } else {
            qDialog.dismiss();
        }
    }
}
