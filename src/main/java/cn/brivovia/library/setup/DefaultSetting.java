/*
 * No-op core setting, registered without any singleton slot.
 */
package cn.brivovia.library.setup;

import cn.brivovia.library.setting.CoreSetting;

final public class DefaultSetting extends CoreSetting {
    @Override
    public boolean init() {
        return true;
    }

    @Override
    public void release() {

    }
}
