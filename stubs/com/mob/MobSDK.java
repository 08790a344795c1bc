/*
 * Stand-in for MobSDK (the ShareSDK vendor's core, share/sign-in service, not rebuilt here): init keeps
 * the app key; there is no service behind it.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;
    private static String appKey;
    private static String appSecret;

    public static void init(Context ctx, String key, String secret) {
        context = ctx.getApplicationContext();
        appKey = key;
        appSecret = secret;
    }
}
