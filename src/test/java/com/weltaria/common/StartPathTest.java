package com.weltaria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.weltaria.common.act.WelcomeAct;
import com.weltaria.common.utils.EncryptUtil;

import java.io.File;
import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTestRunner;

/** The app's start: Application -> welcome screen (launcher) -> main game screen, and its rules. */
@RunWith(AppTestRunner.class)
public class StartPathTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Ticks the welcome screen (200 ms each, also in real time) until it starts a screen or closes. */
    private Intent tick(Activity welcome, int maxTicks) throws InterruptedException {
        // Stops early once the welcome closes. It returns null when no screen was started, so
        // callers can assert both outcomes.
        for (int i = 0; i < maxTicks && !welcome.isFinishing(); i++) {
            // The real-time sleep gives work on other threads time to run. idleFor only advances
            // the main looper's virtual clock.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private ActivityController<Activity> launcher() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the manifest, so the test follows whatever activity it
        // names.
        Class<Activity> cls = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(cls, launch).setup();
    }

    @Test
    public void startsThroughWelcomeToMainGameScreen() throws Exception {
        assertSame(app, UserApp.curApp());
        // On a fresh install no LAST_USE_VERSION is stored yet, so this is the version's first
        // start.
        assertTrue(UserApp.isFirstStartVer(app));
        ActivityController<Activity> welcome = launcher();
        assertEquals("com.weltaria.game.WelcomeGameAct", welcome.get().getClass().getName());

        // 45 ticks is 9 s, on both the real and the virtual clock.
        Intent next = tick(welcome.get(), 45);
        assertEquals("com.weltaria.game.MainGameAct", next.getComponent().getClassName());
        assertTrue(welcome.get().isFinishing());
        // the version's first run is recorded when the welcome succeeds
        assertEquals(UserApp.getVersionName(app), UserApp.getSharePrefParamValue(app, "LAST_USE_VERSION", ""));
        assertFalse(UserApp.isFirstStartVer(app));
        assertTrue(new File(app.getFilesDir(), "app_show.png").length() > 0);

        @SuppressWarnings("unchecked")
        Activity main = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next)
                .setup().get();
        assertTrue(UserApp.isAppStarted());
        assertSame(main, UserApp.curApp().getMainAct());
        assertSame(main, UserApp.getTopAct());
        assertSame(main, Cocos2dxActivity.getContext());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        assertFalse(UserApp.isBackground());
    }

    /** A welcome whose start work never reports ready (e.g. a splash that never ends). */
    public static class NeverReadyWelcome extends WelcomeAct {
        /**
         * Left empty, so the welcome is never told its start work is ready.
         */
        @Override
        public void initAppTask() {
        }
    }

    @Test
    public void welcomeNeverReadyShowsErrorAndCloses() throws Exception {
        WelcomeAct welcome = Robolectric.buildActivity(NeverReadyWelcome.class).setup().get();
        // 39 ticks is 7.8 s, and the welcome is still waiting.
        assertNull(tick(welcome, 39));
        assertFalse(welcome.isFinishing());
        // The 40th tick, at 8.0 s, is when it gives up. It starts nothing and shows the load error
        // toast.
        assertNull(tick(welcome, 1));
        assertTrue(welcome.isFinishing());
        assertEquals(app.getString(R.string.load_data_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appJniAnswersTheAppAndEncodesLikeEncryptUtil() {
        // Key "0" answers the Application itself; key "3" must match EncryptUtil's output exactly.
        assertSame(app, UserAppEnv.getAppEnv().jniCall("0", null));
        assertEquals(EncryptUtil.DBT_DynamicEncrypt("{\"a\":1}"), UserAppEnv.getAppEnv().jniCall("3", "{\"a\":1}"));
    }
}
