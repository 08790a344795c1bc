/*
 * Runs the AFP step of the SDK start-up chain: a lazily created singleton looks up the AFP plugin
 * factory through the AdConfig2 plugin manager, initializes it with the application and reports
 * the outcome to the InitListener that starts the next step.
 */
package cn.alletia.nga.init;

import android.app.Application;

import cn.brivovia.library.log.core.Logger;
import cn.alletia.nga.config.AdConfig2;
import cn.alletia.nga.plugin.FactoryLoader;

public class AfpInitializer extends BaseInitializer {
    private final static Logger logger = Logger.getLogger(AfpInitializer.class
            .getName());

    private AfpInitializer() {
        // 防止外部的类实例化.
    }

    private volatile static AfpInitializer instance;

    /**
     * 获取单例实例
     */
    public static AfpInitializer getInstance() {
        // Double-checked locking; the volatile field lets the second check see an instance
        // published by another thread.
        if (instance == null) {
            synchronized (AfpInitializer.class) {
                if (instance == null) {
                    instance = new AfpInitializer();
                }
            }
        }
        return instance;
    }

    @Override
    protected final void init(Application application, InitListener callback) {
        try {
            logger.info("init AFP");
            // With a null application neither callback fires, so a chain waiting on this step does
            // not move on.
            if (application != null) {
                AdConfig2.getInstance()
                        .getPluginManager().getFactory(FactoryLoader.afpFactoryClassName)
                        .init(application);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including one from the factory lookup, is logged and reported through
            // onFail with its message.
            logger.error(e);
            if (callback != null) {
                callback.onFail(e.getMessage());
            }
        }
    }

}
