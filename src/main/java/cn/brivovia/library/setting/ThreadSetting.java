/*
 * Gives ThreadSetting modules their own slot, separate from EnvSetting's.
 */
package cn.brivovia.library.setting;

abstract public class ThreadSetting extends EnvSetting {
    private static ThreadSetting instance2;

    protected ThreadSetting() {}

    public static ThreadSetting getInstance2() {
        if (instance2 == null) {
            throw new NullPointerException("[ThreadSetting] sInstance is null");
        }
        return instance2;
    }

    /**
     * Overloads EnvSetting.setInstance, so a ThreadSetting-typed argument lands in this slot only.
     */
    public static void setInstance(ThreadSetting inst) {
        instance2 = inst;
    }

}
