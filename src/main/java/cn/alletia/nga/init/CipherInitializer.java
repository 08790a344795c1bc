/*
 * Chain step that initializes SdkInfo from the AdConfig2 settings map, the same map ConfigInitTask
 * writes keys such as rk into, and reports the result to the listener.
 */
package cn.alletia.nga.init;

import android.app.Application;

import cn.brivovia.library.log.core.Logger;
import cn.alletia.nga.config.AdConfig2;
import cn.alletia.nga.sdk.SdkInfo;

public class CipherInitializer extends BaseInitializer {
    private final static Logger logger = Logger.getLogger(CipherInitializer.class
            .getName());

    private CipherInitializer() {
        // 防止外部的类实例化.
    }

    private volatile static CipherInitializer instance;

    /**
     * 获取单例实例
     */
    public static CipherInitializer getInstance() {
        if (instance == null) {
            synchronized (CipherInitializer.class) {
                if (instance == null) {
                    instance = new CipherInitializer();
                }
            }
        }
        return instance;
    }

    @Override
    protected final void init(Application application, InitListener callback) {
        try {
            logger.debug("init ciphter");
            SdkInfo.init(AdConfig2.getInstance().getSettings());
            callback.onSuccess();
        } catch (cn.alletia.nga.net.security.crypto.error.CipherException e) {
            logger.error(e);
            callback.onFail(e.getMessage());
        }
    }
}
