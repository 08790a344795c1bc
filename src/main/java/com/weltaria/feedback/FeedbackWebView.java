package com.weltaria.feedback;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.volley.VolleySingleton;

/**
 * 反馈/网页界面用的 WebView：开启 JavaScript 和 DOM 存储，页面在本视图内打开。
 */
public class FeedbackWebView extends WebView {

	public FeedbackWebView(Context context) {
		super(context);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		// Pages that use localStorage need DOM storage enabled.
		settings.setDomStorageEnabled(true);
	}

	/**
	 * 网络页面与应用的其它请求一样经 app.server 指向的服务器（VolleySingleton 的规则），本地页面原样打开
	 */
	@Override
	public void loadUrl(String url) {
		// Only URLs starting with "http" are rewritten; file:, data: and javascript: URLs pass
		// through unchanged.
		super.loadUrl(url != null && url.startsWith("http") ? VolleySingleton.rewriteToServer(url) : url);
	}
}
