package com.jh.adapters;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Which vendor ROM the device runs, told by the ROM's own system property.
 */
public class OSUtils {

    public enum ROM {
        EMUI, OTHER
    }

    public static ROM getRomType() {
        // Any non-empty value of the property means EMUI. A failed read counts as OTHER.
        return TextUtils.isEmpty(getSystemProperty("ro.build.version.emui")) ? ROM.OTHER : ROM.EMUI;
    }

    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is not public API, so it is reached by reflection. Any failure
            // gives "".
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            // get is static, hence the null receiver.
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
