/*
 * A lazily created singleton holds a JSON config and returns typed values through pluggable
 * Converter classes. Each converted value is cached weakly until setConfig replaces the config.
 * Static helpers pick a decryption scheme from a header byte, start activities and check
 * permissions, call methods by reflection, join error-image entries from failed load results, and
 * build drawables from assets or colors.
 */
package cn.brivovia.library.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import cn.brivovia.library.crypto.DigestCodec;
import cn.brivovia.library.setting.EnvSetting;
import cn.brivovia.library.util.DensityUtil;
import cn.brivovia.library.util.NativeUtil;
import cn.alletia.nga.config.AdConfig2;
import cn.alletia.nga.plugin.ad.AdEventType;
import cn.alletia.nga.plugin.ad.AdResult;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {
    /**
     * May be null before setConfig runs; get then converts a null value.
     */
    private JSONObject config;
    /**
     * Maps a config name to its last converted value. Weak references let the garbage collector
     * drop entries, and setConfig clears the map.
     */
    private Map<String, WeakReference<Object>> cache = new ConcurrentHashMap<>();

    public static AdManager getInstance() {
        return Holder.instance;
    }

    /**
     * Builds a fresh converter each call, which needs an accessible no-arg constructor. Any
     * failure, whether from construction or conversion, is printed and yields null.
     */
    private static <T> T convert(Object value, Class<? extends Converter<T>> converterClazz) {
        T t = null;
        try {
            t = converterClazz.newInstance().convert(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Precondition: a name must always be read with the same converter class, because a cached
     * value is returned without checking which converter made it.
     */
    public final <T> T get(String name, Class<? extends Converter<T>> converterClazz) {
        WeakReference<Object> weakReference = cache.get(name);
        T t;
        // A null conversion is stored as a reference to null, so it is converted again on every
        // call.
        if (weakReference == null || weakReference.get() == null) {
            t = convert(config == null ? null : config.opt(name), converterClazz);
            cache.put(name, new WeakReference<Object>(t));
        } else {
            t = (T) weakReference.get();
        }
        return t;
    }

    public final synchronized void setConfig(JSONObject config) {
        cache.clear();
        this.config = config;
    }

    /**
     * Byte 3 selects the scheme: 10 uses the native path, 5 uses DigestCodec, and any other value
     * returns null. The input must be non-null and at least 4 bytes long, or this throws.
     */
    public static synchronized byte[] decrypt(byte[] encodeBytes) {
        byte[] decodeBytes = null;
        if (10 == encodeBytes[3]) {
            decodeBytes = decryptNative(encodeBytes);
        } else if (5 == encodeBytes[3]) {
            decodeBytes = DigestCodec.decode(encodeBytes);
        }
        return decodeBytes;
    }

    public static synchronized byte[] decryptNative(byte[] encodeBytes) {
        return NativeUtil.runNative(encodeBytes);
    }

    public static synchronized void track(String id, String path, long viewFinishTime) {
    }


    /**
     * Returns false for a null context. Only ActivityNotFoundException is caught; other exceptions
     * from startActivity propagate.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        boolean result = false;
        if (null != context) {
            try {
                context.startActivity(intent);
                result = true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Granted if either the calling process or this app holds the permission; a null context
     * throws.
     */
    public static boolean hasPermission(Context context, String permission) {
        return PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(permission);
    }


    /**
     * Throws NullPointerException if no EnvSetting instance is registered.
     */
    public static int getScreenWidth() {
        return EnvSetting.getInstance().getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return EnvSetting.getInstance().getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches Holder.
     */
    static final class Holder {
        private static AdManager instance = new AdManager();
    }


    public static void invokeStatic(Class cls, String methodName, Object... params) {
        try {
            // Matches on the runtime classes of the params. A null param throws
            // NullPointerException.
            Class[] clsArray = new Class[params == null ? 0 : params.length];
            for (int i = 0; i < clsArray.length; i++) {
                clsArray[i] = params[i].getClass();
            }
            // getMethod needs an exact public signature, so a boxed Integer argument does not
            // match a method declared with an int parameter.
            Method method = cls.getMethod(methodName, clsArray);
            method.invoke(null, params);
        } catch (NoSuchMethodException
            | InvocationTargetException
            | IllegalAccessException ignore) {
        }
    }

    /**
     * Only params[0]'s class goes into the signature, so this matches public methods with exactly
     * one parameter. Calling it with no params throws ArrayIndexOutOfBoundsException, which is not
     * caught.
     */
    public static void invokeMethod(Object obj, String methodName, Object... params) {
        try {
            Class[] clsArray = new Class[1];
            for (int i = 0; i <= 0; i++) {
                clsArray[i] = params[i].getClass();
            }
            Method method = obj.getClass().getMethod(methodName, clsArray);
            method.invoke(obj, params);

        } catch (NoSuchMethodException
            | InvocationTargetException
            | IllegalAccessException ignore) {
        }
    }

    /**
     * Only AdLoadFail results are read. For example, extras.errImg ["a","b"] gives "a|b", an empty
     * array gives "", and a plain string is returned as is.
     */
    public static String getErrorImageUrls(AdResult result) {

        String errImg = "";
        if (result.getType() == AdEventType.AdLoadFail && result.getJson() != null) {

            JSONObject obj = result.getJson().optJSONObject("extras");
            if (obj == null) {
                return errImg;
            }

            JSONArray array = obj.optJSONArray("errImg");
            if (array == null) {
                errImg = obj.optString("errImg");
                if (errImg == null) {
                    errImg = "";
                }
            } else {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < array.length(); i++) {
                    builder.append(array.optString(i));
                    builder.append("|");
                }
                // Drops the trailing separator; the check skips this for an empty array.
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                errImg = builder.toString();
            }

        }
        return errImg;
    }

    /**
     * Returns null if the asset under adpsdk/res/drawable/ cannot be opened.
     */
    public static Drawable loadDrawable(String name) {
        Drawable drawable = null;
        try {
            AssetManager manager = AdConfig2
                    .getInstance()
                    .getContext()
                    .getResources()
                    .getAssets();
            drawable = Drawable.createFromStream(
                    manager.open(
                            "adpsdk/res/drawable/" + name
                    ),
                    null);

        } catch (IOException ignore) {

        }
        return drawable;
    }

    /**
     * cornerSize is in dp and converted to pixels. Color.parseColor throws
     * IllegalArgumentException on a string it cannot parse, for example a name it does not know.
     */
    public static GradientDrawable createRoundedBackground(int cornerSize, String color) {
        int cornerSizePx = DensityUtil.dipToPx(
                AdConfig2.getInstance().getContext(),
                cornerSize);

        int colorInt = Color.parseColor(color);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(colorInt);
        gradientDrawable.setCornerRadius(cornerSizePx);
        return gradientDrawable;
    }
}
