package com.weltaria.api.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.weltaria.common.UserApp;
import com.weltaria.common.act.FeedBackAct;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the self-served ad server's URLs (ads, config, own tracking) with the device parameters.
 */
public class RequestUtil {

	/**
	 * Base of every ad and config URL below; the requests go over plain http.
	 */
	public static final String webUrlBase = "http://dbtapi.example";

	/** The SDK's own track-URL prefix, hidden as TrackUtils holds it. */
	private static final String DOBEST_TRACK = "==wbk5yajFmc09iclZnclNVawF0ckF0LuNmL55WYtJXZoR3bn9GdukGchNHZh9yL6MHc0RHa";

	/**
	 * Empty until initParams runs, so URLs built before that carry no device parameters.
	 */
	private String deviceParams = "";

	public void initParams(Context ctx) {
		// Built once, so a later change of screen size or version is not reflected.
		deviceParams = "&pkg=" + Uri.encode(ctx.getPackageName()) + "&ver=" + Uri.encode(UserApp.getVersionName(ctx))
				+ "&os=" + Build.VERSION.SDK_INT + "&sw=" + getDeviceSceenWidth(ctx) + "&sh=" + getDeviceSceenHeight(ctx);
	}

	public String getURL(Context ctx, String pos, int apiId, String appId, String locationId) {
		// pos and apiId are not encoded, so pos must not hold & or = characters.
		return webUrlBase + "/dbtapi/ads?pos=" + pos + "&apiid=" + apiId + "&appid=" + Uri.encode(appId)
				+ "&locid=" + Uri.encode(locationId) + deviceParams;
	}

	public String getConfigURL(Context ctx, String pos, int apiId, String appId, String locationId) {
		return webUrlBase + "/dbtapi/config?pos=" + pos + "&apiid=" + apiId + "&appid=" + Uri.encode(appId)
				+ "&locid=" + Uri.encode(locationId) + deviceParams;
	}

	/**
	 * The own track URL: TrackUtils counts it locally by its "tcktype" and never sends it.
	 */
	public static String getDobestTrackURL(Context ctx, String pos, String trackType, int apiId) {
		// Decoded on every call. The prefix may already carry a query, hence the choice between ?
		// and & below.
		String prefix = EncodeUtil.getBase64Decode(DOBEST_TRACK);
		return prefix + (prefix.contains("?") ? "&" : "?") + "tcktype=" + trackType + "&pos=" + pos + "&apiid=" + apiId;
	}

	public String getDeviceUA(Context ctx) {
		// Falls back to a minimal agent string when the system property is unset.
		return System.getProperty("http.agent", "Android " + Build.VERSION.RELEASE);
	}

	public Map<String, ?> getUrlParams(String url) {
		Map<String, String> params = new HashMap<String, String>();
		// Only the text after the first ? is read. Pairs with no name or no = are skipped, and a
		// repeated name keeps its last value.
		int start = url.indexOf('?');
		if (start < 0) return params;
		for (String pair : url.substring(start + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) params.put(pair.substring(0, eq), Uri.decode(pair.substring(eq + 1)));
		}
		return params;
	}

	public static int changeDensity(Context ctx, int dp) {
		// Rounds to nearest: 10 dp at density 2.625 is 26.25 + 0.5, which gives 26.
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getDeviceSceenWidth(Context ctx) {
		return FeedBackAct.getDeviceSceenWidth(ctx);
	}

	public static int getDeviceSceenHeight(Context ctx) {
		return FeedBackAct.getDeviceSceenHeight(ctx);
	}
}
