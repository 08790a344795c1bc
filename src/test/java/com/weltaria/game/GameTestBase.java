package com.weltaria.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The running main game screen with the game's native side (libgame.so, the game stand-in) loaded as
 * the game does it; what the game's side receives is read from its report lines on System.out.
 */
public abstract class GameTestBase {
    protected ActivityController<MainGameAct> controller;
    protected MainGameAct main;
    protected Application app;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream oldOut;

    @Before
    public void startMain() {
        app = RuntimeEnvironment.getApplication();
        // setup() runs create through resume, so the main screen and its game side are up before
        // each test.
        controller = Robolectric.buildActivity(MainGameAct.class).setup();
        main = controller.get();
        // Drops the starts made during setup, so nextStarted sees only the test's own.
        shadowOf(app).clearNextStartedActivities();
        oldOut = System.out;
        // Redirected after setup with autoflush, so gameGot holds only what was printed during the
        // test.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restoreOut() {
        // Restores the stream first, then replays the captured lines so they still appear in the
        // test log.
        System.setOut(oldOut);
        if (oldOut != null) {
            oldOut.print(out);
        }
    }

    /** The report lines the game's side printed so far. */
    protected String gameGot() {
        return out.toString();
    }

    protected Intent nextStarted() {
        // Runs the main looper first, so starts posted to it have happened.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits (at most 5 s, running the main looper) for a toast, also one shown from another thread. */
    protected boolean toastShown(String text) throws InterruptedException {
        for (int i = 0; i < 50 && !ShadowToast.showedToast(text); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.showedToast(text);
    }
}
