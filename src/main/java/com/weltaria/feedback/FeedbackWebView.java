package com.weltaria.feedback;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 反馈/网页界面用的 WebView：开启 JavaScript 和 DOM 存储，页面在本视图内打开。
 */
public class FeedbackWebView extends WebView {

	public FeedbackWebView(Context context) {
		super(context);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
	}
}
