/*
 * Dispatches JavaScript calls to static Java methods by reflection and sends results back into the
 * page as JavaScript. callNative parses the JSON request, finds the class registered under its clz
 * key and the method by name, and returns the method's String result directly to the caller.
 * Asynchronous replies go through sendCallback, which builds a JSBridge.onCallback call, and
 * evaluateJs, which runs any script on the main thread. The class map and the method cache are
 * static and shared by every call.
 */
package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.brivovia.library.log.core.Logger;
import cn.alletia.nga.plugin.tit.core.BridgeHost;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NativeBridge 用于 javascript 按 clz/method/args 调用 native 的静态方法, 以及 native 回调 javascript
 */
public class NativeBridge {

    private static final Logger logger = Logger.getLogger(NativeBridge.class.getName());

    /**
     * Only the key NGA is registered, mapping to JSBridgeProvider.
     */
    private final static HashMap<String, Class<?>> bridgeClasses = new HashMap<String, Class<?>>(2);
    private final static HashMap<String, Method> methodCache = new HashMap<String, Method>();

    static {
        bridgeClasses.put("NGA", JSBridgeProvider.class);
    }

    public static String callNative(BridgeHost bridgeHost, WebView webParent, String data) {
        logger.debug("  callNative");
        String callbackId = "";
        // Empty input returns an empty string; malformed JSON is logged and also returns an empty
        // string.
        if (!"".equals(data)) {
            try {
                JSONObject request = new JSONObject(data);
                callbackId = invokeRequest(bridgeHost, webParent, new BridgeRequest(request));

            } catch (JSONException e) {
                logger.warnException(e);
            }
        }
        return callbackId;
    }

    /**
     * The value returned is whatever the bridge method returns as a String, e.g. the JSON from
     * getSdkInfo; void methods give null, turned into an empty string.
     */
    private static String invokeRequest(BridgeHost bridgeHost, WebView webParent, BridgeRequest request) {

        String callbackId = "";

        try {
            String clz = request.getClassName();
            Class<?> bridgesClass = bridgeClasses.get(clz);

            if (bridgesClass == null) {
                return callbackId;
            }

            String method = request.getMethodName();

            // 使用方法缓存，加快 java 反射方法速度
            Method exactMethod = methodCache.get(method);

            logger.debug(String.format("callNative: %s.%s, method: %s, Args: %s", clz, method, exactMethod, request.getArgs()));

            // The signature looked up depends on whether args is present, and the result is cached
            // by method name alone, so a later call of that name reuses the first lookup's arity
            // whatever its own args.
            if (exactMethod == null) {
                if (request.getArgs() != null) {
                    exactMethod = bridgesClass.getMethod(method, new Class<?>[]{BridgeHost.class, JSONObject.class});
                } else {
                    exactMethod = bridgesClass.getMethod(method, new Class<?>[]{BridgeHost.class});
                }
                methodCache.put(method, exactMethod);

            }

            if (exactMethod.getParameterTypes().length == 2) {
                callbackId = (String) exactMethod.invoke(null, bridgeHost, request.getArgs());
            } else {
                callbackId = (String) exactMethod.invoke(null, bridgeHost);
            }
            if (callbackId == null) {
                callbackId = "";
            }

        } catch (Exception e) {
            // Any failure, such as an unknown method or an exception thrown inside it, answers a
            // pending callback id with result false and msg NotFoundException, and returns that
            // id.
            logger.warnException(e);
            if (request.getArgs() != null) {
                callbackId = request.getArgs().optString(JSBridgeProvider.KEY_CALLBACK_ID, "");
                if (!TextUtils.isEmpty(callbackId)) {
                    JSONObject errorRes = JSBridgeProvider.genCallbackJson(false, "NotFoundException", "{}");
                    sendCallback(webParent, callbackId, errorRes);
                }
            }
        }
        return callbackId;
    }

    public static void evaluateJs(WebView webParent, String js) {
        if (webParent != null) {
            final String jsUrl = "javascript:" + js;

            // Off the main thread the script is posted; a view with no handler yet is served by a
            // new main-looper Handler instead.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                webParent.loadUrl(jsUrl);
            } else {
                // 主线程处理，保证js在UI线程中执行
                if (webParent.getHandler() == null) {
                    new Handler(Looper.getMainLooper()).post(new MainThreadLoadUrl(webParent, jsUrl));
                } else {
                    webParent.post(new MainThreadLoadUrl(webParent, jsUrl));
                }
            }
        }
    }

    /**
     * 针对 Java 调用 js 回调处理
     *
     * @param id 为js传入的主动回调id
     */
    public static void sendCallback(WebView webParent, String id, JSONObject res) {
        // Id and result are JSON-quoted and percent-encoded with + replaced by %20, so spaces are
        // encoded as %20, e.g. id a b becomes %22a%20b%22.
        final StringBuilder builder = new StringBuilder();
        builder.append("if(window.JSBridge && JSBridge.onCallback) JSBridge.onCallback(");
        builder.append(URLEncoder.encode(JSONObject.quote(id)).replace("+", "%20")).append(',').append(URLEncoder.encode(res.toString()).replace("+", "%20"));
        builder.append(')');

        evaluateJs(webParent, builder.toString());
    }
}
