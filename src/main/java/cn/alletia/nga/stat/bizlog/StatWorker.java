/*
 * On every check, StatScheduler calls flushCounts on each worker to store pending counts, then
 * uploadStats with 1 for every record or 2 for default priority.
 */
package cn.alletia.nga.stat.bizlog;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * 这是个壳子，用于将当前的context封装下来，弱引用;
 */

@SuppressWarnings("unused")

public abstract class StatWorker {

    StatWorker(Context context) {
        new WeakReference<>(context);
    }

    /**
     * 合并数据，存入db
     */
    protected abstract void flushCounts();

    /**
     * 上传统计数据
     */
    protected abstract void uploadStats(int priority);
}
