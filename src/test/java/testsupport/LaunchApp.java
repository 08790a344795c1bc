package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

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
    private static final long TICK_MS = 200;
    private int shots = 0;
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
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { step(a, "onCreate"); }
            public void onActivityStarted(Activity a) { step(a, "onStart"); }
            public void onActivityResumed(Activity a) { step(a, "onResume"); }
            public void onActivityPaused(Activity a) { step(a, "onPause"); }
            public void onActivityStopped(Activity a) { step(a, "onStop"); }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { step(a, "onDestroy"); }
        });

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        String launcher = found.get(0).activityInfo.name;
        say("launcher activity: " + launcher);
        launch.setClassName(app, launcher);

        ActivityController<? extends Activity> welcome = start(launch);
        Activity welcomeAct = welcome.get();
        show(welcomeAct);

        // the welcome screen's 200 ms ticks, until it opens the next screen or closes
        Intent next = null;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int tick = 1; tick <= 60 && next == null && !welcomeAct.isFinishing(); tick++) {
            looper.idleFor(Duration.ofMillis(TICK_MS));
            next = shadowOf(app).getNextStartedActivity();
            say("welcome tick " + tick + (next != null ? ": starts " + next.getComponent().getClassName() : "")
                    + (welcomeAct.isFinishing() ? ": finishing" : ""));
        }
        appLog();
        toasts();
        if (next == null) {
            say("the welcome screen closed without opening the main screen");
            welcome.pause().stop().destroy();
            return;
        }

        welcome.pause();
        ActivityController<? extends Activity> main = start(next);
        if (welcomeAct.isFinishing()) {
            welcome.stop().destroy();
        }
        Activity mainAct = main.get();
        show(mainAct);
        appLog();
        toasts();

        playGame(mainAct);

        main.pause().stop().destroy();
        appLog();
        say("done");
    }

    /**
     * The game's part (the engine calls the game layer's statics): appended by the game layer's owners.
     */
    protected void playGame(Activity main) throws Exception {
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        say("--- start " + cls.getName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        c.create().start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        appLog();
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
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean leaf = !(v instanceof ViewGroup);
        String id = "";
        if (v.getId() > 0) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                id = "";
            }
        }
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
            if (!HOST_TAGS.contains(li.tag)) {
                say("  log " + li.tag + ": " + li.msg);
            }
        }
    }

    private void toasts() {
        if (ShadowToast.shownToastCount() > 0) {
            say("toast (" + ShadowToast.shownToastCount() + " shown), latest: \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        ShadowToast.reset();
    }

    private static void step(Activity a, String what) {
        say("[lifecycle] " + a.getClass().getSimpleName() + " " + what);
    }

    protected static void say(String s) {
        System.out.println(s);
    }
}
