/*
 * Sends ad tracking requests for one placement, identified by an api id and a position type,
 * through a shared Volley queue. The ResponseData overload of doTrack allows a click report only
 * after a show. The map overload then collects the URLs listed under the track type, appends the
 * SDK's own tracking URL, and fills click coordinates into placeholders. Each URL goes to the
 * string overload, which queues a GET request with the device user agent unless the URL starts
 * with a fixed prefix decoded by EncodeUtil; in debug mode, URLs with that prefix are counted in
 * SQLite instead. After clear drops the context, the ResponseData overload sends nothing.
 */
package com.weltaria.api.utils;

import android.app.Activity;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackUtils {

    /**
     * 新型点一点上报
     */
    RequestUtil dbtRequestUtil;
    private Context ctx;
    private String positionType;
    private int apiID;

    protected VolleySingleton volleySingleton;

    /**
     * 只有出现Track_Show 才可以上报Track_Click 类型
     */
    protected boolean canReportClick = false;


    /**
     * @param volleySingleton 消息队列
     * @param apiID           判断位置请求广告类型
     */
    public TrackUtils(Context _ctx, VolleySingleton volleySingleton, int apiID, String positionType) {
        this.ctx = _ctx;
        this.volleySingleton = volleySingleton;
        this.apiID = apiID;
        this.positionType = positionType;

        // RequestUtil is initialised once with the passed context; it later supplies the
        // User-Agent header and parses URL parameters.
        dbtRequestUtil = new RequestUtil();
        dbtRequestUtil.initParams(_ctx);
    }

    /**
     * 上报广告数据，不带点击位置
     */
    public void doTrack(ResponseData adObject, String type) {
        doTrack(adObject, type, null);
    }

    /**
     * 上报广告数据
     *
     * @param adObject 广告数据
     * @param type     TrackType 参数
     * @param position 点击位置
     */
    public void doTrack(ResponseData adObject, String type, Position position) {
        if (null == adObject) return;

        // 防上crash（Race condition）
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // A show arms click reporting, and a click is sent only when armed, after which it
        // disarms. So a show followed by two clicks reports one click, and a new request disarms
        // it again; other types pass through unchanged.
        switch (type) {
            case "Track_Show":
                canReportClick = true;
                break;
            case "Track_Click":
                Logger.LogD(positionType, "TrackType.CLICK canReportClick : " + canReportClick);
                if (!canReportClick) {
                    return;
                }
                //控制一 次展示对应一次点击
                canReportClick = false;
                break;
            case "Track_request":
                canReportClick = false;
                break;
        }

        // The ResponseData tracking map, keyed by track type, supplies the URLs.
        doTrack(adObject.getTracking(), type, position);
    }

    /**
     * 按类型上报数据，点击上报时替换url中的点击位置占位符
     */
    public void doTrack(Map<String, Object> dataMap, String type, Position position) {
        Logger.LogD(positionType, type + ":开始上报");
        if (null == dataMap) return;
        List<String> urls = new ArrayList<>();
        // When the map has no entry for this type nothing is sent, not even the SDK's own URL.
        if (dataMap.containsKey(type)) {
            // The map value must be an ArrayList of strings; the SDK URL is added to that same
            // list object held by dataMap.
            urls = (ArrayList<String>) dataMap.get(type);
            String url = RequestUtil.getDobestTrackURL(ctx, positionType, type, apiID);
            urls.add(url);
        }
        //点击上报中特殊的url占位符需要替换新型点点的数据 type=Track_Click

        if (null != urls && urls.size() > 0) {
            Logger.LogD(positionType, type + ":开始上报");
            for (String url : urls) {
                // Only click URLs get their coordinate placeholders filled.
                if ("Track_Click".equals(type)) {
                    url = replaceUrl(url, position);
                }

                Logger.LogD(positionType, type + ":开始上报:" + url);
                doTrack(url);
            }
        }
    }


    /**
     * 上报数据
     */
    public void doTrack(String url) {
        // 自有统计地址不走原有请求
        if (!url.startsWith(EncodeUtil.getBase64Decode("==wbk5yajFmc09iclZnclNVawF0ckF0LuNmL55WYtJXZoR3bn9GdukGchNHZh9yL6MHc0RHa"))) {
            // Only URLs outside the decoded prefix are sent here; the request is a GET, and with
            // null listeners neither the response nor errors are handled.
            StringRequest volleyRequest = new StringRequest(url, null, null) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    //重写获取头的方法
                    Map<String, String> header = new HashMap<>();
                    // The User-Agent header is computed for each request.
                    header.put("User-Agent", dbtRequestUtil.getDeviceUA(ctx));
                    return header;
                }
            };

            volleySingleton.addToRequestQueue(volleyRequest);
        }
        //本地上报统计 用于测试
        trackData(url);
    }


    /**
     * 是否需要加入本地统计
     */
    private void trackData(String url) {
        // Local counting runs only when Logger.isDebug is set, and only for URLs with the prefix
        // that the network path skips.
        if (Logger.isDebug) {
            if (url.startsWith(EncodeUtil.getBase64Decode("==wbk5yajFmc09iclZnclNVawF0ckF0LuNmL55WYtJXZoR3bn9GdukGchNHZh9yL6MHc0RHa"))) {
                Map<String, ?> params = dbtRequestUtil.getUrlParams(url);
                // The tcktype query parameter becomes the track type; the count is keyed by this
                // object's apiID and positionType.
                String track_type = (String) params.get("tcktype");
                SqliteHelper.getInstance(ctx.getApplicationContext()).insertTrackData(
                        apiID, positionType, track_type);
            }
        }
    }

    /**
     * 根据url中参数进行url替换
     *
     * @param url      上报地址
     * @param position 点击位置
     * @return 替换后的地址
     */
    public static String replaceUrl(String url, Position position) {
        // If none of the four DOWN/UP placeholders is present, the URL is returned untouched, even
        // when it holds R_ placeholders.
        if (url.contains("{DBT_DOWN_X}") || url.contains("{DBT_DOWN_Y}")
                || url.contains("{DBT_UP_X}") || url.contains("{DBT_UP_Y}")) {
            // Without a position, every placeholder stays in the URL.
            if (position == null) {
                return url;
            }

            if (url.contains("{DBT_DOWN_X}")) {
                // Float.toString writes 12f as "12.0".
                url = url.replace("{DBT_DOWN_X}", Float.toString(position.down_x));
            }
            if (url.contains("{DBT_DOWN_Y}")) {
                url = url.replace("{DBT_DOWN_Y}", Float.toString(position.down_y));
            }
            if (url.contains("{DBT_UP_X}")) {
                url = url.replace("{DBT_UP_X}", Float.toString(position.up_x));
            }
            if (url.contains("{DBT_UP_Y}")) {
                url = url.replace("{DBT_UP_Y}", Float.toString(position.up_y));
            }

            // The R_ placeholders take the integer fields of Position.
            if (url.contains("{DBT_R_DOWN_X}")) {
                url = url.replace("{DBT_R_DOWN_X}", Integer.toString(position.down_r_x));
            }
            if (url.contains("{DBT_R_DOWN_Y}")) {
                url = url.replace("{DBT_R_DOWN_Y}", Integer.toString(position.down_r_y));
            }
            if (url.contains("{DBT_R_UP_X}")) {
                url = url.replace("{DBT_R_UP_X}", Integer.toString(position.up_r_x));
            }
            if (url.contains("{DBT_R_UP_Y}")) {
                url = url.replace("{DBT_R_UP_Y}", Integer.toString(position.up_r_y));
            }
            return url;
        }
        return url;
    }

    /**
     * 处理视频播放时长上报
     * @param url     含 {DBT_PLAY_SEC} 占位符的地址
     * @param playSec 播放秒数，-1 表示不替换
     * @return 替换后的地址
     */
    public static String replaceUrl(String url, int playSec) {
        // -1 means there is no value to insert; otherwise playSec 15 turns "t={DBT_PLAY_SEC}" into
        // "t=15".
        if (url.contains("{DBT_PLAY_SEC}") && playSec != -1) {
            url = url.replace("{DBT_PLAY_SEC}", Integer.toString(playSec));
            return url;
        }
        return url;
    }

    /**
     * 清除持有者，防止内存泄漏
     */
    public void clear() {
        // Only the context is released.
        ctx = null;
    }

}
