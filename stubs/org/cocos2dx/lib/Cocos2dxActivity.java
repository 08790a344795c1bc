/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (the game engine is the host, not rebuilt here):
 * only the members the game layer calls. As in the engine, the game screen extends it: while that screen
 * runs, getContext() is the screen, and the screen's content is a FrameLayout holding the game's GL view
 * (a Cocos2dxGLSurfaceView that draws nothing: the game itself is not here) and the feed-ad views of the
 * game layer's Cocos2dxAdsViewHelper, which the engine activity builds with its FrameLayout.
 * It loads the game's library in onCreate, as the engine does. It extends the app's BaseAct so the game screen keeps BaseAct's behaviour.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weltaria.common.BaseAct;

public class Cocos2dxActivity extends BaseAct {
    private static Context sContext;

    protected FrameLayout mFrameLayout;
    protected Cocos2dxGLSurfaceView mGLSurfaceView;
    // held here: the helper's handler holds it only weakly
    private Object mAdsViewHelper;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        // as the engine does first: load the game's native library (manifest meta-data android.app.lib_name)
        com.weltaria.game.GameActHelper.onLoadNativeLibraries(this);

        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
        ViewGroup.LayoutParams match = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Unlike the engine's activity, this one does not pass onPause and onResume on to the GL
        // view.
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        mFrameLayout.addView(mGLSurfaceView, match);
        TextView label = new TextView(this);
        label.setText("cocos2d-x engine stand-in");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        mFrameLayout.addView(label, match);
        setContentView(mFrameLayout);

        // the game layer's ad-view helper, built on the UI thread with the engine's FrameLayout
        try {
            mAdsViewHelper = Class.forName("com.weltaria.game.feed.Cocos2dxAdsViewHelper")
                    .getConstructor(Activity.class, FrameLayout.class).newInstance(this, mFrameLayout);
        } catch (Exception e) {
            android.util.Log.w("Cocos2dxActivity", "no Cocos2dxAdsViewHelper: " + e);
        }
    }
}
