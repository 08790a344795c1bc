/*
 * Holds the static methods that JavaScript in the ad web view can call by name through
 * NativeBridge, which looks them up under the class key NGA with a signature of (BridgeHost) or
 * (BridgeHost, JSONObject). A method's String return value goes straight back to the caller of
 * callNative, while asynchronous results are delivered later with callbackJS, which wraps them by
 * genCallbackJson and hands them to NativeBridge.sendCallback. Download and window requests start
 * native work through the host's context, and ad events go to the host's dispatchAdEvent. The
 * static logger is also used by ServerCallback.
 */
package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.brivovia.library.common.AdManager;
import cn.brivovia.library.log.core.Logger;
import cn.alletia.nga.activity.ProxyActivity;
import cn.alletia.nga.common.AppInfo;
import cn.alletia.nga.common.DeviceNetInfo;
import cn.brivovia.library.util.NetworkUtil.NetworkType;
import cn.alletia.nga.sdk.SdkInfo;
import cn.alletia.nga.util.StatReporter;
import cn.alletia.nga.plugin.PluginRequest;
import cn.alletia.nga.plugin.ad.AdEventType;
import cn.alletia.nga.plugin.ad.AdResult;
import cn.alletia.nga.plugin.tit.core.AdWebView;
import cn.alletia.nga.plugin.tit.core.BridgeHost;
import cn.alletia.nga.plugin.tit.core.WindowActivity;
import cn.alletia.nga.plugin.tit.core.result.JsonResult;
import cn.alletia.nga.plugin.tit.download.DownloadRecord;
import cn.alletia.nga.plugin.tit.download.DownloadNotifier;
import cn.alletia.nga.plugin.tit.download.AppDownloader;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSBridgeProvider {

    public static final String SESSION_KEY_ACTION_MORE_CLICKED = "actionMoreClicked"; //是否点击过更多按钮
    /**
     * 礼包新增数量
     */
    public static final String SESSION_KEY_GIFT_NEW_COUNT = "UCGC.gift.newCount";
    public static final String KEY_IMAGE_DISABLE = "image_disabled";
    /**
     * H5支持上传图片
     */
    public static final String KEY_SUPPORT_H5_FILE_UPLOAD = "support_h5_file_upload";
    public static final String KEY_TEXT_LINK_REG = "native_text_link_reg";

    static final Logger logger = Logger.getLogger(JSBridgeProvider.class.getName());
    public final static String KEY_CALLBACK_ID = "callbackId";

    private static HashMap<String, String> themeColor = new HashMap<String, String>();

    /**
     * 发送 NativeBridge 的回调JS信息对象
     */
    public static JSONObject genCallbackJson(boolean result, String msg, Object data) {
        JSONObject dataJson = new JSONObject();

        try {
            dataJson.put("data", data);
            dataJson.put("result", result);
            dataJson.put("msg", msg);
        } catch (JSONException e) {
            logger.debugException(e);
        }
        return dataJson;
    }

    /**
     * Answers one environment key from the JS params: the OS release, the web view's width or
     * height in dp as text, or its visibility constant as a number, e.g. a visible view gives "0".
     * An unknown key gives null, and so does a params object without a key, since the
     * JSONException is only logged.
     */
    public static String getEnv(BridgeHost bridgeHost, JSONObject jsonParams) {
        String result = null;
        try {
            String key = jsonParams.getString("key");
            if ("system_version".equals(key)) {
                result = Build.VERSION.RELEASE;
            } else if ("webview_dimension_width".equals(key)) {
                JSONObject json = getViewSizeDp(bridgeHost.getWebView());
                if (json != null) {
                    result = String.valueOf(json.get("width"));
                }
            } else if ("webview_dimension_height".equals(key)) {
                JSONObject json = getViewSizeDp(bridgeHost.getWebView());
                if (json != null) {
                    result = String.valueOf(json.get("height"));
                }
            } else if ("visibility".equals(key)) {
                result = String.valueOf(bridgeHost.getWebView().getVisibility());
            }
        } catch (JSONException e) {
            logger.debugException(e);
        }
        return result;
    }

    /**
     * Returns the web view's size in dp as {width, height} floats, or null if a JSON put fails.
     */
    private static JSONObject getViewSizeDp(WebView webView) {
        JSONObject json = null;
        try {
            float density = webView.getResources().getDisplayMetrics().density;
            json = new JSONObject();

            int w = webView.getWidth();
            int h = webView.getHeight();
            // Before layout getWidth and getHeight return 0, so the layout params are tried next;
            // these may still hold 0 or MATCH_PARENT instead of a pixel count.
            if (w == 0 && webView.getLayoutParams() != null) {
                w = webView.getLayoutParams().width;
            }
            if (h == 0 && webView.getLayoutParams() != null) {
                h = webView.getLayoutParams().height;
            }

            // Either case falls back to the whole screen, e.g. width 0 with MATCH_PARENT params on
            // a 1080-pixel-wide screen at density 3.0 gives 1080 / 3.0 = 360.0 dp.
            if (w == 0 || w == ViewGroup.LayoutParams.MATCH_PARENT) {
                w = webView.getResources().getDisplayMetrics().widthPixels;
            }
            if (h == 0 || h == ViewGroup.LayoutParams.MATCH_PARENT) {
                h = webView.getResources().getDisplayMetrics().heightPixels;
            }

            json.put("width", w / density);
            json.put("height", h / density);

        } catch (JSONException e) {
            logger.debugException(e);
            json = null;
        }
        return json;
    }

    /**
     * Returns device and screen facts wrapped by JsonResult.fromData as a JSON string; screen size
     * appears twice, under res-x/res-y and resX/resY. Any exception is turned into a JsonResult
     * error string instead.
     */
    public static String getSdkInfo(BridgeHost bridgeHost) {
        JSONObject result = new JSONObject();
        try {
            result.put("uiStyle", "loginwidget");
            result.put("ve", "1.0");
            result.put("os", "android");
            result.put("androidSdkVer", Build.VERSION.SDK);
            result.put("androidSdkRelease", Build.VERSION.RELEASE);
            result.put("model", Build.MODEL);
            result.put("res-x", AdManager.getScreenWidth());
            result.put("res-y", AdManager.getScreenHeight());
            result.put("resX", AdManager.getScreenWidth());
            result.put("resY", AdManager.getScreenHeight());

        } catch (Exception e) {
            return JsonResult.fromError("getSdkInfo", e).toJsonString();
        }
        return JsonResult.fromData(result).toJsonString();
    }

    public static void callbackJS(WebView webParent, JSONObject jsonParams, boolean result, String msg, Object data) {
        callbackJS(webParent, jsonParams.optString(KEY_CALLBACK_ID), result, msg, data);
    }

    public static void callbackJS(WebView webParent, String callbackId, boolean result, String msg, Object data) {
        if (callbackId != null) {
            NativeBridge.sendCallback(webParent, callbackId, genCallbackJson(result, msg, data));
        }
    }

    /**
     * Fires JSBridge.onEvent(type, extra, null) in the page if that bridge object exists. The type
     * is JSON-quoted then percent-encoded; extraStr is inserted raw, so it must already be a
     * JavaScript expression such as a JSON object, and an empty or null value becomes {}.
     */
    public static void callbackByEvent(WebView webParent, String type, String extraStr) {

        if (webParent != null) {
            String typeLiteral = URLEncoder.encode(JSONObject.quote(type));
            if (TextUtils.isEmpty(extraStr)) {
                NativeBridge.evaluateJs(webParent, "if(window.JSBridge && JSBridge.onEvent) JSBridge.onEvent(" + typeLiteral + ", {}, " + null + ")");
            } else {
                NativeBridge.evaluateJs(webParent, "if(window.JSBridge && JSBridge.onEvent) JSBridge.onEvent(" + typeLiteral + "," + extraStr + "," + null + ")");
            }
        }
    }

    /**
     * Turns a JS ad event {type, data} into an AdResult for the host. A type that
     * AdEventType.fromName maps to null is dropped; data is null when absent or not an object.
     */
    public static void adEvent(BridgeHost bridgeHost, JSONObject jsonParams) {
        String type = jsonParams.optString("type");
        JSONObject data = jsonParams.optJSONObject("data");

        AdEventType eventType = null;
        if (type != null) {
            eventType = AdEventType.fromName(type);
        }

        if (eventType != null) {
            bridgeHost.dispatchAdEvent(new AdResult(eventType, data));
        }
    }

    /**
     * Returns a flat JSON string of app, device, network and location facts gathered from the
     * host.
     */
    public static String getStatInfo(BridgeHost bridgeHost) {

        JSONObject result = new JSONObject();
        // Every key is first set to an empty or zero default, so the shape stays fixed even when
        // the real values below stop partway.
        try {
            result.putOpt("pkgName", "");
            result.putOpt("si", "");
            result.putOpt("ip", "");
            result.putOpt("os", "Android");
            result.putOpt("ve", "");
            result.putOpt("res", "");
            result.putOpt("resDp", "");
            result.putOpt("orientation", 0);
            result.putOpt("deviceId", "");
            result.putOpt("mac", "");
            result.putOpt("network", "");
            result.putOpt("spn", "");
            result.putOpt("model", "");
            result.putOpt("brand", "");
            result.putOpt("longitude", "");
            result.putOpt("latitude", "");
            result.putOpt("imei", "");
            result.putOpt("imsi", "");
            result.putOpt("sdkVersion", "");
        } catch (JSONException e) {

        }

        // Any exception here is swallowed; keys set before it hold real values and the rest keep
        // the defaults, so the caller still gets a string.
        try {
            AppInfo appInfo = bridgeHost.getAppInfo();
            DeviceNetInfo deviceNetInfo = bridgeHost.getDeviceNetInfo();

            result.putOpt("pkgName", appInfo.getPackageName());
            result.putOpt("si", deviceNetInfo.getUniqueId());
            result.putOpt("ip", deviceNetInfo.getIpAddress2());
            result.putOpt("os", "Android");
            result.putOpt("ve", Build.VERSION.RELEASE);
            result.putOpt("res", deviceNetInfo.getScreenWidthPixels() + "*" + deviceNetInfo.getScreenHeightPixels());
            result.putOpt("resDp", deviceNetInfo.getScreenWidthDp() + "*" + deviceNetInfo.getScreenHeightDp());
            // Orientation becomes 1 when the code equals "l" and 2 for any other value, null
            // included; the default 0 remains only if an earlier line here threw.
            result.putOpt("orientation", "l".equals(deviceNetInfo.getOrientation()) ? 1 : 2);
            result.putOpt("deviceId", Settings.Secure.getString(bridgeHost.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            result.putOpt("mac", deviceNetInfo.getMacAddress2());
            result.putOpt("network", deviceNetInfo.getNetworkStatus().toString());
            result.putOpt("spn", deviceNetInfo.getCarrier().toString());
            result.putOpt("model", Build.MODEL);
            result.putOpt("brand", Build.MANUFACTURER);
            result.putOpt("longitude", deviceNetInfo.getLongitude());
            result.putOpt("latitude", deviceNetInfo.getLatitude());
            result.putOpt("sdkVersion", SdkInfo.getVersion());

        } catch (Exception e) {

        }
        return result.toString();
    }

    /**
     * Starts an app download requested by an ad page. The AdDownload event is dispatched before
     * the URL is checked, so an empty URL still reports it but downloads nothing. pkgId,
     * fileLength, headMd5 and tailCrc go into the DownloadRecord unchanged; absent numbers become
     * 0 and absent strings empty.
     */
    public static void downloadApp(BridgeHost bridgeHost, JSONObject params) {
        String url = params.optString("url");
        int pkgId = params.optInt("pkgId");
        String pkgName = params.optString("pkgName");
        String appName = params.optString("appName");
        // A missing or empty app name is replaced by a generic notice text before it goes into the
        // DownloadRecord.
        if (TextUtils.isEmpty(appName)) { appName = "有一款应用在下载"; }
        String pkgIcon = params.optString("pkgIcon");
        long fileLength = params.optLong("fileLength");
        String headMd5 = params.optString("headMd5");
        String tailCrc = params.optString("tailCrc");

        bridgeHost.dispatchAdEvent(new AdResult(AdEventType.AdDownload));

        logger.warn(url);
        if (!url.isEmpty()) {
            final DownloadRecord task = new DownloadRecord(pkgId, appName, url, fileLength, headMd5, tailCrc);
            final AdDownloadListener listener = new AdDownloadListener(params, url, pkgName, pkgIcon, task, bridgeHost);
            // On Wi-Fi the download starts at once; on any other network the user confirms in a
            // dialog first, and OK starts the same download through DownloadConfirmListener.
            if (bridgeHost.getDeviceNetInfo().getNetworkStatus() == NetworkType.WIFI) {
                AppDownloader.getInstance().startDownload(task, new DownloadNotifier(bridgeHost.getContext(), pkgIcon, task, listener));
            } else {
                new AlertDialog.Builder(bridgeHost.getContext())
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("下载确认")
                        .setMessage("确认下载应用？")
                        .setPositiveButton(android.R.string.ok, new DownloadConfirmListener(task, bridgeHost, pkgIcon, listener))
                        .setNegativeButton(android.R.string.cancel, new CancelListener())
                        .create()
                        .show();
            }
        }
    }

    /**
     * Opens a URL requested by the page: target self opens it in WindowActivity through
     * ProxyActivity, target system hands it to any app that can view it. target defaults to self;
     * an empty URL or another target does nothing.
     */
    public static void openWindow(BridgeHost bridgeHost, JSONObject params) {
        logger.debug("openWindow " + (params != null ? params.toString() : "null"));

        Intent intent = null;

        String target = params.optString("target", "self");
        String url = params.optString("url", "");

        Context context = bridgeHost.getContext();

        if ("self".equals(target)) {
            if (!TextUtils.isEmpty(url)) {
                String options = params.optString("options", "");
                String message = params.optString("params", "");

                Bundle b = new Bundle();
                b.putString("url", url);
                b.putString("target", target);
                b.putString("params", message);
                b.putString("options", options);
                // ProxyActivity is given WindowActivity's class name with an empty package name,
                // portrait orientation and the full-screen-following flag, and the bundle carries
                // url, target, params and options; NEW_TASK lets this start from a non-activity
                // context.
                intent = new Intent(context, ProxyActivity.class);
                intent.putExtra("packageName", "");
                intent.putExtra("className", WindowActivity.class.getName());
                intent.putExtra("screenOrientation", "portrait");
                intent.putExtra("followTopActivityFullScreen", true);
                intent.putExtras(b);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AdManager.startActivitySafely(context, intent);
            }
        } else if ("system".equals(target)) {
            if (!TextUtils.isEmpty(url)) {
                // Failures such as no app able to handle the URI are swallowed, so the page gets
                // no error.
                try {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * 加载广告数据
     */
    public static String getAdData(BridgeHost bridgeHost) {
        WebView webView = bridgeHost.getWebView();
        if (webView instanceof AdWebView) {
            return ((AdWebView) webView).getAdData();
        }
        return "";
    }

    /**
     * Forwards a server call to PluginRequest with the api name and the inner data.data object;
     * the reply arrives later through ServerCallback, which answers the page by the callback id.
     * Nothing is returned, so callNative gives the page an empty string.
     */
    public static void callServer(BridgeHost bridgeHost, JSONObject params) {
        JSONObject data = params.optJSONObject("data").optJSONObject("data");
        String callbackId = params.optString(KEY_CALLBACK_ID);
        PluginRequest.request(params.optString("api"), data, new ServerCallback(callbackId, bridgeHost));
    }

    /**
     * Passes the urls array, or null when absent, to StatReporter; no callback is sent.
     */
    public static void callStatUrls(BridgeHost bridgeHost, JSONObject params) {
        JSONArray statUrls = params.optJSONArray("urls");
        StatReporter.reportUrls(statUrls);
    }
}
