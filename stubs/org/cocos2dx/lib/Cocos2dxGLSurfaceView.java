/*
 * Stand-in for the cocos2d-x engine's GL view (the game engine is the host, not rebuilt here): the game
 * layer queues its callbacks to the game's thread through it.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView sInstance;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    /** The engine runs queued events on its GL thread; this stand-in has none and runs them at once. */
    @Override
    public void queueEvent(Runnable r) {
        r.run();
    }
}
