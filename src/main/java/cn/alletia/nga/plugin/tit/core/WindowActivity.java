package cn.alletia.nga.plugin.tit.core;

import android.os.Bundle;
import android.view.KeyEvent;

import cn.alletia.nga.activity.BaseActivity;

/**
 * A page an ad opened in its own window (openWindow target "self"): extras url, params, options.
 * Back goes back in the page, then closes.
 */
public class WindowActivity extends BaseActivity {

    private AdWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackgroundStyle(1);
        BridgeHost host = new BridgeHost(getActivity());
        webView = host.build();
        // The params extra becomes the page's ad data. It is set before the load so it is already
        // there when the page asks for it.
        webView.setAdContent(getIntent().getStringExtra("params"));
        setContentView(webView);
        host.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page's history first. Otherwise false is returned, and the key is not
        // handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // The web view belongs to this activity alone, so it is destroyed with the activity.
        webView.destroy();
    }
}
