/*
 * Boots the app as a launcher does and checks online config, both statistics agents and play time.
 * start drives an activity through its lifecycle. startToMain opens the launcher activity,
 * optionally waits until the fetched config is stored in the onlineSp preferences, then ticks the
 * main looper until the next activity is started and opens it. Tests read what the server received
 * through StatsEndpoints' static lists and toggle its flags, restoring them in finally blocks.
 * Local state is checked by counting rows in statistic.db and statistic2.db.
 */
package com.weltaria.common.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;
import com.weltaria.common.onlinetime.DBTOnlineTimeCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StatsEndpoints;
import testsupport.AppTestRunner;

/**
 * Online config, both statistics agents and play time, as the app starts them: the launcher's welcome
 * screen (onAppStart: config fetch), then the main game screen (initGameStatic: the agents).
 */
@RunWith(AppTestRunner.class)
public class OnlineStatsTest {
    /**
     * The same application gives the preferences, database paths and package name that the app
     * code uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void configIsFetchedDecryptedAndStored() throws Exception {
        ActivityController<? extends Activity> main = startToMain(true);
        // Both lookups, with and without a context, read the stored config; an unknown key yields
        // an empty string.
        assertEquals("2", BaseActivityHelper.getOnlineConfigParams("eventfreq_s"));
        assertEquals("2", BaseActivityHelper.getOnlineConfigParams(app, "eventfreq_s"));
        assertEquals("", BaseActivityHelper.getOnlineConfigParams("no_such_param"));
        Map<String, Object> request = StatsEndpoints.configRequests.get(StatsEndpoints.configRequests.size() - 1);
        assertEquals(app.getPackageName(), request.get("pkg"));
        assertEquals("YOUR_UMENG_APPKEY", request.get("umengId"));
        stop(main);
    }

    @Test
    public void unreachableConfigKeepsTheStoredValues() throws Exception {
        // Seeds a stored value of 7 that a failed fetch must not overwrite.
        app.getSharedPreferences("onlineSp", Context.MODE_PRIVATE).edit().putString("onlineJson", "{\"eventfreq_s\":\"7\"}").commit();
        StatsEndpoints.configUp = false;
        try {
            // The count is taken before start so that the wait sees this run's request. The 300 ms
            // after it gives the 503 answer time to be handled before reading.
            int hits = StatsEndpoints.configHits.get();
            ActivityController<? extends Activity> welcome = start(launcherIntent());
            waitFor(() -> StatsEndpoints.configHits.get() > hits);
            Thread.sleep(300);
            assertEquals("7", BaseActivityHelper.getOnlineConfigParams("eventfreq_s"));
            stop(welcome);
        } finally {
            StatsEndpoints.configUp = true;
        }
    }

    @Test
    public void eventsReachTheServerAndLeaveBothTables() throws Exception {
        ActivityController<? extends Activity> main = startToMain(true);
        // nanoTime makes the event name unique, so rows from other tests in the static lists never
        // match.
        String id = "evt" + System.nanoTime();
        for (int i = 0; i < 3; i++) {
            BaseActivityHelper.onEvent(id, "lbl");
        }
        // statistic sums one day's events into one row; statistic2 keeps each event
        waitFor(() -> rows(StatsEndpoints.eventRows, id).size() == 1 && rows(StatsEndpoints.seqRows, id).size() == 3);
        // Three events on one day sum into one row with times 3.
        assertEquals(3L, rows(StatsEndpoints.eventRows, id).get(0).get("times"));
        // Rows leave both local tables only after their upload is accepted.
        waitFor(() -> dbRows("statistic.db", id) == 0 && dbRows("statistic2.db", id) == 0);
        stop(main);
    }

    @Test
    public void refusedUploadKeepsTheRows() throws Exception {
        ActivityController<? extends Activity> main = startToMain(true);
        String id = "evt" + System.nanoTime();
        StatsEndpoints.acceptUploads = false;
        StatsEndpoints.refusal = "-10"; // an error code with a zero in it
        try {
            BaseActivityHelper.onEvent(app, id, "lbl");
            // Both endpoints refused the upload, and the rows stay one per table.
            waitFor(() -> StatsEndpoints.refusedEvents.contains("EventStatServ:" + id)
                    && StatsEndpoints.refusedEvents.contains("EventStatSeqRTServ:" + id));
            assertEquals(1, dbRows("statistic.db", id));
            assertEquals(1, dbRows("statistic2.db", id));
        } finally {
            StatsEndpoints.acceptUploads = true;
            StatsEndpoints.refusal = "-1";
        }
        // After the server accepts again, a later upload delivers each row once and clears both
        // tables.
        waitFor(() -> rows(StatsEndpoints.eventRows, id).size() == 1 && rows(StatsEndpoints.seqRows, id).size() == 1);
        waitFor(() -> dbRows("statistic.db", id) == 0 && dbRows("statistic2.db", id) == 0);
        stop(main);
    }

    @Test
    public void playTimeGrowsInForegroundOnlyAndIsReported() throws Exception {
        final List<Integer> saved = new ArrayList<>();
        DBTOnlineTimeAgent.instance().addTimeCallbck(new DBTOnlineTimeCallback() {
            @Override
            public void onLiveTimeSave(Long liveTimeSecond, int duInt) {
                // Records the duration of each play time save.
                saved.add(duInt);
            }
        });
        ActivityController<? extends Activity> main = startToMain(true);
        // everything reported before this marker has reached the server once the marker has
        String marker = "evt" + System.nanoTime();
        BaseActivityHelper.onEvent(marker, "");
        waitFor(() -> rows(StatsEndpoints.eventRows, marker).size() == 1);
        // Baseline of reported user_time, so that only the saves from this test are compared.
        int reported = duSum("user_time");
        saved.clear();
        // 30 s of looper time in the foreground, then the app goes to the background and the first
        // saved total is read.
        idle(30);
        main.pause().stop();
        assertTrue(UserApp.isBackground());
        long first = Long.parseLong(DBTOnlineTimeAgent.instance().getLiveTimeSp());
        // 60 s in the background do not count: after 10 s more in the foreground the total grows
        // by exactly 10.
        idle(60);
        main.restart().resume();
        idle(10);
        main.pause().stop();
        assertEquals(first + 10, Long.parseLong(DBTOnlineTimeAgent.instance().getLiveTimeSp()));
        assertEquals(2, saved.size());
        assertTrue(saved.get(0) >= 30);
        assertEquals(10, (int) saved.get(1));
        // Reported durations are in milliseconds: saves of, say, 31 and 10 s must raise the
        // user_time sum by 41000.
        waitFor(() -> duSum("user_time") - reported == 1000 * (saved.get(0) + saved.get(1)));
        main.destroy();
    }

    // ---- the app's start, as a device runs it ----

    private Intent launcherIntent() {
        // The launcher activity is resolved from the manifest, as the device's launcher would find
        // it.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        return launch.setClassName(app, name);
    }

    /** Welcome screen (its config fetch given its time when the server is up), then the main screen. */
    private ActivityController<? extends Activity> startToMain(boolean waitForConfig) throws Exception {
        ActivityController<? extends Activity> welcome = start(launcherIntent());
        if (waitForConfig) {
            // More than two characters means a non-empty JSON object has been stored.
            waitFor(() -> app.getSharedPreferences("onlineSp", Context.MODE_PRIVATE).getString("onlineJson", "").length() > 2);
        }
        Intent next = null;
        // Up to 60 ticks, each with 200 ms of real and 200 ms of looper time, for the welcome
        // screen's delayed start of the next screen.
        for (int tick = 0; tick < 60 && next == null; tick++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            next = shadowOf(app).getNextStartedActivity();
        }
        assertTrue("the welcome screen opens the main screen", next != null);
        // The welcome screen pauses before the main screen starts and is stopped and destroyed
        // afterwards, in the order a device uses.
        welcome.pause();
        ActivityController<? extends Activity> main = start(next);
        welcome.stop().destroy();
        return main;
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        // Full lifecycle up to visible, then an idle so work posted during start runs.
        c.create().start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static void stop(ActivityController<? extends Activity> c) {
        c.pause().stop().destroy();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Unlike the ad test's version, this does not idle the main looper, so only work off the main
     * thread advances while it polls.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue("in time", condition.call());
    }

    // ---- what the server received, what the tables hold ----

    private static List<Map<String, Object>> rows(List<Map<String, Object>> received, String event) {
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (received) {
            for (Map<String, Object> row : received) {
                if (event.equals(row.get("event"))) {
                    found.add(row);
                }
            }
        }
        return found;
    }

    /**
     * Sums the du values of every received row for the event.
     */
    private static int duSum(String event) {
        int sum = 0;
        for (Map<String, Object> row : rows(StatsEndpoints.eventRows, event)) {
            sum += ((Number) row.get("du")).intValue();
        }
        return sum;
    }

    private int dbRows(String db, String event) {
        // Opens the named database read-only and counts its STATISTICS_BEAN rows for the event,
        // closing cursor and database.
        SQLiteDatabase d = SQLiteDatabase.openDatabase(app.getDatabasePath(db).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = d.rawQuery("select count(*) from STATISTICS_BEAN where EVENT=?", new String[] {event})) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            d.close();
        }
    }
}
