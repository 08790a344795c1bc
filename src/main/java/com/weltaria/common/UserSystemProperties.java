package com.weltaria.common;

import java.lang.reflect.Method;

/**
 * 读取系统属性（android.os.SystemProperties），读不到时返回默认值
 */
public class UserSystemProperties {

    public static int getInt(String key, int def) {
        try {
            // Looked up by reflection because SystemProperties is a hidden platform class; any
            // failure, including a missing method, falls back to def.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method getInt = cls.getMethod("getInt", String.class, int.class);
            return (Integer) getInt.invoke(null, key, def);
        } catch (Exception e) {
            UserApp.LogD("SystemProperties " + key + " : " + e);
        }
        return def;
    }
}
