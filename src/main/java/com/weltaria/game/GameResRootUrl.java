/*
 * Fetches, through one POST to an update-info service, the base address for downloading game
 * resources and caches it in one shared instance. getDownloadUrl is the entry point: it starts
 * startSyncDownloadUrl when no sync has run or the last one failed, and otherwise just returns the
 * cached value. startSyncDownloadUrl gathers app and device details as JSON, wraps them with a
 * version key and an encoded copy in a form map, and enqueues a DBTNetRequest on the Volley queue.
 * The response or error listener later updates downLoadUrl and downloadStatus, which every caller
 * of the instance shares.
 */
package com.weltaria.game;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.GsonBuilder;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ContantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.EncryptUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameResRootUrl {
    public static final String TAG = "DBTGameResManager";
    public static final String TAGDEBUG = "DBTGameResManagerDebug";

    /**
     * Full endpoint, chosen in the constructor. It is static, so each construction overwrites it
     * for all instances.
     */
    public static String URL = "";

    private static GameResRootUrl instance;


    public static final String actionUrl = "/OpsServ/getUpdateInfo.do";//获取资源信息

    public static final String webUrlBase = "https://ops.gameupdates.example";

    public static final String webUrlBase_foreign = "https://foreign.ops.gameupdates.example";

    /**
     * Holds "0" until a sync succeeds. After that it holds "1" when the service reports that no
     * update is needed, or the returned base followed by "/" when an update is available.
     */
    private String downLoadUrl = "0";
    private int downloadStatus = 0; //0:默认 1:正在同步资源信息 2:同步失败 3:同步完成

    /**
     * Lazily creates the shared instance. The second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static GameResRootUrl getInstance() {
        if (instance == null) {
            synchronized (GameResRootUrl.class) {
                if (instance == null) {
                    instance = new GameResRootUrl();
                }
            }
        }
        return instance;
    }

    public GameResRootUrl() {
        // AppLocation 1 picks the foreign base. Any other value, including the default 0, picks
        // the domestic one.
        int location = ContantReader.getAdsContantValueInt("AppLocation", 0);
        if(location == 1){
            URL = webUrlBase_foreign + actionUrl;
        }else {
            URL = webUrlBase + actionUrl;
        }
    }

    /**
     * Does not block: it returns whatever is cached now. The first call therefore returns "0" and
     * only starts the sync, and later calls see the result once the response has arrived. A sync
     * that is running (status 1) or has finished (status 3) is not restarted.
     */
    public String getDownloadUrl(Context context) {
        if (downloadStatus == 0 || downloadStatus == 2) {
            startSyncDownloadUrl(context);
        }
        return downLoadUrl;
    }

    public void startSyncDownloadUrl(Context context) {
        log("开始同步");
        // Set before the request is sent, so calls to getDownloadUrl during the round trip do not
        // start a second sync.
        downloadStatus = 1;
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    if (!TextUtils.isEmpty(s)) {
                        log("返回值：" + s);
                        JSONObject json = new JSONObject(s);
                        // A missing code counts as 0, which is the no-update case.
                        int code = 0;
                        if (json.has("code")) {
                            code = json.getInt("code");
                        }
                        String msg = "";
                        if (json.has("msg")) {
                            msg = json.getString("msg");
                        }
                        // For example, {"code":1,"msg":"base"} stores "base/". Code 1 with an
                        // empty msg does not return here and falls through to the failure status.
                        if (code == 1) {//需要更新资源
                            if (!TextUtils.isEmpty(msg)) {
                                log("获取资源信息成功,需要更新资源");
                                downLoadUrl = msg + "/";
                                downloadStatus = 3;
                                return;
                            }
                        } else if (code == 0) {//不需要更新资源
                            log("获取资源信息成功,不需要更新资源");
                            downLoadUrl = "1";
                            downloadStatus = 3;
                            return;
                        }
                    }
                } catch (Exception e) {
                    log(e.getMessage());
                }
                // Reached for an empty body, a parse error, code 1 without msg, or any code other
                // than 0 and 1. Status 2 lets the next getDownloadUrl call retry.
                downloadStatus = 2;
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                log(volleyError.getMessage());
                // Network failures also set status 2, so the next getDownloadUrl retries.
                downloadStatus = 2;
            }
        };


        String params = getParams(context);
        log("入参json：" + params);
        // The form body holds the version under key "pver" and the encoded parameter JSON under
        // ENCODE_DATA.
        HashMap<String, String> map = getHttpHeardToJson(params,"1.0","pver");
        DBTNetRequest stringRequest = new DBTNetRequest(Request.Method.POST, URL, map, listener, errorListener);
        addToRequstQueue(context, stringRequest);
    }


    /**
     * StringRequest whose POST form fields come from a supplied map, so callers need no
     * per-request override.
     */
    class DBTNetRequest extends StringRequest{
        public static final int TIME_OUT = 10000;//网络请求超时时间

        private HashMap<String, String> paramsMap;

        /**
         * Creates a new request with the given method.
         *
         * @param method        the request {@link Method} to use
         * @param url           URL to fetch the string at
         * @param paramsMap     POST parameters of the request
         * @param listener      Listener to receive the String response
         * @param errorListener Error listener
         */
        public DBTNetRequest(int method, String url, HashMap<String, String> paramsMap,
                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.paramsMap = paramsMap;
            // Uses a 10-second timeout and zero retries, so each sync is a single attempt. The
            // backoff multiplier of 1.0 has no effect without retries.
            setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1.0F));
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // Without a map, the request falls back to StringRequest's default parameters.
            if (this.paramsMap != null) {
                return this.paramsMap;
            } else {
                return super.getParams();
            }
        }
    }
    /**
     * Builds the plain JSON payload from app identity, device hardware, screen metrics and locale.
     * Values keep their Java types, so screen sizes and the SDK level serialize as numbers and
     * density as a decimal. "os" is fixed at 1 and "ifda" is always empty.
     */
    private String getParams(Context context){
        HashMap<String, Object> map = new HashMap<>();

        map.put("pkg", UserApp.getAppPkgName(context));  //应用包名
        map.put("chnl", UserApp.getAppChannelStatic());  //渠道名
        map.put("appver", UserApp.getVersionName(context));  //应用版本

        map.put("manu", android.os.Build.MANUFACTURER);  //设备厂商
        map.put("brand", android.os.Build.BRAND);  //设备品牌
        map.put("model", android.os.Build.MODEL);  //设备型号
        map.put("abi", UserApp.getCpuAbi());  //cpu类型

        map.put("androidid", UserApp.getAndroidId());//androidid
        map.put("imei", UserApp.getIMEI());//imei
        map.put("ifda", "");//IDFA
        map.put("mac", UserApp.getLocalMacAddress(context));//mac地址

        map.put("sw", BaseActivityHelper.getScreenWidth(context));//屏幕宽度
        map.put("sh", BaseActivityHelper.getScreenHeight(context));//屏幕高度
        map.put("sd", context.getResources().getDisplayMetrics().density);//屏幕密度
        map.put("deviceid", UserApp.getDeviceId_2());//设备唯一的ID
        map.put("os", 1);//平台
        map.put("osver", android.os.Build.VERSION.SDK_INT);//设备系统版本
        map.put("network", BaseActivityHelper.getNetworkTypeStatic());//网络方式
        map.put("lau", UserApp.getAppLanguage(context));//语系

        return new GsonBuilder().enableComplexMapKeySerialization().create().toJson(map);
    }

    private void addToRequstQueue(Context ctx,StringRequest stringRequest) {
        VolleySingleton.getInstance(ctx).getRequestQueue().add(stringRequest);
    }

    /**
     * The returned map becomes the request's form body. Only the JSON passes through EncryptUtil;
     * the version pair is sent as given.
     */
    private HashMap<String, String> getHttpHeardToJson(String tmpParams,String version,String versionKey) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put(versionKey, version);
        hashMap.put("ENCODE_DATA", EncryptUtil.DBT_DynamicEncrypt(tmpParams));
        log("加密后：" + hashMap.toString());
        return hashMap;
    }

    private void log(String msg) {
        // Drops null messages, such as those from exceptions or Volley errors that carry no
        // message.
        if (msg != null) {UserApp.LogD(TAG, msg);}
    }
}
