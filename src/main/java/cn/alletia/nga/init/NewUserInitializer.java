/*
 * Chain step that queues a BusinessStatTask and reports success straight away, so the chain
 * continues without waiting for the statistics work or its outcome.
 */
package cn.alletia.nga.init;

import android.app.Application;
import android.content.SharedPreferences;

import cn.brivovia.library.log.core.Logger;
import cn.brivovia.library.task.TaskExecutor;
import cn.brivovia.library.task.base.TaskPriority;

public class NewUserInitializer extends BaseInitializer {
    /**
     * Package-visible so BusinessStatTask can log through it.
     */
    final static Logger logger = Logger.getLogger(NewUserInitializer.class
            .getName());

    private NewUserInitializer() {
        // 防止外部的类实例化.
    }

    private volatile static NewUserInitializer instance;

    /**
     * 获取单例实例
     */
    public static NewUserInitializer getInstance() {
        if (instance == null) {
            synchronized (NewUserInitializer.class) {
                if (instance == null) {
                    instance = new NewUserInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * Filled in by BusinessStatTask when it runs; null until then.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    @Override
    protected final void init(Application application, InitListener callback) {
        TaskExecutor.execute(new BusinessStatTask(this, TaskPriority.NORMAL));
        callback.onSuccess();
    }
}
