/*
 * Default PubInterface helper whose lifecycle hooks only log or do nothing. getInstance returns
 * the UserAppHelper singleton when reflection can find it and otherwise falls back to one shared
 * instance of this class.
 */
package com.weltaria.common;

import android.app.Activity;
import android.app.Application;

import java.lang.reflect.Method;

/**
 * 给子类使用的助手类
 *
 */
public class UserAppHelperTemplate implements PubInterface {

    public UserAppHelperTemplate() {

    }

    /**
     * The fallback instance, created on the first failed lookup and returned by every later failed
     * lookup.
     */
    private static UserAppHelperTemplate helperTemplate;

    /**
     * Uses com.weltaria.common.UserAppHelper when it exists; any reflection failure falls back to a
     * shared default instance whose methods only log or do nothing.
     */
    public synchronized static UserAppHelperTemplate getInstance() {
        UserAppHelperTemplate inst = null;
        try {
            // The reflective lookup runs again on every call, under the class lock because the
            // method is synchronized.
            Class<?> clsName = Class.forName("com.weltaria.common.UserAppHelper");
            Method fun = clsName.getMethod("getInstance");
            inst = (UserAppHelperTemplate) fun.invoke(null);
        } catch (Exception e) {
            if (helperTemplate == null) {
                helperTemplate = new UserAppHelperTemplate();
            }
            inst = helperTemplate;
        }
        return inst;
    }

    @Override
    public String getSelfClassName() {
        // Returns this base class's name even on subclass instances unless they override it.
        return UserAppHelperTemplate.class.getName();
    }

    @Override
    public void init(Application appmain) {
        UserApp.LogD("UserAppHelperTemplate init");
    }

    @Override
    public void onResume(Activity actmain) {
    }

    @Override
    public void onPause(Activity actmain) {

    }

}
