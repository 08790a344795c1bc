/* Stand-in for the UC Apollo video player library (not served anywhere): called members only,
 * the "resume at last position" switch. */
package com.uc.apollo.media.impl;

public final class HistoryPositionConfig {
    private static boolean enabled;

    public static void setEnabled(boolean v) { enabled = v; }

    public static boolean isEnabled() { return enabled; }
}
