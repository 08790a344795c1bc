package cn.alletia.nga.config;

import cn.alletia.nga.plugin.ad.TouchPosition;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAFeedProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGANativeProperties;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeProperties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's data for one ad request, kept as the request's extraData: the ad server's answer
 * ({"data":{"platform","pid","platformId","platformAppId","platformPositionId","webViewConfig",
 * "seatbids":[{"impId","bid","videos":[{"url"}],"impTrackers",...}]}}) and what the plugins learn.
 */
public class AdConfig {

    /**
     * The values are the codes sent to the ad server as "adType".
     */
    public enum AdType {
        BANNER(1), INSERT(2), WELCOME(3), VIDEO(4), FEED(5), NATIVE(6);

        private final int value;

        AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AdPlatform {
        AFP, TIT
    }

    private final AdType adType;
    private JSONObject response;
    private String titImpId;
    private String requestId;

    private AdConfig(AdType adType) {
        this.adType = adType;
    }

    /**
     * The request's AdConfig, attached on first use.
     */
    public static synchronized AdConfig from(NGAProperties properties) {
        Object extra = properties.getExtraData();
        if (extra instanceof AdConfig) {
            return (AdConfig) extra;
        }
        AdConfig config = new AdConfig(typeOf(properties));
        properties.setExtraData(config);
        return config;
    }

    /**
     * The ad type code: the given one, else the one the request's kind stands for.
     */
    public static int adType(NGAProperties properties, int code) {
        // Example: code 0 for an NGAVideoProperties gives 4; code 2 stays 2.
        return code > 0 ? code : typeOf(properties).getValue();
    }

    /**
     * The first matching kind wins. Any other request, a plain NGABannerProperties included,
     * counts as BANNER.
     */
    static AdType typeOf(NGAProperties properties) {
        if (properties instanceof NGAInsertProperties) {
            return AdType.INSERT;
        } else if (properties instanceof NGAWelcomeProperties) {
            return AdType.WELCOME;
        } else if (properties instanceof NGAVideoProperties) {
            return AdType.VIDEO;
        } else if (properties instanceof NGAFeedProperties) {
            return AdType.FEED;
        } else if (properties instanceof NGANativeProperties) {
            return AdType.NATIVE;
        }
        return AdType.BANNER;
    }

    public void setResponse(JSONObject response) {
        this.response = response;
    }

    public int getAdTypeCode() {
        return adType.getValue();
    }

    public AdPlatform getPlatform() {
        // Before a response arrives, or when "platform" is missing, this is AFP.
        return "tit".equalsIgnoreCase(data().optString("platform")) ? AdPlatform.TIT : AdPlatform.AFP;
    }

    /**
     * The bid response as the server sent it ("data" holds the seat bids).
     */
    public JSONObject getBids() {
        return response;
    }

    /**
     * Same answer, read by the video plugin for its video URL.
     */
    public JSONObject getJsonData() {
        return response;
    }

    public String getPid() {
        return data().optString("pid");
    }

    public String getPlatformId() {
        return data().optString("platformId");
    }

    public String getPlatformAppId() {
        return data().optString("platformAppId");
    }

    public String getPlatformPositionId() {
        return data().optString("platformPositionId");
    }

    /**
     * The platform's own app id (AFP asks its platform with it).
     */
    public String getAppId() {
        return getPlatformAppId();
    }

    public String getPosId() {
        return getPlatformPositionId();
    }

    public JSONObject getWebViewConfig() {
        return data().optJSONObject("webViewConfig");
    }

    /**
     * Only TIT impression ids are kept; for AFP, getImpId falls back to the first seat bid's.
     */
    public void setImpId(AdPlatform platform, String impId) {
        if (platform == AdPlatform.TIT) {
            this.titImpId = impId;
        }
    }

    /**
     * The impression the TIT page reported last, else the first seat bid's.
     */
    public String getImpId() {
        return titImpId != null ? titImpId : firstBid().optString("impId");
    }

    /**
     * The seat bid an ad event belongs to: its impression id.
     */
    public String getBidId() {
        return getImpId();
    }

    public String getBid() {
        return firstBid().optString("bid");
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public JSONArray getImpTrackers() {
        return firstBid().optJSONArray("impTrackers");
    }

    public JSONArray getDownloadTrackers() {
        return firstBid().optJSONArray("downloadTrackers");
    }

    public JSONArray getVideoPlayTrackers() {
        return firstBid().optJSONArray("videoPlayTrackers");
    }

    public JSONArray getVideoCompleteTrackers() {
        return firstBid().optJSONArray("videoCompleteTrackers");
    }

    /**
     * Click trackers with the touch position put in for __DOWN_X__, __DOWN_Y__, __UP_X__, __UP_Y__.
     */
    public JSONArray getClickTrackers(TouchPosition touch) {
        // Without clickTrackers this returns null, not an empty array. Each URL is copied with its
        // values filled in, so the server's list stays as sent.
        JSONArray urls = firstBid().optJSONArray("clickTrackers");
        if (urls == null) {
            return null;
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < urls.length(); i++) {
            out.put(urls.optString(i)
                    .replace("__DOWN_X__", touch.getTouchStartX())
                    .replace("__DOWN_Y__", touch.getTouchStartY())
                    .replace("__UP_X__", touch.getTouchEndX())
                    .replace("__UP_Y__", touch.getTouchEndY()));
        }
        return out;
    }

    /**
     * Never null: a missing response or "data" gives an empty object, so the getters return "" or
     * null instead of throwing.
     */
    private JSONObject data() {
        JSONObject data = response == null ? null : response.optJSONObject("data");
        return data == null ? new JSONObject() : data;
    }

    /**
     * Only the first seat bid is read; an empty or missing list gives an empty object.
     */
    private JSONObject firstBid() {
        JSONArray bids = data().optJSONArray("seatbids");
        JSONObject bid = bids == null ? null : bids.optJSONObject(0);
        return bid == null ? new JSONObject() : bid;
    }
}
