/*
 * Supplies the shared context, the SDK name and the SDK version, and SettingManager stores it as
 * the EnvSetting instance.
 */
package cn.brivovia.library.setup;

import android.content.Context;

import cn.brivovia.library.setting.EnvSetting;
import cn.alletia.nga.sdk.SdkInfo;

final public class EnvSetup extends EnvSetting {
    public EnvSetup(Context context) {
        // Writes the static context shared by every setting, so it is set as soon as this object
        // is built.
        super.context = context;
    }

    @Override
    public boolean init() {
        sdkName = "ngad-sdk";
        debugEnabled = false;
        return true;
    }

    @Override
    public void release() {
        // Clears shared statics, so settings that read context afterwards see null.
        context = null;
        sdkName = null;
    }

    @Override
    public String getVersion() {
        return SdkInfo.getVersion();
    }
}
