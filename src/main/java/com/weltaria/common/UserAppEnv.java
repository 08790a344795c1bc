/*
 * Keeps the application Context in a static field and hands out a lazily created singleton whose
 * native jniCall comes from the appJni library, which is loaded when the class initializes. A load
 * failure becomes a RuntimeException, and getAppEnv throws through getAppMain if appContext was
 * never set.
 */
package com.weltaria.common;

import android.content.Context;

/**
 * 应用的环境获取
 *
 */
public class UserAppEnv {
    public static Context appContext = null;

    /**
     * 获取应用主对象
     */
    public static Context getAppMain() {
        if (appContext == null) {
            throw new RuntimeException("Dbt Application is Null");
        }
        return appContext;
    }

    static UserAppEnv appJni = null;

    static {
        try {
            System.loadLibrary("appJni");
        } catch (UnsatisfiedLinkError e) {
            throw new RuntimeException("WARNING: Could not load library!");
        }
    }

    public synchronized static UserAppEnv getAppEnv() {
        if (getAppMain() == null)
            return null;
        if (appJni == null) {
            appJni = new UserAppEnv();
        }
        return appJni;
    }

    /**
     * Backed by the native appJni library loaded in the static block.
     */
    public native Object jniCall(String name, Object param2);
}
