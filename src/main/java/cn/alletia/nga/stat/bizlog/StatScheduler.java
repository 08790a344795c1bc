/*
 * Runs one background thread that every 10 seconds flushes the in-memory counts of each registered
 * StatWorker to storage and then, when due, asks each worker to upload. start creates the thread
 * once and registers BizLogManager as its only worker. Full uploads (urgency 1) run on the first
 * check and every 2 minutes after that. Between them, short uploads (urgency 2) run every 30
 * seconds.
 */
package cn.alletia.nga.stat.bizlog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import cn.brivovia.library.log.core.Logger;

/**
 * 任务调度器，不断轮询 , Mapping the stat task to a given thread class
 */
@SuppressWarnings("unused")
public class StatScheduler extends Thread {

    private static final Logger logger = Logger.getLogger(StatScheduler.class.getName());

    private static StatScheduler instance;
    private final int windowMs;
    private final int shortIntervalMs;
    private static boolean started = false;
    private static final List<StatWorker> workers = new ArrayList<StatWorker>(2);
    private volatile boolean uploading;

    /**
     * 启动调度线程，注册统计任务
     */
    public static void start(Context cxt) {
        if (instance == null) {
            instance = new StatScheduler();
            workers.add(BizLogManager.getInstance());
            instance.start();
        }
    }

    private StatScheduler() {
        setName(getClass().getSimpleName());

        shortIntervalMs = 1000 * 30;
        // 30秒
        windowMs = 1000 * 120;
        // 2分钟
    }

    /**
     * 线程此处无限轮询，检查当前是否是发送的事件
     */
    public void run() {

        // The static flag makes any second call to run, such as a direct call, return at once, so
        // only one loop ever runs.
        if (started) { // 避免多次调用
            return;
        }
        started = true;

        long checkTime = 10000L; // 每次检查间隔

        long longWindowStartTime = 0L;
        long lastLongIntervalTime = 0L;

        // 保证单线程操作
        while (true) {
            try {
                sleep(checkTime);
            } catch (InterruptedException e) {
                break;
            }

            try {
                for (StatWorker worker : workers) {
                    worker.flushCounts();
                }
            } catch (OutOfMemoryError e) {
                logger.error(e);
            }

            if (!uploading) {
                long now = System.currentTimeMillis();
                // A zero start, a clock that moved backwards or an expired 2-minute window
                // triggers a full upload; with checks at 10, 40, 70, 100 and 130 seconds this
                // gives full, short, short, short, full.
                if (longWindowStartTime == 0L || longWindowStartTime > now
                        || longWindowStartTime + windowMs <= now) {
                    // 超过长日志间隔
                    triggerUpload(1);
                    longWindowStartTime = System.currentTimeMillis();
                    lastLongIntervalTime = System.currentTimeMillis();
                } else if (lastLongIntervalTime + shortIntervalMs <= now) {
                    // 短日志间隔
                    triggerUpload(2);
                    lastLongIntervalTime = System.currentTimeMillis();
                }
            }
        }
    }

    private void triggerUpload(int type) {
        // uploading is set for the duration and cleared in finally, so an exception from one
        // worker skips the remaining workers but never blocks later cycles.
        uploading = true;
        try {
            for (StatWorker worker : workers) {
                worker.uploadStats(type);
            }
        } catch (Exception e) {
            logger.warn(e.toString());
        } finally {
            uploading = false;
        }
    }
}
