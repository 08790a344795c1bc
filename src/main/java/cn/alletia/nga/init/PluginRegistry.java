/*
 * Holds the ordered list of initialization steps and runs them one at a time: register adds a
 * request pairing an index with an initializer, init reorders the list by that index and starts
 * step 0, and each ChainedInitListener starts the next step on success.
 */
package cn.alletia.nga.init;

import android.app.Application;

import cn.brivovia.library.log.core.Logger;
import cn.alletia.nga.NGASDK;
import cn.alletia.nga.plugin.PluginRequest;

import java.util.LinkedList;

public class PluginRegistry {
    final static Logger logger = Logger.getLogger(PluginRegistry.class
            .getName());

    private PluginRegistry() {
        // 防止外部的类实例化.
    }

    private volatile static PluginRegistry instance;

    /**
     * 获取单例实例
     */
    public static PluginRegistry getInstance() {
        if (instance == null) {
            synchronized (PluginRegistry.class) {
                if (instance == null) {
                    instance = new PluginRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Static and shared by every caller; init and ChainedInitListener read it by position.
     */
    static LinkedList<PluginRequest> plugins = new LinkedList<PluginRequest>();

    public static void register(int index, BaseInitializer initializer) {
        PluginRequest pluginRequest = new PluginRequest(index, initializer);
        plugins.add(pluginRequest);
        logger.debug("register index: " + pluginRequest.getType());
    }

    public final void init(Application application, final NGASDK.InitCallback callback) {
        // Each request is written to the position equal to its getType(), which must lie between 0
        // and the list size minus one; iterating a clone keeps the loop on registration order
        // while the live list is overwritten. Registering types 1 then 0 yields order 0, 1.
        for (PluginRequest plugin : (LinkedList<PluginRequest>) plugins.clone()) {
            plugins.set(plugin.getType(),
            		plugin);	
        }

        // An empty list makes get(0) throw, so at least one step must be registered first.
        initIndex(application, 0, callback);
    }
    /**
     * 有序链式调用
     */
    final void initIndex(final Application application, final int i,
                         final NGASDK.InitCallback callback) {
        logger.debug("init index" + i);
        PluginRequest pluginRequest = plugins.get(i);
        pluginRequest.getData().start(application,
                new ChainedInitListener(this, callback, i, application));
    }

}
