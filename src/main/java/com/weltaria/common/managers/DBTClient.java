/*
 * Service locator that maps each manager interface to one shared implementation. registerManager
 * installs a class loaded by name, wrapped in a dynamic proxy. getManager returns the cached
 * object or, if none exists, builds the interface's Test class. A registration only takes effect
 * if it happens before the first getManager for that interface.
 */
package com.weltaria.common.managers;

import android.support.annotation.Keep;

import com.weltaria.common.UserApp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

@Keep
public class DBTClient {
    /**
     * Keyed by interface; each value is either a proxy from registerManager or a Test instance
     * from getManager.
     */
    private static final Map<Class<?>, Object> managerCache = new HashMap<>();

    public static <T> T getManager(Class<T> clazz) {
        if (!clazz.isInterface()) {
            throw new IllegalArgumentException("clazz must be interface");
        }
        synchronized (managerCache) {
            T manager = (T) managerCache.get(clazz);
            if (manager == null) {
                // Example: FirebaseManager resolves to
                // com.weltaria.common.managers.FirebaseManagerTest in the same package.
                String testClassName = clazz.getName() + "Test";
                manager = (T) newInstance(testClassName);
                if(manager == null){
                    throw new IllegalArgumentException(clazz.getName() + " miss Test class");
                }
                managerCache.put(clazz, manager);
            }
            return manager;
        }
    }


    public static <T> void registerManager(Class<T> clazz, String className) {
        if (!clazz.isInterface()) {
            throw new IllegalArgumentException("clazz must be interface");
        }
        synchronized (managerCache) {
            Object manager = managerCache.get(clazz);
            // An existing entry, including a Test fallback, is kept, and the new class is ignored.
            if (manager == null) {
                Object instance = newInstance(className);
                if (instance != null) {
                    // The proxy implements only clazz, so callers see the interface even though
                    // the target is loaded by name.
                    Object proxyInstance =
                            Proxy.newProxyInstance(clazz.getClassLoader(),
                                    new Class<?>[]{clazz}, new DBTInvocationHandler(instance));
                    managerCache.put(clazz, proxyInstance);
                }else{
                    UserApp.LogD("没有配置：" + className);
                }
            }
        }
    }


    private static Object newInstance(String className){
        try {
            Class<?> testClass = Class.forName(className);
            Constructor<?> constructor = testClass.getConstructor();
            return constructor.newInstance();
        } catch (Exception e) {
            UserApp.LogD("该类不存在：" + className);
        }
        return null;
    }

    public static <T> void unregisterManager(Class<T> clazz){
        // Removing the entry lets the next getManager or registerManager create a fresh one.
        managerCache.remove(clazz);
    }
}
