/*
 * Links one step of the PluginRegistry chain to the next: each step receives an instance holding
 * its own index, and success either starts the following registered step or, after the last one,
 * reports overall success.
 */
package cn.alletia.nga.init;

import android.app.Application;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.message.ListenerRegistry;
import cn.alletia.nga.stat.bizlog.BizLogManager;

final class ChainedInitListener implements InitListener {
    private PluginRegistry registry;
    private NGASDK.InitCallback callback;
    private int index;
    private Application application;

    ChainedInitListener(PluginRegistry registry, NGASDK.InitCallback callback, int index, Application application) {
        this.registry = registry;
        this.callback = callback;
        this.index = index;
        this.application = application;
    }

    @Override
    public final void onFail(String reason) {
        // A failure ends the chain: no later step starts, the SDK callback gets a RuntimeException
        // carrying the reason, event 7 is dispatched and an init_fail stat is logged.
        PluginRegistry.logger.info("init fail" + reason);
        this.callback.fail(new RuntimeException(reason));
        ListenerRegistry.getInstance().dispatch(7);
        BizLogManager.getInstance().logStat("init_fail", reason);
    }

    @Override
    public final void onSuccess() {
        // With three plugins, indexes 0 and 1 start steps 1 and 2, and index 2 takes the else
        // branch that reports success once.
        if (this.index < PluginRegistry.plugins.size() - 1) {
            registry.initIndex(application, this.index + 1, this.callback);
        } else {
            PluginRegistry.logger.debug("init success" + this.index);
            this.callback.success();
            ListenerRegistry.getInstance().dispatch(6);
            BizLogManager.getInstance().logStat("init_success", null);
        }
    }
}
