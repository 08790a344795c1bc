/* Stand-in for the UC Apollo video player library (not served anywhere): called members only,
 * keeps the preload parameters; it downloads nothing (the SDK then waits for
 * its cache file and reports the preload as timed out). */
package com.uc.apollo.preload;

import java.util.HashMap;
import java.util.Map;

public final class PreLoader {
    private static final Map<String, String> params = new HashMap<>();

    public static void setParameter(String key, String value) { params.put(key, value); }

    /** Same as setParameter (the library's short name). */
    public static void a(String key, String value) { params.put(key, value); }

    public static String getParameter(String key) { return params.get(key); }

    public static void add(String id, String url, Map<String, String> headers, Object listener) { }
}
