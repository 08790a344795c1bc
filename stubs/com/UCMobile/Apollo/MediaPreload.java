/* Stand-in for the UC Apollo video player library (not served anywhere): called members only,
 * reads the preloader's options. */
package com.UCMobile.Apollo;

import com.uc.apollo.preload.PreLoader;

public final class MediaPreload {
    public static String GetOption(String key) {
        return PreLoader.getParameter(key);
    }
}
