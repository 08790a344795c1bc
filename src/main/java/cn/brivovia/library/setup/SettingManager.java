/*
 * Builds the setting modules in a fixed order, puts each into its type's singleton slot, runs init
 * and records it, and tears them down in reverse.
 */
package cn.brivovia.library.setup;

import android.content.Context;

import cn.brivovia.library.setting.EnvSetting;
import cn.brivovia.library.setting.LogSetting;
import cn.brivovia.library.setting.ThreadSetting;
import cn.brivovia.library.setting.UtilSetting;

import java.util.ArrayList;
import java.util.List;

final public class SettingManager {
    private static final List<EnvSetting> settings = new ArrayList<>();

    public static synchronized boolean registerAll(Context context) {
        // EnvSetup comes first because LogConfigSetting.init reads the context that EnvSetup's
        // constructor sets.
        register(new EnvSetup(context));
        register(new LogConfigSetting());
        register(new SoLoadFixSetting());
        register(new ThreadSetup());
        register(new DefaultSetting());
        return true;
    }

    /**
     * Removes the last entry each time, so modules are released in reverse order and EnvSetup
     * releases the shared context last.
     */
    public static synchronized void unregisterAll() {
        while (!settings.isEmpty()) {
            unregister(settings.get(settings.size() - 1));
        }
        settings.clear();
    }

    private static synchronized boolean register(EnvSetting setting) {
        // LogSetting and CoreSetting modules get no slot. A second registerAll would overwrite the
        // slots while the list keeps both sets.
        if (setting instanceof EnvSetup) {
            EnvSetting.setInstance(setting);
        } else if (!(setting instanceof LogSetting)) {
            if (setting instanceof UtilSetting) {
                UtilSetting.setInstance((UtilSetting) setting);
            } else if (setting instanceof ThreadSetting) {
                ThreadSetting.setInstance((ThreadSetting) setting);
            }
        }
        // The init result is ignored, so a module returning false stays registered.
        setting.init();
        settings.add(setting);
        return true;
    }

    private static synchronized void unregister(EnvSetting setting) {
        // Only modules still listed get their slot cleared and release called.
        if (settings.remove(setting)) {
            if (setting instanceof EnvSetup) {
                EnvSetting.setInstance(null);
            } else if (!(setting instanceof LogSetting)) {
                if (setting instanceof UtilSetting) {
                    UtilSetting.setInstance(null);
                } else if (setting instanceof ThreadSetting) {
                    ThreadSetting.setInstance(null);
                }
            }
            setting.release();
        }
    }
}
