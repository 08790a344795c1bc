/*
 * Gives UtilSetting modules their own slot and a hook for when a native library fails to load.
 */
package cn.brivovia.library.setting;

abstract public class UtilSetting extends EnvSetting {
    private static UtilSetting instance3;

    protected UtilSetting() {}

    public static UtilSetting getInstance3() {
        if (instance3 == null) {
            throw new NullPointerException("[UtilSetting] sInstance is null");
        }
        return instance3;
    }

    /**
     * Overloads EnvSetting.setInstance, so a UtilSetting-typed argument fills only this slot.
     */
    public static void setInstance(UtilSetting inst) {
        instance3 = inst;
    }

    public abstract void onLoadLibraryFailed(Throwable errorTr, String libName);
}
