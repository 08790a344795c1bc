package com.weltaria.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.VolleySingleton;
import com.weltaria.common.act.FeedBackAct;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FireCrashManager;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;
import com.weltaria.common.statistic.DBTStatisticsAgent;
import com.weltaria.common.statistic2.DBTStatistics2;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.NotchInScreen;

import java.io.File;
import java.io.InputStream;

/**
 * Activity助手：应用启动、统计、在线参数、评论、分享等公共入口
 */
public class BaseActivityHelper {
    /**
     * Written once, together with FIRST_PLAY_TIME_KEY, by recordFirstOpen; an empty value means
     * not yet recorded.
     */
    static final String INSTALL_VERSION_KEY = "DBT_INSTALL_VERSION";
    static final String FIRST_PLAY_TIME_KEY = "DBT_FIRST_PLAY_TIME";
    static final String FEEDBACK_URL = "http://ops.vendor.example/OpsServ/feedback.do";

    /**
     * 本助手所属的Activity
     */
    protected Activity theAct = null;

    private static boolean activityDurationTrack = true;

    public BaseActivityHelper() {
    }

    public void init(Activity act) {
        theAct = act;
    }

    /**
     * 从assets读取图片，没有时返回null
     */
    public Drawable getAssetImage(Context ctx, String assetName) {
        try {
            InputStream is = ctx.getAssets().open(assetName);
            // BitmapFactory.decodeStream returns null for data it cannot decode, which gives a
            // drawable without a bitmap rather than null.
            BitmapDrawable bd = new BitmapDrawable(ctx.getResources(), BitmapFactory.decodeStream(is));
            is.close();
            return bd;
        } catch (Exception e) {
            UserApp.LogD("asset image not found: " + assetName);
        }
        return null;
    }

    // ---------- 应用启动 ----------

    public static void setDebugMode(boolean debug) {
        DBTStatisticsAgent.setDebug(debug);
    }

    /**
     * 从服务器取反馈消息：本应用没有反馈消息服务
     */
    public static void syncFeedback(Context ctx) {
        UserApp.LogD("syncFeedback: no feedback message service");
    }

    public static void updateOnlineConfig(Context ctx) {
        // Initialises the agent with the shared Volley queue on every call, then asks for fresh
        // parameters.
        DBTOnlineConfigAgent.init(ctx, VolleySingleton.getInstance(ctx).getRequestQueue()).updateOnlineConfig();
    }

    /**
     * 服务器地址：请求地址由各模块自己给出（app.server 在网络入口统一替换），这里只记录启动
     */
    public static void initServerURL(Context ctx) {
        UserApp.LogD("initServerURL");
    }

    /**
     * 推送服务：本应用没有推送SDK
     */
    public static void startPushServices(Context ctx) {
        UserApp.LogD("startPushServices: no push service");
    }

    public static void reportError(Context ctx, String err) {
        UserApp.LogE(UserApp.TAG, "reportError: " + err);
        try {
            // Failures of the crash reporter are swallowed, so reporting an error never throws to
            // the caller.
            DBTClient.getManager(FireCrashManager.class).logException(new Throwable(err));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录下载/打开（首次运行的版本和时间），在线程中执行
     */
    public static void uploadDownAndOpenInThread() {
        // The application context is taken on the calling thread before the worker starts.
        final Context ctx = UserApp.curApp();
        new Thread(new Runnable() {
            @Override
            public void run() {
                recordFirstOpen(ctx);
            }
        }).start();
    }

    /**
     * Synchronized because the startup thread and the getters below can run it at once; the check
     * and both writes then happen together, so the first version and time are written only once.
     * The time is in seconds: 12345678 ms is stored as "12345".
     */
    static synchronized void recordFirstOpen(Context ctx) {
        if (UserApp.getSharePrefParamValue(ctx, INSTALL_VERSION_KEY, "").length() == 0) {
            UserApp.setSharePrefParamValue(ctx, INSTALL_VERSION_KEY, UserApp.getVersionName(ctx));
            UserApp.setSharePrefParamValue(ctx, FIRST_PLAY_TIME_KEY, String.valueOf(System.currentTimeMillis() / 1000));
        }
    }

    public static void initBuglyStatic(Context ctx) {
        DBTClient.getManager(FireCrashManager.class).init(ctx);
    }

    public static void onKillProcess(Context ctx) {
        DBTOnlineTimeAgent.instance().inFinish();
    }

    public static void openActivityDurationTrack(boolean track) {
        activityDurationTrack = track;
    }

    // ---------- 在线参数与统计 ----------

    public static String getOnlineConfigParams(String key) {
        return DBTOnlineConfigAgent.getConfigParams(key);
    }

    public static String getOnlineConfigParams(Context ctx, String key) {
        // The context is not used.
        return DBTOnlineConfigAgent.getConfigParams(key);
    }

    // the app whose statistics agents run (they keep its context and database)
    private static Context gameStaticApp = null;

    /**
     * 启动统计（两个统计代理各自轮询上报）和在线时长；在线时长的计时器每个进程只启动一次
     */
    public static void initGameStatic(Activity act) {
        UserApp app = UserApp.curApp();
        // Repeated calls for the same app do nothing. A different app restarts both statistics
        // agents, but the online-time timer only starts the first time.
        if (gameStaticApp == app) {
            return;
        }
        RequestQueue queue = VolleySingleton.getInstance(app).getRequestQueue();
        // Both agents share one request queue and the app's thread pool.
        DBTStatisticsAgent.init(app, queue, app.getThreadPool()).startRun(app);
        DBTStatistics2.init(app, queue, app.getThreadPool()).startRun(app);
        if (gameStaticApp == null) {
            DBTOnlineTimeAgent.init(app);
        }
        gameStaticApp = app;
    }

    public static void onEvent(String eventId, String label) {
        // Events go to both agents; durations below go to the first agent only.
        DBTStatisticsAgent.onEvent(eventId, label);
        DBTStatistics2.onEvent(eventId, label);
    }

    public static void onEvent(Context ctx, String eventId, String label) {
        // The context is not used.
        onEvent(eventId, label);
    }

    public static void onEventDuration(String eventId, String label, int duration) {
        DBTStatisticsAgent.onEventDuration(eventId, label, duration);
    }

    public static String getAdzConfigAppId() {
        return "";
    }

    public static boolean isAdsABTest() {
        return false;
    }

    public static boolean isHWPPS() {
        return false;
    }

    /**
     * 首次安装的版本
     */
    public static String getInstallVersion(Context ctx) {
        // Recorded first, so a call before the startup thread has run still finds a value.
        recordFirstOpen(ctx);
        return UserApp.getSharePrefParamValue(ctx, INSTALL_VERSION_KEY, "");
    }

    /**
     * 当前版本是否是首次安装的版本
     */
    public static boolean isInstallVersion(Context ctx) {
        // True on the run that recorded the install, and on any later run of that same version.
        return getInstallVersion(ctx).equals(UserApp.getVersionName(ctx));
    }

    /**
     * 首次运行时间（秒）
     */
    public static Integer getFirstPlayTime(Context ctx) {
        recordFirstOpen(ctx);
        // Integer.valueOf throws NumberFormatException if the stored text is not a number.
        return Integer.valueOf(UserApp.getSharePrefParamValue(ctx, FIRST_PLAY_TIME_KEY, "0"));
    }

    // ---------- Activity ----------

    public static void onResume(Activity act) {
        UserAppHelperTemplate.getInstance().onResume(act);
    }

    public static void onPause(Activity act) {
        UserAppHelperTemplate.getInstance().onPause(act);
    }

    public static void hideVirtualNavigation(Activity act) {
        // Hides the status and navigation bars; with IMMERSIVE_STICKY a swipe shows them only for
        // a short time.
        act.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 刘海屏显示模式（1：内容延伸到刘海区），并检测刘海
     */
    public static void setDisplayCutoutMode(Activity act, int mode) {
        // layoutInDisplayCutoutMode exists from API 28; earlier versions skip it, but the notch
        // check below still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = act.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = mode;
            act.getWindow().setAttributes(lp);
        }
        NotchInScreen.getInstance(act).getNotchInfo(act, null);
    }

    /**
     * 版本首次运行的引导页：本应用没有引导页，直接进入主画面
     */
    public static void showGuide(Activity act) {
        showMain(act);
    }

    /**
     * 打开主画面：UserApp.actParsers 中登记的替代 MainAct 的Activity，没有登记时为 MainAct
     */
    public static void showMain(Activity act) {
        // actParsers maps MainAct's class name to the replacing activity's class name; no entry
        // means MainAct itself.
        String name = UserApp.curApp().getActParsers().get(MainAct.class.getName());
        try {
            UserApp.startActivity(act, Class.forName(name == null ? MainAct.class.getName() : name), false, null);
        } catch (ClassNotFoundException e) {
            // A missing class is reported and no screen opens; nothing is thrown to the caller.
            reportError(act, "main activity not found: " + name);
        }
    }

    /**
     * 打开应用市场的本应用详情页去评论，并记下已去评论（done_comment=1）；没有应用市场时提示并返回false
     */
    public static boolean showComment(Activity act) {
        try {
            // Throws ActivityNotFoundException when no installed app handles market: links.
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + act.getPackageName())));
        } catch (ActivityNotFoundException e) {
            UserApp.showToast(act, act.getString(R.string.no_market_hint));
            return false;
        }
        // Written only after the market actually opened.
        UserApp.setSharePrefParamValue(act, "done_comment", "1");
        return true;
    }

    /**
     * 同 showComment，以请求码119打开（MainAct.onActivityResult 收到119时记下已去评论）
     */
    public static void showCommentForResult(Activity act) {
        try {
            // Request code 119 must match what MainAct.onActivityResult checks; this method does
            // not write done_comment.
            act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + act.getPackageName())), 119);
        } catch (ActivityNotFoundException e) {
            UserApp.showToast(act, act.getString(R.string.no_market_hint));
        }
    }

    /**
     * 意见反馈页（服务器上的网页）
     */
    public static void showFeedback(Context ctx) {
        Intent intent = new Intent(ctx, FeedBackAct.class);
        // The page gets the package, the channel and the version name as query parameters.
        intent.putExtra("url", FEEDBACK_URL + "?pkg=" + ctx.getPackageName() + "&chnl=" + UserApp.getAppChannelStatic()
                + "&ver=" + UserApp.getVersionName(ctx));
        if (!(ctx instanceof Activity)) {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * 设置画面：本应用没有
     */
    public static void showPreferences(Activity act) {
        UserApp.LogD("showPreferences: no preferences screen");
    }

    public static void shareApp(Activity act) {
        shareAppBySys(act, act.getString(R.string.share_title), act.getString(R.string.share_app_msg), "");
    }

    /**
     * 系统分享：文字（imgurl 非空时附在文字后）
     */
    public static void shareAppBySys(Context ctx, String title, String text, String imgurl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // A null or empty imgurl shares the text alone; otherwise the link follows the text after
        // a space.
        intent.putExtra(Intent.EXTRA_TEXT, imgurl == null || imgurl.length() == 0 ? text : text + " " + imgurl);
        startShare(ctx, intent, title);
    }

    /**
     * 系统分享：图片文件 imgPath 和文字
     */
    public static void shareImageBySys(Context ctx, String title, String text, String imgurl, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, imgurl == null || imgurl.length() == 0 ? text : text + " " + imgurl);
        startShare(ctx, intent, title);
    }

    private static void startShare(Context ctx, Intent intent, String title) {
        Intent chooser = Intent.createChooser(intent, title);
        if (!(ctx instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(chooser);
    }

    // ---------- 设备 ----------

    public static int getScreenWidth(Context ctx) {
        return CommonUtil.getScreenWidth(ctx);
    }

    public static int getScreenHeight(Context ctx) {
        return CommonUtil.getScreenHeight(ctx);
    }

    public static int getStatusBarHeight(Context ctx) {
        int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, which gives a height of 0.
        return resourceId > 0 ? ctx.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 网络方式：wifi、mobile、none
     */
    public static Object getNetworkTypeStatic() {
        ConnectivityManager cm = (ConnectivityManager) UserApp.curApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No service, no active network or not connected all give "none"; every connected type
        // other than wifi is reported as "mobile".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    // ---------- 安装与应用市场 ----------

    public static void installApk(Context ctx, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Always added because ctx need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            // Any failure to start the installer is reported, not thrown.
            reportError(ctx, "installApk failed: " + e);
        }
    }

    /**
     * 打开应用市场的详情页；marketPkg 非空时用指定的市场应用
     */
    public static void gotoMaket(Context ctx, String pkg, String marketPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // A null or empty marketPkg lets the system choose the market app.
        if (marketPkg != null && marketPkg.length() > 0) {
            intent.setPackage(marketPkg);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without a market app, the failure is only logged.
            UserApp.LogD("no market app: " + marketPkg);
        }
    }

    /**
     * 渠道对应的应用市场包名：本应用没有对应表
     */
    public static String getChannelApp() {
        return "";
    }
}
