/*
 * Builds a two-entry header map for requests. App and device fields from AppBaseInfoInterface,
 * plus any per-request entries, are gathered into one map and serialized. The result is passed to
 * the native jniCall with the argument "3". The returned value is stored under "ENCODE_DATA", next
 * to the encrypt-version value. getHttpHeardToJson serializes as JSON and takes the version key
 * from the caller. getHttpHeard serializes with getEncryptionData as key=value pairs and uses the
 * fixed key "ENVER".
 */
package com.weltaria.app.common.net;

import android.content.Context;

import com.weltaria.app.common.AppBaseInfoInterface;
import com.weltaria.common.UserAppEnv;
import com.weltaria.common.utils.TypeUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

public class NetWorkComUtil {
    /**
     *  一般请求使用这个网络头
     * @param context
     * @param appBaseInfo
     * @param requestParams
     * @param key_enver
     * @return
     */
    public static HashMap<String,String> getHttpHeardToJson(Context context,AppBaseInfoInterface appBaseInfo,
                                                            Map<String,String> requestParams,String key_enver){
        // The nine base fields go in first, so the putAll below lets request entries replace any
        // of them. For example, a "lang" entry in requestParams overrides the app language.
        HashMap<String,String> mHeard = new HashMap<String, String>();
        mHeard.put("appid", appBaseInfo.getAppId());
        mHeard.put("lang", appBaseInfo.getLanguage());
        mHeard.put("chnl", appBaseInfo.getChnl());
        mHeard.put("pkg",appBaseInfo.getPackageName());
        mHeard.put("appver", appBaseInfo.getAppVer());
        mHeard.put("dever", appBaseInfo.getDever());
        mHeard.put("model", appBaseInfo.getModel());
        String os = "android";
        mHeard.put("os", os);
        mHeard.put("osver", appBaseInfo.getOsVer());

        if (requestParams != null && requestParams.size() > 0) {
            mHeard.putAll(requestParams);
        }
        // The whole merged map becomes one JSON object string, and that string is what jniCall
        // receives.
        String data = JSONObject.toJSONString(mHeard);
        HashMap <String,String> heardMap = new HashMap<String, String>();
        // If key_enver is "ENCODE_DATA", the next put overwrites this version entry.
        heardMap.put(key_enver, appBaseInfo.getEncryptVersion());
        heardMap.put("ENCODE_DATA",
                TypeUtil.ObjectToString(UserAppEnv.getAppEnv().jniCall("3",  data)));
        return heardMap;
    }

    /**
     *  一般请求使用这个网络头
     * @param context
     * @param appBaseInfo
     * @param requestParams
     * @return
     */
    public static HashMap<String,String> getHttpHeard(Context context,AppBaseInfoInterface appBaseInfo,
                                                        HashMap<String,String> requestParams){
        HashMap<String,String> mHeard = new HashMap<String, String>();
        mHeard.put("appid", appBaseInfo.getAppId());
        mHeard.put("lang", appBaseInfo.getLanguage());
        mHeard.put("chnl", appBaseInfo.getChnl());
        mHeard.put("pkg",appBaseInfo.getPackageName());
        mHeard.put("appver", appBaseInfo.getAppVer());
        mHeard.put("dever", appBaseInfo.getDever());
        mHeard.put("model", appBaseInfo.getModel());
        String os = "android";
        mHeard.put("os", os);
        mHeard.put("osver", appBaseInfo.getOsVer());

        if (requestParams != null && requestParams.size() > 0) {
            mHeard.putAll(requestParams);
        }
        // mHeard always holds at least the nine base entries here, so getEncryptionData never gets
        // an empty map.
        HashMap <String,String> heardMap = new HashMap<String, String>();
        heardMap.put("ENVER", appBaseInfo.getEncryptVersion());
        heardMap.put("ENCODE_DATA",
                TypeUtil.ObjectToString(UserAppEnv.getAppEnv().jniCall("3",  getEncryptionData(context, mHeard))));
        return heardMap;
    }

    /**
     * 将参数拼接成 key=value&key=value 形式的待加密字符串
     * @param context
     * @param requestParams
     * @return
     */
    public static String getEncryptionData(Context context,HashMap<String,String> requestParams){

        // Pairs follow HashMap iteration order, not insertion order, so the code does not fix
        // their order.
        StringBuffer params=new StringBuffer();
        for (Map.Entry<String, String> element : requestParams.entrySet()) {
            String key = element.getKey();
            String value = element.getValue();
            //添加新参数
            params.append(key);
            params.append("=");
            params.append(value);
            params.append("&");
        }
        // This drops the trailing "&" added after the last pair; for example, {a=1, b=2} gives
        // "a=1&b=2&" and then "a=1&b=2". An empty map leaves no "&", so lastIndexOf returns -1 and
        // delete throws StringIndexOutOfBoundsException.
        params.delete(params.lastIndexOf("&"),params.length());
        return params.toString();
    }
}
