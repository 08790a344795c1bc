/*
 * Loads the logger config from the app's files directory, falling back to external storage. In
 * debug mode it can redirect SDK URLs to a ServerHttpUrl taken from that config.
 */
package cn.brivovia.library.setup;

import android.text.TextUtils;

import cn.brivovia.library.log.core.Logger;
import cn.brivovia.library.setting.LogSetting;
import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.config.SdkUrls;

final public class LogConfigSetting extends LogSetting {

    @Override
    public boolean init() {
        // Depends on the static context, so EnvSetup must be constructed first.
        String configPath = context.getFilesDir() + "/NGLog.conf";
        if (!Logger.loadConfig(configPath)) {
            Logger.loadConfig("/sdcard/NGLog.conf");
        }
        if (NGASDKFactory.getNGASDK().isDebugMode()) {

            String url = Logger.getConfigValue("ServerHttpUrl");
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                SdkUrls.baseUrl = url;
                // The value is concatenated directly, so a URL without a trailing slash gets "log"
                // with no separator.
                SdkUrls.statUploadUrl = url + "log";
            }
        }
        return true;
    }

    @Override
    public void release() {
    }
}
