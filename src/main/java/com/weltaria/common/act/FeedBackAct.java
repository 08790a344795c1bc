/*
 * Builds a full-screen feedback page in code: a white header with a back image and a centered
 * title, followed by a FeedbackWebView that loads the intent's "url" extra. When a load fails, the
 * web view is hidden and a tappable error panel is added below the header. Tapping that panel, or
 * resuming the activity while a failure is pending, reloads the page, and the next finished load
 * removes the panel and shows the web view again. The isError and isRetry flags carry this state
 * between the WebViewClient callbacks, refresh and onResume. Page titles replace the header text
 * unless an error is pending, and JavaScript alerts become toasts.
 */
package com.weltaria.common.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.feedback.FeedbackWebView;

public class FeedBackAct extends Activity {

	/**
	 * Stays null until showWebView runs at the end of initUIView.
	 */
	private FeedbackWebView webView;
	/**
	 * Set by both error callbacks and cleared by refresh. While it is true, onResume reloads the
	 * page and onReceivedTitle keeps the default title.
	 */
	private boolean isError = false;
	/**
	 * Set by refresh so that onPageFinished knows an error panel may need removing. onPageFinished
	 * clears it once the panel is gone.
	 */
	private boolean isRetry = false;

	/**
	 * Replaced on every showError call, so onPageFinished can only detach the most recently added
	 * panel.
	 */
	private RelativeLayout errorLayout;

	private LinearLayout rootLayout;

	private TextView tv_title;
	/**
	 * Read only to size the title to 60% of the display width.
	 */
	private int screenWidth;
	private int screenHeight;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The vertical root stacks its children in the order they are added: header, then web
		// view, then any error panel.
		rootLayout = new LinearLayout(this);
		rootLayout.setBackgroundColor(Color.rgb(243, 243, 243));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(rootLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		Intent intent = getIntent();
		boolean initSuccess = intent.getBooleanExtra("initSuccess", false);
		String url = intent.getStringExtra("url");
		this.initUIView(initSuccess, url);
	}

	private void initUIView(boolean initSuccess, String url) {

		// Measured before the title params below use it. For example, a 1080 px wide display gives
		// a 648 px title.
		screenWidth = getDeviceSceenWidth(this);
		screenHeight = getDeviceSceenHeight(this);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		RelativeLayout headLayout = new RelativeLayout(this);
		// Padding values are raw pixels, not dp.
		headLayout.setPadding(15, 15, 15, 15);
		headLayout.setBackgroundColor(Color.WHITE);
		rootLayout.addView(headLayout, params);

		RelativeLayout.LayoutParams params_back = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_back.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		params_back.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		ImageView back = new ImageView(this);
		back.setBackgroundResource(R.drawable.ic_back);
		headLayout.addView(back, params_back);

		back.setOnClickListener(backLintenre);

		// The fixed-width, centred title truncates long page titles with an ellipsis instead of
		// running under the back image.
		RelativeLayout.LayoutParams params_title = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.6),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_title.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);
		tv_title = new TextView(this);
		tv_title.setText(getResources().getString(R.string.feedbacktitle));
		tv_title.setSingleLine();
		tv_title.setEllipsize(TextUtils.TruncateAt.END);
		tv_title.setGravity(Gravity.CENTER);
		tv_title.setTextSize(16.0f);
		tv_title.setTextColor(Color.BLACK);
		tv_title.getPaint().setFakeBoldText(true);

		headLayout.addView(tv_title, params_title);

		// Called last so the web view is added below the header.
		this.showWebView(url);
	}

	/**
	 * Wraps a green fill in a horizontal ClipDrawable inside a one-layer LayerDrawable. The
	 * drawable's level (0 to 10000) sets how much of the width shows, so a level of 5000 shows the
	 * left half.
	 */
	public static LayerDrawable getProgressBarLayerDrawable() {
		GradientDrawable shapeDrawable = new GradientDrawable();
		shapeDrawable.setCornerRadius(0);
		shapeDrawable.setColor(Color.rgb(83, 189, 76));
		ClipDrawable clip = new ClipDrawable(shapeDrawable, 2,
				ClipDrawable.HORIZONTAL);
		ClipDrawable[] clips = { clip };
		LayerDrawable layerDrawable = new LayerDrawable(clips);
		return layerDrawable;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press is consumed here so the default back behaviour never runs. The action
		// happens in onKeyUp.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyUp(keyCode, event);
		}
		this.backCallBack();
		return true;
	}

	/**
	 * The first back while a page is still loading (progress below 100) only stops the load. After
	 * loading is done, it steps back through web history, and with no history left it finishes.
	 * With no web view at all, the activity simply finishes.
	 */
	private void backCallBack() {
		if (webView != null) {
			if (webView.getProgress() < 100) {
				webView.stopLoading();
			} else {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					this.finish();
				}
			}
		} else {
			if (webView != null) {
				webView.clearHistory();
				webView.clearCache(true);
			}
			this.finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Returns the default display's width in pixels, as reported by the window manager.
	 */
	public static int getDeviceSceenWidth(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}

	/**
	 * Returns the default display's height in pixels, as reported by the window manager.
	 */
	public static int getDeviceSceenHeight(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getHeight();
	}

	/**
	 * Builds a new error panel on each call and appends it to the root after the web view. The web
	 * view is GONE at this point, so the panel takes the space under the header.
	 */
	private void showError() {
		errorLayout = new RelativeLayout(this);
		errorLayout.setBackgroundColor(Color.rgb(243, 243, 243));
		rootLayout.addView(errorLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		ImageView imageView = new ImageView(this);
		imageView.setImageDrawable(getResources().getDrawable(
				R.drawable.ico_net_error));
		RelativeLayout.LayoutParams params_img = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_img.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);
		
		// The id exists only so the text's BELOW rule can point at the icon.
		imageView.setId(6);
		errorLayout.addView(imageView, params_img);

		TextView tv_error = new TextView(this);
		tv_error.setText(getResources().getString(R.string.net_error));
		tv_error.setGravity(Gravity.CENTER);
		
		RelativeLayout.LayoutParams params_tv = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_tv.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		params_tv.addRule(RelativeLayout.BELOW, imageView.getId());
		errorLayout.addView(tv_error, params_tv);

		// The whole panel acts as the retry button, not just the icon.
		errorLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				refresh();
			}
		});
	}

	// 重新加载页面，点击网络异常图片时调用
	private void refresh() {
		tv_title.setText(getResources().getString(R.string.feedbacktitle));
		// The flags change before reload so that onPageFinished sees a retry with no error. If the
		// reload fails again, an error callback sets isError back to true and adds another panel.
		isRetry = true;
		isError = false;// 视图已经回复到原始状态
		this.webView.reload();
	}

	@Override
	protected void onResume() {
		// An automatic retry whenever the user returns to a page whose last load failed.
		if (isError) {
			refresh();
		}
		super.onResume();
	}
	
	private void showWebView(String url) {
		// The web view is built on the application context rather than the activity.
		webView = new FeedbackWebView(getApplicationContext());
		webView.loadUrl(url);// 加载自己提供的页面，有可能是url,有可能是native
		webView.setWebViewClient(client);
		webView.setWebChromeClient(chromeClient);
		rootLayout.addView(webView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private WebViewClient client = new WebViewClient() {
		
		// Every link loads inside this same web view. Returning true tells WebView the navigation
		// has been handled.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The panel is removed only after a retry that has not reported an error. If the retry
			// failed first, isError is true and the panel stays visible.
			if (isRetry == true && isError == false) {
				if (errorLayout != null && errorLayout.getParent() != null) {
					((ViewGroup) errorLayout.getParent())
							.removeView(errorLayout);
				}
				view.setVisibility(View.VISIBLE);
				isRetry = false;
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			// A failed load hides the page, records the error and shows the retry panel.
			isError = true;
			view.setVisibility(View.GONE);
			showError();
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// SSL errors get the same handling as ordinary load errors.
			isError = true;
			view.setVisibility(View.GONE);
			showError();
		}
	};

	private WebChromeClient chromeClient = new WebChromeClient() {
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult jsResult) {
			// The alert text goes to a toast instead of a dialog. Cancelling the JsResult ends the
			// script's wait, and returning true suppresses the default dialog.
			if (message != null) {
				showAlert(message);
			}
			jsResult.cancel();
			return true;
		}
		
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Uses the page's title only while no error is pending; otherwise it restores the
			// resource title.
			if(isError == false){
				tv_title.setText(title);
			}else{
				tv_title.setText(getResources().getString(R.string.feedbacktitle));
			}
		}
	};

	/**
	 * The header back image takes the same path as the hardware back key.
	 */
	OnClickListener backLintenre = new OnClickListener() {
		@Override
		public void onClick(View v) {
			backCallBack();
		}
	};

	/**
	 * Finishes the activity directly, skipping the loading and history checks in backCallBack.
	 */
	OnClickListener closeLintenre = new OnClickListener() {
		@Override
		public void onClick(View v) {
			FeedBackAct.this.finish();
		}
	};

	private void showAlert(String message) {
		UserApp.showToast(FeedBackAct.this, message);
	}

}
