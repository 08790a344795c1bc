/*
 * No-op module that fills the ThreadSetting slot during registration.
 */
package cn.brivovia.library.setup;

import cn.brivovia.library.setting.ThreadSetting;

public final class ThreadSetup extends ThreadSetting {
    @Override
    public boolean init() {
        return true;
    }

    @Override
    public void release() {

    }
}
