package cn.brivovia.library.task;

import android.os.Handler;
import android.os.Looper;

import cn.brivovia.library.thread.pool.ThreadPools;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs the library's jobs: in the background pool (ThreadPools), later, or on the main thread.
 */
public final class TaskExecutor {

    /**
     * Created on the first postDelayed and kept. Its single thread only waits out delays; the
     * tasks themselves run in the pool.
     */
    private static ScheduledExecutorService timer;

    private TaskExecutor() {
    }

    public static void execute(Runnable task) {
        ThreadPools.getExecutor().execute(task);
    }

    public static synchronized void postDelayed(long delayMs, final Runnable task) {
        if (timer == null) {
            timer = Executors.newSingleThreadScheduledExecutor();
        }
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                // Handing off means a long task never holds the timer thread and delays the next
                // scheduled one.
                execute(task);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the task on the main thread (views are built there).
     */
    public static void post(Runnable task) {
        // The task runs after the main thread's current message, even when posted from the main
        // thread.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
