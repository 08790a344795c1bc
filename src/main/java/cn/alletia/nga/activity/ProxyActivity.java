package cn.alletia.nga.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

/**
 * Hosts a plugin screen: extras "className" (a BaseActivity), "screenOrientation"
 * ("landscape"/"portrait") and "followTopActivityFullScreen".
 */
public class ProxyActivity extends Activity {

    private BaseActivity target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Any other value leaves the orientation the manifest gives.
        if ("landscape".equals(intent.getStringExtra("screenOrientation"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ("portrait".equals(intent.getStringExtra("screenOrientation"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (intent.getBooleanExtra("followTopActivityFullScreen", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // An unknown class, one without a public no-argument constructor or one that is no
        // BaseActivity closes the screen. target then stays null, and the overrides below skip it.
        try {
            target = (BaseActivity) Class.forName(intent.getStringExtra("className")).newInstance();
        } catch (Exception e) {
            finish();
            return;
        }
        target.attach(this);
        target.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The framework gets the key only when the screen did not handle it.
        return (target != null && target.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (target != null) {
            target.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (target != null) {
            target.onDestroy();
        }
    }
}
