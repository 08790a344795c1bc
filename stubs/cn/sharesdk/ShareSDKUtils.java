/*
 * Stand-in for ShareSDK's ShareSDKUtils (share/sign-in service, not rebuilt here): the members the game
 * screen calls at start. It only keeps the settings; there is no share service behind it.
 */
package cn.sharesdk;

public class ShareSDKUtils {
    private static boolean prepared = false;
    private static boolean ssoDisabled = false;

    public static void prepare() {
        prepared = true;
    }

    public static void disableSSOWhenAuthorize(boolean disable) {
        ssoDisabled = disable;
    }
}
