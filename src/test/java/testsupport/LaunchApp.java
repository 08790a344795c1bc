package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.weltaria.common.act.FeedBackAct;
import com.weltaria.common.act.UpdateDialogAct;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.game.GameActHelper;
import com.weltaria.game.MainGameAct;
import com.weltaria.share.DBTShare;

import standin.StandInServer;
import standin.StatsEndpoints;

/**
 * Starts the app under Robolectric, as a device would: the Application from the manifest, the launcher
 * activity, its welcome ticks, then the main game screen. Prints each step and what each screen shows,
 * and saves a screenshot of each screen under target/. Not a test (its name matches none of surefire's
 * default patterns); run it with
 *   mvn -B -q test -Dtest=LaunchApp
 * The game's own calls (the engine's part) go into playGame.
 */
@RunWith(AppTestRunner.class)
public class LaunchApp {
    /**
     * Matches the welcome screen's tick, so each loop pass lets exactly one tick run.
     */
    private static final long TICK_MS = 200;
    /**
     * Shared by shot and screenshot, so file numbers follow the order the screens appeared in.
     */
    private int shots = 0;
    /**
     * Index into ShadowLog.getLogs(); each log line is printed once, on the first appLog call
     * after it was written.
     */
    private int logsShown = 0;
    /** Log tags of the host (Android/Robolectric), left out of the app's log lines. */
    private static final List<String> HOST_TAGS = Arrays.asList("LifecycleMonitor", "SystemFonts", "OverlayConfig",
            "WindowOnBackDispatcher");

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        say("stand-in server: " + StandInServer.get().url() + " (app.server)");
        say("application: " + app.getClass().getName() + " (manifest: " + app.getApplicationInfo().className + ")");
        appLog();
        // Registered after the Application exists, so it reports every activity from the launcher
        // on.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { step(a, "onCreate"); }
            public void onActivityStarted(Activity a) { step(a, "onStart"); }
            public void onActivityResumed(Activity a) { step(a, "onResume"); }
            public void onActivityPaused(Activity a) { step(a, "onPause"); }
            public void onActivityStopped(Activity a) { step(a, "onStop"); }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { step(a, "onDestroy"); }
        });

        // setPackage keeps the query to this app's own launcher activities; the first match is
        // taken.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        String launcher = found.get(0).activityInfo.name;
        say("launcher activity: " + launcher);
        // start() reads the class name from the component, so the intent needs it set.
        launch.setClassName(app, launcher);

        ActivityController<? extends Activity> welcome = start(launch);
        Activity welcomeAct = welcome.get();
        show(welcomeAct);

        // the welcome screen's 200 ms ticks, each also passing in real time for the servers' answers
        Intent next = null;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Stops at the first started activity, when the welcome screen finishes, or after 60 ticks
        // (12 s of looper time).
        for (int tick = 1; tick <= 60 && next == null && !welcomeAct.isFinishing(); tick++) {
            // The real sleep lets network threads answer; idleFor then moves the paused main
            // looper's clock by the same 200 ms so delayed posts run.
            Thread.sleep(TICK_MS);
            looper.idleFor(Duration.ofMillis(TICK_MS));
            // getNextStartedActivity removes the intent it returns, so a later call sees only
            // newer starts.
            next = shadowOf(app).getNextStartedActivity();
            say("welcome tick " + tick + (next != null ? ": starts " + next.getComponent().getClassName() : "")
                    + (welcomeAct.isFinishing() ? ": finishing" : ""));
        }
        appLog();
        toasts();
        if (next == null) {
            say("the welcome screen closed without opening the main screen");
            // Without a next screen the run tears down the welcome activity and ends without
            // failing.
            welcome.pause().stop().destroy();
            return;
        }

        // Device order: the old activity pauses, the new one resumes, and the old one stops only
        // if it is finishing.
        welcome.pause();
        ActivityController<? extends Activity> main = start(next);
        if (welcomeAct.isFinishing()) {
            welcome.stop().destroy();
        }
        Activity mainAct = main.get();
        show(mainAct);
        appLog();
        toasts();

        // online config, statistics: what reached the stand-in server
        for (int i = 0; i < 100 && StatsEndpoints.configRequests.isEmpty(); i++) Thread.sleep(100);
        say("online config: eventfreq_s=" + BaseActivityHelper.getOnlineConfigParams("eventfreq_s") + " ("
                + StatsEndpoints.configRequests.size() + " config requests at the stand-in)");
        // Sends one event so statistics rows can reach the server; the next loop waits up to 10 s
        // for them.
        BaseActivityHelper.onEvent("launch", "main_screen");
        for (int i = 0; i < 100 && StatsEndpoints.seqRows.isEmpty(); i++) Thread.sleep(100);
        say("statistics rows at the stand-in: " + StatsEndpoints.eventRows + " / " + StatsEndpoints.seqRows);

        playGame(mainAct);

        main.pause().stop().destroy();
        appLog();
        say("done");
    }

    /** The game's part: the game layer's statics, called as the engine would call them. */
    protected void playGame(Activity main) throws Exception {
        Application app = main.getApplication();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        say("=== the game plays its part (engine -> game layer); [game] lines are what the game's side receives");

        say("game: MainGameAct.initGame() (update check)");
        MainGameAct.initGame();
        Intent update = null;
        // Up to 5 s for the update check to start an activity; idle runs what background threads
        // posted to the main looper.
        for (int i = 0; i < 50 && update == null; i++) {
            Thread.sleep(100);
            looper.idle();
            update = shadowOf(app).getNextStartedActivity();
        }
        if (update == null) {
            say("  no update offered");
        } else {
            say("  opens " + update.getComponent().getShortClassName() + " verCode=" + update.getIntExtra("verCode", 0)
                    + " appUrl=" + update.getStringExtra("appUrl"));
            ActivityController<? extends Activity> dialog = Robolectric.buildActivity(UpdateDialogAct.class, update).setup();
            show(dialog.get());
            // The OK click is expected to start the install intent read on the next line.
            dialog.get().findViewById(com.weltaria.common.R.id.umeng_update_id_ok).performClick();
            Intent install = shadowOf(app).getNextStartedActivity();
            say("  OK: " + install.getAction() + " " + install.getData() + " (" + install.getType() + "), dialog finishing="
                    + dialog.get().isFinishing());
            dialog.pause().stop().destroy();
        }

        say("game: GameActHelper.gotoAppStore / openUrl");
        GameActHelper.gotoAppStore(main.getPackageName());
        say("  starts " + shadowOf(app).getNextStartedActivity().getData());
        GameActHelper.openUrl("https://example.org/hexr", true);
        say("  starts " + shadowOf(app).getNextStartedActivity().getData());

        say("game: isAppInstalled(1) wechat=" + GameActHelper.isAppInstalled(1) + ", isAppInstalled(2) qq="
                + GameActHelper.isAppInstalled(2) + "; openApp(1):");
        GameActHelper.openApp(1);
        toasts();

        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", "room 1234"));
        say("game: getClipboardMsg() -> \"" + GameActHelper.getClipboardMsg() + "\"");

        say("game: getScreenWidth/Height() -> " + GameActHelper.getScreenWidth() + "x" + GameActHelper.getScreenHeight());
        // Called twice so the output shows the orientation each call requests.
        GameActHelper.changeScreenOrientation();
        say("game: changeScreenOrientation() -> requested orientation " + main.getRequestedOrientation());
        GameActHelper.changeScreenOrientation();
        say("game: changeScreenOrientation() -> requested orientation " + main.getRequestedOrientation());

        File shot = shot(main.getWindow().getDecorView(), "GameCapture").getAbsoluteFile();
        say("game: copy2SystemDCIM(" + shot + ") (a picture the game saved)");
        GameActHelper.copy2SystemDCIM(shot.getAbsolutePath());
        // Gives the copy 300 ms before the DCIM file is checked.
        Thread.sleep(300);
        // The copy is looked for as DCIM/Camera/ plus the screenshot's file name.
        File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + shot.getName());
        say("  " + dcim + " exists=" + dcim.exists());
        toasts();

        say("game: shareAppBySys / shareImageBySys");
        GameActHelper.shareAppBySys("Hexr", "Play Hexr with me", "https://example.org/hexr");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The chooser carries the share intent in EXTRA_INTENT; its EXTRA_TEXT is the shared text.
        say("  starts " + chooser.getAction() + ": " + ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Shares the DCIM copy's path, whether or not that copy exists.
        GameActHelper.shareImageBySys("Hexr", "My score", "", dcim.getAbsolutePath());
        chooser = shadowOf(app).getNextStartedActivity();
        say("  starts " + chooser.getAction() + ": " + ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        say("game: getGlobeIntent() -> " + GameActHelper.getGlobeIntent() + "; isShowFeedback=" + GameActHelper.isShowFeedback()
                + " isShowShare=" + GameActHelper.isShowShare() + " isShowAdsBuyItems=" + GameActHelper.isShowAdsBuyItems()
                + " isShowRealNameRegistration=" + GameActHelper.isShowRealNameRegistration() + " getShareMode="
                + GameActHelper.getShareMode() + " isShowContactInformation=" + GameActHelper.isShowContactInformation()
                + " isHWPPS=" + GameActHelper.isHWPPS());

        say("game: GameActHelper.checkShowComment(1, 3) (the rating prompt)");
        GameActHelper helper = new GameActHelper();
        helper.init(main);
        say("  shown=" + helper.checkShowComment(1, 3));
        Dialog prompt = ShadowDialog.getLatestDialog();
        if (prompt != null && prompt.isShowing()) {
            looper.idle();
            shot(prompt.getWindow().getDecorView(), "RatingPrompt");
            ((ViewGroup) ((ViewGroup) prompt.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
            say("  yes: starts " + shadowOf(app).getNextStartedActivity().getData());
        }
        say("game: MainGameAct.showCommentForResult(main)");
        MainGameAct.showCommentForResult(main);
        say("  starts " + shadowOf(app).getNextStartedActivity().getData());

        say("device: WeChat and LINE installed");
        // Installed only after the isAppInstalled line above, so that line reports a device
        // without them.
        for (String pkg : new String[] {"com.tencent.mm", "jp.naver.line.android"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(p);
        }
        say("game: GameActHelper.shareApp(...) (share sheet); DBTShare.canShareApp=" + DBTShare.canShareApp(main));
        GameActHelper.shareApp("Hexr: a hex puzzle, https://example.org/hexr");
        looper.idle();
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        GridView grid = sheet.getContentView().findViewById(com.weltaria.common.R.id.share_portrait_image_button_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh view for each entry.
            View item = grid.getAdapter().getView(i, null, grid);
            say("    entry " + i + ": " + ((TextView) item.findViewById(com.weltaria.common.R.id.share_icon_name_text)).getText());
        }
        dump(sheet.getContentView(), "    ");
        shot(sheet.getContentView(), "ShareSheet");
        say("  user picks entry 0, confirms");
        // Position 0 and id 0, with no item view.
        grid.performItemClick(null, 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.weltaria.common.R.id.tv_sure).performClick();
        toasts();

        say("game: MainGameAct.showFeedback(main)");
        MainGameAct.showFeedback(main);
        Intent feedback = shadowOf(app).getNextStartedActivity();
        say("  opens " + feedback.getComponent().getShortClassName() + " url=" + feedback.getStringExtra("url"));
        ActivityController<? extends Activity> fb = Robolectric.buildActivity(FeedBackAct.class, feedback).setup();
        WebView web = findWebView(fb.get().getWindow().getDecorView());
        // The URL the feedback screen loaded is fetched again over HTTP below to print the
        // server's answer.
        String page = shadowOf(web).getLastLoadedUrl();
        say("  web view loads " + page);
        try (InputStream in = new URL(page).openStream()) {
            say("  the server's page: " + new String(StandInServer.readAll(in), StandardCharsets.UTF_8));
        }
        show(fb.get());
        fb.pause().stop().destroy();
    }

    /**
     * Depth-first; returns the first WebView found, or null if the tree has none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    private File shot(View v, String name) throws Exception {
        // Popups and dialogs may not be laid out; they are measured within 1080x1920 and placed at
        // the origin.
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        // FileOutputStream does not create target/, so that folder must already exist in the
        // working directory.
        File png = new File("target/screen-" + (++shots) + "-" + name + ".png");
        try (OutputStream os = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        say("screenshot: " + png.getPath());
        return png;
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        say("--- start " + cls.getName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        // visible() attaches the window, so after the idle below the decor view has a size to
        // screenshot.
        c.create().start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        appLog();
        say(cls.getSimpleName() + " resumed");
        return c;
    }

    protected void show(Activity a) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        say("--- screen " + a.getClass().getSimpleName() + " shows:");
        dump(a.getWindow().getDecorView(), "    ");
        screenshot(a);
    }

    protected void screenshot(Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        // Unlike shot, this does not lay out the view itself; an unlaid window is reported and
        // skipped.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            say("(no screenshot: nothing laid out)");
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File("target/screen-" + (++shots) + "-" + a.getClass().getSimpleName() + ".png");
        try (OutputStream os = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        say("screenshot: " + png.getPath());
    }

    private void dump(View v, String indent) {
        // Hidden and gone views are left out with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean leaf = !(v instanceof ViewGroup);
        String id = "";
        // Ids of zero or below (NO_ID is -1) have no resource name.
        if (v.getId() > 0) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                id = "";
            }
        }
        // Groups without id or background are not printed, but their children still are, one level
        // deeper.
        if (leaf || !id.isEmpty() || v.getBackground() != null) {
            String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
            String img = v instanceof ImageView && ((ImageView) v).getDrawable() != null ? " [image]" : "";
            String bg = v.getBackground() != null ? " [background]" : "";
            say(indent + v.getClass().getSimpleName() + id + text + img + bg + " " + v.getWidth() + "x" + v.getHeight());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    /** The app's own log lines (its debug log is on) since the last call. */
    protected void appLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem li = logs.get(logsShown);
            // Host lines are skipped but still counted, so they are not looked at again.
            if (!HOST_TAGS.contains(li.tag)) {
                say("  log " + li.tag + ": " + li.msg);
            }
        }
    }

    private void toasts() {
        if (ShadowToast.shownToastCount() > 0) {
            say("toast (" + ShadowToast.shownToastCount() + " shown), latest: \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        // Reset so the next call reports only toasts shown after this one.
        ShadowToast.reset();
    }

    private static void step(Activity a, String what) {
        say("[lifecycle] " + a.getClass().getSimpleName() + " " + what);
    }

    protected static void say(String s) {
        System.out.println(s);
    }
}
