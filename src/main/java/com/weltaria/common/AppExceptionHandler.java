package com.weltaria.common;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常处理：记录并报告后交给原来的处理器
 */
public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static AppExceptionHandler instance;

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private AppExceptionHandler() {
    }

    public static synchronized AppExceptionHandler getInstance() {
        if (instance == null) {
            instance = new AppExceptionHandler();
        }
        return instance;
    }

    public void init(Context ctx) {
        context = ctx;
        // Skips registering itself twice, so a second init never makes this handler its own
        // previous handler and loop.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Logged before reporting, so the trace survives even if the report fails.
        String err = Log.getStackTraceString(ex);
        Log.e(UserApp.TAG, "uncaught exception in " + thread.getName() + ": " + err);
        try {
            BaseActivityHelper.reportError(context, err);
        } catch (Throwable e) {
            Log.e(UserApp.TAG, "report failed: " + e);
        }
        if (defaultHandler != null) {
            // Hands the crash to the previous handler. Without one, only this thread ends.
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
