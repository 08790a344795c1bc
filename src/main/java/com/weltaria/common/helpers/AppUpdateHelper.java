/*
 * Asks an update service whether a newer build of this app exists and, when one does, downloads
 * the package and opens the update dialog on it. checkUpdate posts the package, channel, version
 * name and version code, encrypted into one form field, through the shared Volley queue. A reply
 * with code 0 and a larger verCode leads to downloadApk, which fetches the raw bytes, writes them
 * to the internal apk folder and starts UpdateDialogAct with the saved path. Only a manual check
 * shows "no update" or network-error toasts; an automatic check only writes debug logs.
 */
package com.weltaria.common.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.weltaria.common.ContantReader;
import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.act.UpdateDialogAct;
import com.weltaria.common.utils.EncryptUtil;

import org.json.JSONObject;

import cn.brivovia.library.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用更新检查：向更新服务查询最新版本，比本应用新时下载安装包并打开 UpdateDialogAct
 * （extras: updateInfo, verCode, appUrl = 下载到本地的安装包路径）。
 */
public class AppUpdateHelper {
    public static final String TAG = "DBTAppUpdate";

    public static final String actionUrl = "/OpsServ/getAppUpdateInfo.do";//获取应用更新信息

    public static final String webUrlBase = "https://ops.gameupdates.example";

    public static final String webUrlBase_foreign = "https://foreign.ops.gameupdates.example";

    public static final int TIME_OUT = 10000;//网络请求超时时间

    /**
     * @param manual          用户手动检查：没有新版本或检查失败时提示
     * @param checkStartTimes 请求最多尝试的次数（自动检查 3 次，手动检查少一次）
     */
    public static void checkUpdate(final Activity act, final boolean manual, int checkStartTimes) {
        // The foreign base is chosen only when the AppLocation constant reads 1; any other value,
        // including the default 0, picks the domestic base.
        String url = (ContantReader.getAdsContantValueInt("AppLocation", 0) == 1 ? webUrlBase_foreign : webUrlBase) + actionUrl;
        // The installed version code, which the reply's verCode must exceed before anything is
        // downloaded.
        final int curVerCode = UserApp.getVersionCode(act);
        JSONObject json = new JSONObject();
        try {
            json.put("pkg", UserApp.getAppPkgName(act));
            json.put("chnl", UserApp.getAppChannelStatic());
            json.put("appver", UserApp.getVersionName(act));
            json.put("verCode", curVerCode);
        } catch (Exception e) {
            // A failed put is only logged; the request still goes out with the fields that were
            // set.
            UserApp.LogD(TAG, e.toString());
        }
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("pver", "1.0");
        // The JSON travels encrypted under ENCODE_DATA, next to a plain pver; getParams below
        // returns this map as the POST form body.
        params.put("ENCODE_DATA", EncryptUtil.DBT_DynamicEncrypt(json.toString()));

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                UserApp.LogD(TAG, "更新信息：" + s);
                try {
                    JSONObject info = new JSONObject(s);
                    int verCode = info.optInt("verCode", 0);
                    // A missing code counts as -1 and a missing verCode as 0, so a reply without
                    // them never downloads. Example: installed 12, reply code 0 and verCode 13
                    // downloads; verCode 12 falls through to the no-update toast on a manual
                    // check.
                    if (info.optInt("code", -1) == 0 && verCode > curVerCode) {
                        downloadApk(act, verCode, info.optString("updateInfo"), info.optString("appUrl"), manual);
                        return;
                    }
                } catch (Exception e) {
                    UserApp.LogD(TAG, e.toString());
                }
                // Reached on an unparsable reply and on no newer version alike; both show the same
                // no_update message.
                if (manual) {
                    UserApp.showToastInThread(act, act.getString(R.string.no_update), false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UserApp.LogD(TAG, "检查更新失败：" + error);
                if (manual) {
                    UserApp.showToastInThread(act, act.getString(R.string.net_error), false);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // Volley counts retries after the first try, so checkStartTimes 3 gives 2 retries, 3
        // attempts in all, each with a 10 s timeout and a backoff multiplier of 1; a value of 0 or
        // 1 gives a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, Math.max(checkStartTimes - 1, 0), 1.0F));
        VolleySingleton.getInstance(act).addToRequestQueue(request);
    }

    /** 下载安装包到应用自己的目录，完成后打开更新对话框 */
    private static void downloadApk(final Activity act, final int verCode, final String updateInfo, String appUrl,
                                    final boolean manual) {
        Request<byte[]> request = new Request<byte[]>(Request.Method.GET, appUrl, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UserApp.LogD(TAG, "下载安装包失败：" + error);
                if (manual) {
                    UserApp.showToastInThread(act, act.getString(R.string.net_error), false);
                }
            }
        }) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                // The body is passed on as raw bytes, with cache headers parsed from the response.
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] data) {
                // 安装包放在应用自己的目录，安装程序经 ApkFileProvider 读取
                File apk = new File(FileUtil.getInternalApkDir(act), UserApp.getAppPkgName(act) + "-" + verCode + ".apk");
                try {
                    FileOutputStream out = new FileOutputStream(apk);
                    out.write(data);
                    out.close();
                } catch (Exception e) {
                    UserApp.LogD(TAG, "保存安装包失败：" + e);
                    // If saving fails, no dialog opens and the user sees no toast, even on a
                    // manual check.
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("updateInfo", updateInfo);
                bundle.putInt("verCode", verCode);
                // appUrl now carries the local file path, not the download URL the server sent.
                bundle.putString("appUrl", apk.getAbsolutePath());
                Intent intent = new Intent(act, UpdateDialogAct.class);
                intent.putExtras(bundle);
                act.startActivity(intent);
            }
        };
        // Unlike the check, the download gets no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1.0F));
        VolleySingleton.getInstance(act).addToRequestQueue(request);
    }
}
