/*
 * Base for setting modules, with a static singleton slot and a static context and SDK name that
 * all subclasses share. SettingManager fills the slot with the EnvSetup instance, whose
 * constructor also sets the context.
 */
package cn.brivovia.library.setting;

import android.content.Context;
import android.text.TextUtils;

public abstract class EnvSetting {
    private static EnvSetting instance;
    protected static boolean debugEnabled;
    protected static Context context = null;

    protected static String sdkName;

    protected EnvSetting() {}

    /**
     * Throws rather than returning null when no instance is registered.
     */
    public static EnvSetting getInstance() {
        if (instance == null) {
            throw new NullPointerException("[EnvSetting] sInstance is null");
        }
        return instance;
    }

    public static void setInstance(EnvSetting inst) {
        instance = inst;
    }

    public static Context getContext() {
        return context;
    }

    public static String getSdkName() {
        return sdkName;
    }

    public static boolean isDebug() {
        return false;
    }

    public abstract boolean init();

    public abstract void release();

    private static String version;

    /**
     * Resolved once through the registered instance's override and cached statically. An empty
     * result throws NullPointerException, and a later call tries again.
     */
    public String getVersion() {
        if (version == null) {
            version = instance.getVersion();
            if (TextUtils.isEmpty(version)) {
                throw new NullPointerException("version is empty.");
            }
        }
        return version;
    }
}
