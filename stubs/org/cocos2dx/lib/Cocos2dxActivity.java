/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (the game engine is the host, not rebuilt here):
 * only the members the game layer calls.
 */
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxActivity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }
}
