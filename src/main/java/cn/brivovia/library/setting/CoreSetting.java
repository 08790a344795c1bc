/*
 * Abstract base for setting modules that SettingManager registers without storing them in any
 * singleton slot.
 */
package cn.brivovia.library.setting;

public abstract class CoreSetting extends EnvSetting {
    protected CoreSetting() {}
}
