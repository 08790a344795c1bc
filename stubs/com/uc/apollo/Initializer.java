/* Stand-in for the UC Apollo video player library (not served anywhere): called members only,
 * init only remembers the context (no native core to load). */
package com.uc.apollo;

import android.content.Context;

public final class Initializer {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
