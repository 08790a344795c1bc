/*
 * Logging setting modules; SettingManager stores them in no singleton slot.
 */
package cn.brivovia.library.setting;

public abstract class LogSetting extends EnvSetting {
    protected LogSetting() {}
}
