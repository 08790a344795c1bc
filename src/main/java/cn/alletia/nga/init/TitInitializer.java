/*
 * Chain step that initializes the TIT plugin factory, looked up by class name through the
 * AdConfig2 plugin manager, with the application and reports the result to the listener.
 */
package cn.alletia.nga.init;

import android.app.Application;

import cn.brivovia.library.log.core.Logger;
import cn.alletia.nga.config.AdConfig2;
import cn.alletia.nga.plugin.FactoryLoader;
import cn.alletia.nga.plugin.PluginException;

public class TitInitializer extends BaseInitializer {
    private final static Logger logger = Logger.getLogger(TitInitializer.class
            .getName());

    private TitInitializer() {
        // 防止外部的类实例化.
    }

    private volatile static TitInitializer instance;

    /**
     * 获取单例实例
     */
    public static TitInitializer getInstance() {
        if (instance == null) {
            synchronized (TitInitializer.class) {
                if (instance == null) {
                    instance = new TitInitializer();
                }
            }
        }
        return instance;
    }

    @Override
    protected final void init(Application application, InitListener callback) {
        try {
            // A null application skips both callbacks, leaving the chain waiting on this step.
            if (application != null) {
                logger.debug("init TIT");
                AdConfig2.getInstance()
                        .getPluginManager().getFactory(FactoryLoader.titFactoryClassName)
                        .init(application);

                callback.onSuccess();
            }
        } catch (PluginException e) {
            logger.error(e);
            callback.onFail(e.getMessage());
        }

    }
}
