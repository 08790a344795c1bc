/*
 * Opens the terms or privacy page in FeedBackAct, using the online URL from the config parameters
 * when one is set and otherwise a bundled asset page. Both static entry points are marked
 * @JavascriptInterface and pass a fixed title.
 */
package com.weltaria.common.policy;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.act.FeedBackAct;

public class PrivacyHelper {
	@JavascriptInterface
	public static void gotoTermsServiceStatic(Activity activity) {
		showWebView(activity, "用户使用许可服务协议", BaseActivityHelper.getOnlineConfigParams("TermsServiceUrl"), "file:///android_asset/xieyi.html");
	}

	@JavascriptInterface
	public static void gotoPrivacyPolicyStatic(Activity activity) {
		showWebView(activity, "隐私政策", BaseActivityHelper.getOnlineConfigParams("PrivacyPolicyUrl"), "file:///android_asset/privacy.html");
	}

	public static void showWebView(Activity context, String title, String url, String offlineUrl) {
		// Does nothing when there is no activity or it is finishing, so no intent is started from
		// a dying screen.
		if (context==null||context.isFinishing()) {
			return;
		}
		Intent intent = new Intent(context,
				FeedBackAct.class);
		intent.putExtra("onlineUrl", url);
		intent.putExtra("offlineUrl", offlineUrl);
		intent.putExtra("title", title);
		intent.putExtra("url", url == null || url.length() == 0 ? offlineUrl : url);
		context.startActivity(intent);
	}
}
