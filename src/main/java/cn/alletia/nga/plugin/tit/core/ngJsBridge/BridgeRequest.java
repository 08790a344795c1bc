/*
 * Parses one JS call request of the form {clz, method, args} into getter-backed fields for
 * NativeBridge to dispatch on.
 */
package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NativeBridge 的请求封装类，主要为了配合在 NativeBridge 中调用  Bridge 对象的方法
 */
public final class BridgeRequest {
    private String className;
    private String methodName;
    private JSONObject args;

    public final String getClassName() {
        return className;
    }

    public final String getMethodName() {
        return methodName;
    }

    public final JSONObject getArgs() {
        return args;
    }

    public BridgeRequest(JSONObject jsonData) {
        // A missing clz or method throws and is swallowed, leaving the later fields null; a null
        // class name then matches no bridge class and the call is ignored.
        try {
            className = jsonData.get("clz").toString();
            methodName = jsonData.get("method").toString();
            if (jsonData.has("args")) {
                args = jsonData.getJSONObject("args");
            }
        } catch (JSONException e) {
            // do nothing
        }
    }
}
