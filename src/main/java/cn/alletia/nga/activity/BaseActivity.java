package cn.alletia.nga.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 * A screen of the SDK's plugins. It is no Activity of its own: ProxyActivity (the one activity
 * in the manifest) creates it by class name and hands it its lifecycle, keys and results.
 */
public abstract class BaseActivity {

    /**
     * Set by ProxyActivity before onCreate and null until then, so the helpers below must not be
     * called earlier.
     */
    private Activity activity;

    /**
     * Package-private, so only ProxyActivity can host a screen.
     */
    final void attach(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    /**
     * True when the key was handled here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 0: dark (video), else light.
     */
    public void setBackgroundStyle(int style) {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(style == 0 ? Color.BLACK : Color.WHITE));
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The host activity also serves as the screen's context.
     */
    public Context getContext() {
        return activity;
    }

    public Intent getIntent() {
        return activity.getIntent();
    }

    public void setContentView(View view) {
        activity.setContentView(view);
    }

    public void finish() {
        activity.finish();
    }
}
