/* Stand-in for the UC Apollo video player library (not served anywhere): called members only,
 * holds the player switches it is given; versions of the (absent) native core are empty. */
package com.uc.apollo.media.base;

import java.util.HashMap;
import java.util.Map;

public final class Settings {
    private static final Map<String, Boolean> switches = new HashMap<>();

    public static void setUseHWAccelerated(boolean v) { switches.put("hw", v); }
    public static void setEnableFullScreen(boolean v) { switches.put("fullScreen", v); }
    public static void setEnableLittleWin(boolean v) { switches.put("littleWin", v); }
    public static void setEnableMediaService(boolean v) { switches.put("mediaService", v); }
    public static void setPausePlayAfterExitFullScreen(boolean v) { switches.put("pauseAfterFullScreen", v); }
    public static void setShowGestureGuide(boolean v) { switches.put("gestureGuide", v); }
    public static void setShowMobileNetworkPlayToast(boolean v) { switches.put("mobileToast", v); }

    public static boolean get(String name) {
        return Boolean.TRUE.equals(switches.get(name));
    }

    public static String getSoVersion() { return ""; }
    public static String getVersion() { return ""; }
    public static String getSoChildVer() { return ""; }
    public static String getApolloSeries() { return ""; }
    public static String getApolloSoVersion() { return ""; }
}
