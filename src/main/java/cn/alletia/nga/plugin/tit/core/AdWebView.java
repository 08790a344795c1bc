package cn.alletia.nga.plugin.tit.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * The web view an ad template page runs in; it holds the ad's data for the page (getAdData).
 */
public class AdWebView extends WebView {

    private String adContent = "";

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        // The template page runs script and calls back through the bridge, so JavaScript must be
        // on; DOM storage lets the page keep its own state.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The ad server's settings for this ad's page: "transparent" (background), "scroll".
     */
    public void applyConfig(JSONObject config) {
        if (config == null) {
            return;
        }
        // Only an explicit false paints the page white. A missing key or a null config keeps the
        // transparent background set in the constructor.
        if (!config.optBoolean("transparent", true)) {
            setBackgroundColor(Color.WHITE);
        }
        // Scroll bars are hidden by default, and the one "scroll" flag sets both axes.
        setVerticalScrollBarEnabled(config.optBoolean("scroll", false));
        setHorizontalScrollBarEnabled(config.optBoolean("scroll", false));
    }

    public String getAdData() {
        return adContent;
    }

    public void setAdContent(String content) {
        // Null is stored as an empty string, so getAdData never returns null.
        this.adContent = content == null ? "" : content;
    }
}
