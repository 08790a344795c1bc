/*
 * Chain step for configuration: a lazily created singleton whose init only queues a ConfigInitTask
 * at normal priority, so the listener is called by that task rather than by init itself.
 */
package cn.alletia.nga.init;

import android.app.Application;

import cn.brivovia.library.log.core.Logger;
import cn.brivovia.library.task.TaskExecutor;
import cn.brivovia.library.task.base.TaskPriority;

public class ConfigInitializer extends BaseInitializer {
    /**
     * Package-visible so ConfigInitTask can log through it.
     */
    final static Logger logger = Logger.getLogger(ConfigInitializer.class
            .getName());

    private ConfigInitializer() {
        // 防止外部的类实例化.
    }

    private volatile static ConfigInitializer instance;

    /**
     * 获取单例实例
     */
    public static ConfigInitializer getInstance() {
        if (instance == null) {
            synchronized (ConfigInitializer.class) {
                if (instance == null) {
                    instance = new ConfigInitializer();
                }
            }
        }
        return instance;
    }

    @Override
    protected final void init(Application application, InitListener callback) {
        TaskExecutor.execute(new ConfigInitTask(this, TaskPriority.NORMAL, callback));
    }
}
