/*
 * Loads a PluginFactory implementation by class name through this class's own class loader, then
 * gets its singleton by reflectively calling a static getInstance method. Every failure surfaces
 * as a PluginException, including an empty name, a missing class or method, or a result of the
 * wrong type.
 */
package cn.alletia.nga.plugin;

import android.text.TextUtils;

import cn.brivovia.library.log.core.Logger;

import java.lang.reflect.Method;

import lombok.SneakyThrows;

public class FactoryLoader {

    private static final Logger LOG = Logger.getLogger(FactoryLoader.class.getName());
    /**
     * Fully qualified names of the factory implementations; the AFP one names AFPFactoryImpl,
     * whose static getInstance this loader invokes.
     */
    public static String afpFactoryClassName = "cn.alletia.nga.plugin.afp.AFPFactoryImpl";
    public static String titFactoryClassName = "cn.alletia.nga.plugin.tit.TITFactoryImpl";
    private ClassLoader classLoader;

    public FactoryLoader() {
        this.classLoader = getClass().getClassLoader();
    }

    /**
     * SneakyThrows lets the PluginException leave without a throws clause.
     */
    @SneakyThrows
    private <T> T loadFactory(Class<T> paramClass, String className) {
        LOG.log("GetFactoryInstanceForInterface:" + paramClass, new Object[0]);
        // This check sits outside the try, so its exception is thrown as is rather than wrapped.
        if (classLoader == null) {
            throw new PluginException(
                    "Fail to init ADPlugin,PluginClassLoader == null;while loading factory impl for:" + paramClass);
        }
        try {
            if (TextUtils.isEmpty(className)) {
                throw new Exception(
                        "factory implementation name is not specified for interface:"
                                + paramClass.getName());
            }
            final Class<?> factoryClazz = this.classLoader
                    .loadClass(className);

            final Method method = factoryClazz.getDeclaredMethod(
                    "getInstance");

            // invoke ignores its receiver for a static method. cast throws ClassCastException when
            // the instance is not a paramClass, and the catch wraps that exception.
            return paramClass.cast(method.invoke(factoryClazz));

        } catch (Throwable throwable) {
            throw new PluginException(
                    "Fail to get factory implement instance for interface:"
                            + paramClass.getName(), throwable);
        }
    }

    public final PluginFactory getFactory(String className) {
        return loadFactory(PluginFactory.class, className);
    }
}
