/* Stand-in for the UC Apollo video player library (not served anywhere): called members only,
 * where the native core would load from; nothing is ever loaded. */
package com.UCMobile.Apollo;

import android.content.Context;

public final class Apollo {
    private static boolean fromAppLibPath;

    public static boolean isLoadLibraryFromAppLibPath() { return fromAppLibPath; }

    public static void setLoadLibraryFromAppLibPath(boolean v) { fromAppLibPath = v; }

    public static void updateAppLibPath(Context context) { }

    public static boolean isInitSoLoaded() { return false; }

    public static boolean isPlaySoInMemory() { return false; }
}
