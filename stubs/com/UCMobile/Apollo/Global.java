/* Stand-in for the UC Apollo video player library (not served anywhere): called members only,
 * the native core's folder. */
package com.UCMobile.Apollo;

public final class Global {
    public static String gApolloSoPath;
}
