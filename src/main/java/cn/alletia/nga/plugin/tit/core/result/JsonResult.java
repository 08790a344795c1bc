package cn.alletia.nga.plugin.tit.core.result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bridge method's answer to the page: {"result":true,"data":{..}} or {"result":false,"msg":..}.
 */
public final class JsonResult {
    private final JSONObject json = new JSONObject();

    private JsonResult(boolean result, String msg, JSONObject data) {
        try {
            json.put("result", result);
            // msg is always present, and it is empty on success.
            json.put("msg", msg);
            // data is never null: on error it holds an empty object.
            json.put("data", data == null ? new JSONObject() : data);
        } catch (JSONException ignore) {
        }
    }

    public static JsonResult fromData(JSONObject data) {
        return new JsonResult(true, "", data);
    }

    public static JsonResult fromError(String method, Exception e) {
        // The message starts with the method name. For example, method "x" failing with "boom"
        // gives "x: boom".
        return new JsonResult(false, method + ": " + e.getMessage(), null);
    }

    public String toJsonString() {
        return json.toString();
    }
}
