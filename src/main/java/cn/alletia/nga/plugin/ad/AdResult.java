/*
 * Wraps an ad event type with a JSON payload. Its top-level "code" and "msg" describe the outcome,
 * and its nested "extras" object holds string key-value pairs such as "impId". Getters read with
 * opt methods, so absent keys give defaults rather than exceptions.
 */
package cn.alletia.nga.plugin.ad;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdResult {

    private AdEventType type;
    private JSONObject json;

    public AdResult(AdEventType type, String json) {
        this(type);
        // If the text is not valid JSON, the error is printed and json stays the empty object set
        // by this(type), so getCode later returns 0.
        try {
            this.json = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The only constructor that can leave json null. The getters then fall back to -1, "unknown",
     * null extras or "", and the put methods create a new object.
     */
    public AdResult(AdEventType type, JSONObject json) {
        this.type = type;
        this.json = json;
    }

    public AdResult(AdEventType type) {
        this.type = type;
        this.json = new JSONObject();
    }

    public final AdEventType getType() {
        return this.type;
    }

    public final JSONObject getJson() {
        return this.json;
    }

    public final int getCode() {
        // optInt yields 0 when "code" is missing, so -1 only means a null json.
        return this.json != null ? this.json.optInt("code") : -1;
    }

    public final String getMsg() {
        return this.json != null ? this.json.optString("msg") : "unknown";
    }

    public final void putField(String key, String value) {
        if (this.json == null) {
            this.json = new JSONObject();
        }
        try {
            this.json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads any existing extras object and writes it back, so earlier extras are kept. A
     * non-object "extras" value is replaced by a new object.
     */
    public final void putExtra(String key, String value) {
        if (this.json == null) {
            this.json = new JSONObject();
        }
        JSONObject extras = this.json.optJSONObject("extras");
        if (extras == null) {
            extras = new JSONObject();
        }
        try {
            extras.put(key, value);
            this.json.put("extras", extras);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies extras into a new map and drops keys whose value is empty; for
     * {"extras":{"impId":"7","tag":""}} the map is {impId=7}. Returns null when there is no extras
     * object.
     */
    public final Map<String, String> getExtras() {
        if (this.json != null) {
            JSONObject extras = this.json.optJSONObject("extras");
            if (extras != null) {
                Map<String, String> ext = new HashMap<>();
                Iterator<String> extIterator = extras.keys();
                while (extIterator.hasNext()) {
                    String key = extIterator.next();
                    String value = extras.optString(key);
                    if (!TextUtils.isEmpty(value)) {
                        ext.put(key, value);
                    }
                }
                return ext;
            }
        }
        return null;
    }

    public final String getImpId() {
        if (this.json != null) {
            JSONObject extras = this.json.optJSONObject("extras");
            if (extras != null) {
                return extras.optString("impId");
            }
        }
        return "";
    }

    /**
     * Concatenates type and JSON text; for example, AdClick with {"code":0} gives
     * AdClick{"code":0}.
     */
    public final String describe() {
        return "" + this.type + this.json;
    }
}
