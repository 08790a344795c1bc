/*
 * Decides whether a video ad may play on the current network. convert builds a config from a JSON
 * object with an enable flag and a net array of network labels. isAllowedOnCurrentNetwork fetches
 * the config stored under "videoNetConfig" and requires it to be enabled and to list the current
 * network label.
 */
package cn.alletia.nga.plugin.tit.video;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.brivovia.library.common.AdManager;
import cn.brivovia.library.common.Converter;
import cn.brivovia.library.setting.EnvSetting;
import cn.brivovia.library.util.NetworkUtil;

public final class VideoNetConfig implements Converter<VideoNetConfig> {
    
    private boolean enabled = true;
    private HashSet<String> allowedNetworks = new HashSet<>();

    @Override
    public final VideoNetConfig convert(Object data) {
        VideoNetConfig result = new VideoNetConfig();
        if (data instanceof JSONObject) {
            // A JSON object without "enable" yields false, overriding the default of true;
            // non-JSON input keeps enabled true with no listed networks.
            result.enabled = ((JSONObject) data).optBoolean("enable");
            JSONArray arr = ((JSONObject) data).optJSONArray("net");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    result.allowedNetworks.add(arr.optString(i));
                }
            }
        }
        return result;
    }

    static boolean isAllowedOnCurrentNetwork() {
        VideoNetConfig config = AdManager.getInstance().get("videoNetConfig", VideoNetConfig.class);
        // WIFI is accepted whenever the config is enabled, even if the net array omits it; the set
        // ignores duplicates across calls.
        config.allowedNetworks.add(NetworkUtil.NetworkType.WIFI.getLabel());
        EnvSetting.getInstance();
        String currentNetwork = NetworkUtil.getNetworkType(EnvSetting.getContext()).getLabel();
        return config.enabled && config.allowedNetworks.contains(currentNetwork);
    }
}
