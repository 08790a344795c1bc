/*
 * Holds the settings that govern video preloading: an enable flag, allowed network labels, the
 * bytes per round, a timeout and a size threshold. convert reads them from a JSON object, and each
 * static accessor fetches the config stored under "videoPreloadConfig" afresh and returns one
 * field.
 */
package cn.alletia.nga.plugin.tit.video;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.brivovia.library.common.AdManager;
import cn.brivovia.library.common.Converter;
import cn.brivovia.library.setting.EnvSetting;
import cn.brivovia.library.util.NetworkUtil;

public final class VideoPreloadConfig implements Converter<VideoPreloadConfig> {
    
    private boolean enabled = false;
    private HashSet<String> allowedNetworks = new HashSet<>();
    /**
     * Defaults are 3 * 1024 * 1024 = 3,145,728 bytes per round, 120,000 ms per round and a 30 *
     * 1024 = 30,720 byte threshold.
     */
    private long preloadLength = 3 * 1024 * 1024L;// 1回最大下载3M
    private long preloadTimeout = 120 * 1000L;// 每次最长下载2分钟
    private long preloadSizeThreshold = 30 * 1024L;// 预加载大小阈值 30KB

    @Override
    public final VideoPreloadConfig convert(Object data) {
        VideoPreloadConfig result = new VideoPreloadConfig();
        if (data instanceof JSONObject) {
            // A missing "enable" gives false, the same as the default, so preloading stays off
            // unless the JSON turns it on; non-JSON input keeps every default.
            result.enabled = ((JSONObject) data).optBoolean("enable");
            JSONArray arr = ((JSONObject) data).optJSONArray("net");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    result.allowedNetworks.add(arr.optString(i));
                }
            }

            result.preloadLength = ((JSONObject) data).optLong("preloadLength", 3 * 1024 * 1024L);
            // The key is spelled "preloadTimeOut"; each missing key falls back to the same value
            // as the field default.
            result.preloadTimeout = ((JSONObject) data).optLong("preloadTimeOut", 120 * 1000L);
            result.preloadSizeThreshold = ((JSONObject) data).optLong("preloadSizeThreshold", 30 * 1024L);
        }
        return result;
    }

    static boolean isPreloadAllowed() {
        VideoPreloadConfig config = AdManager.getInstance().get("videoPreloadConfig", VideoPreloadConfig.class);
        // As in VideoNetConfig, WIFI always counts as allowed once enabled is true.
        config.allowedNetworks.add(NetworkUtil.NetworkType.WIFI.getLabel());
        EnvSetting.getInstance();
        String currentNetwork = NetworkUtil.getNetworkType(EnvSetting.getContext()).getLabel();
        return config.enabled && config.allowedNetworks.contains(currentNetwork);
    }

    static long getPreloadLength() {
        return AdManager.getInstance().get("videoPreloadConfig", VideoPreloadConfig.class).preloadLength;
    }

    static long getPreloadTimeout() {
        return AdManager.getInstance().get("videoPreloadConfig", VideoPreloadConfig.class).preloadTimeout;
    }

    public static long getPreloadSizeThreshold() {
        return AdManager.getInstance().get("videoPreloadConfig", VideoPreloadConfig.class).preloadSizeThreshold;
    }
}
