/*
 * Splash activity that lays out act_welcome and then lets a WelcomeActHelper timer decide when to
 * move on. The layout sizes a channel logo, an orientation-specific background and a registration
 * text from the real screen size, then appends lines read from assets/banhao.txt. The helper,
 * started in onResume and stopped in onStop, calls initAppTask once and later calls initSuccess or
 * initFail. Subclasses override those three methods and report through bIsInitReady: 0 means not
 * ready, 1 means success, and any other value means failure. The back key is swallowed, and the
 * navigation bar is hidden again on create, resume and regained focus.
 */
package com.weltaria.common.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.weltaria.common.BaseAct;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ContantReader;
import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.ct.CtUrlHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

/**
 * 应用启动显示初始化页，初始化应用数据等
 */
public class WelcomeAct extends BaseAct {
	/**
	 * Bound to this activity by theHelper.init inside initControls.
	 */
	protected WelcomeActHelper theHelper=new WelcomeActHelper();
	/**
	 * The helper's timer waits for this to leave 0 before the minimum time ends the splash, and
	 * treats 1 as success.
	 */
	public int bIsInitReady;
	public SharedPreferences isFirstSettings;// 第一次启动的配置信息
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reset before anything else so the timer cannot see a value left over from an earlier
		// run.
		bIsInitReady = 0;
		UserApp.curApp().clearSaveAppInfo();
		
		super.onCreate(savedInstanceState);
		UserApp.curApp().onAppStart();
		
		initControls();
		
		BaseActivityHelper.hideVirtualNavigation(WelcomeAct.this);
	}

	@Override
	@SuppressLint("NewApi")
	protected void initControls() {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// width and height start from a fresh DisplayMetrics and get real values only from the
		// reflective getRealMetrics call below.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;

		// 通过反射获取屏幕真实尺寸
		try {
			// getRealMetrics is looked up and called by reflection. Any exception is printed and
			// the earlier values are kept.
			Class<?> c = Class.forName("android.view.Display");
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, displayMetrics);
			width = displayMetrics.widthPixels;
			height = displayMetrics.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The layout is set after measuring, and before any findViewById calls, which need it.
		setContentView(R.layout.act_welcome);
		theHelper.init(WelcomeAct.this);
		
		RelativeLayout rl_welcome = (RelativeLayout) findViewById(R.id.welcome);

		// 渠道相关部分处理
		String str_img_channel_name = UserApp.curApp().getAppChannel();
		int res_img_channel = CtUrlHelper.getAndroidResourceIdOfURL("res://drawable/cl_" + str_img_channel_name.toLowerCase());;
		
		ImageView img_channel = (ImageView) findViewById(R.id.img_channel);
		if (res_img_channel > 0) {
			img_channel.setImageResource(res_img_channel);
			img_channel.setVisibility(View.VISIBLE);
		} else {
			img_channel.setVisibility(View.GONE);
		}

		TextView tx_beian = (TextView) findViewById(R.id.tx_beian);
		tx_beian.setVisibility(View.VISIBLE);

		LayoutParams beianLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		beianLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		beianLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		
		RelativeLayout container = (RelativeLayout) findViewById(R.id.alimama_layout_iv);
		if (isPortrait()) {
   	        // Both orientations use the same height factor. For example, a 1920 px real height
   	        // gives a 1557 px container.
   	        container.setLayoutParams(new LayoutParams(width, (int)(height*0.8109375F)));
		} else {
   	        container.setLayoutParams(new LayoutParams(width, (int)(height*0.8109375F)));
		}
		
		// Portrait uses the welcome background, a bottom margin of 20% of the height (384 px at
		// 1920), 13sp text and the beian string. Landscape uses welcome2, a 22% margin, 14sp and
		// beian2. The text is empty unless getIsBeiAnApp is true.
		if (isPortrait()) {
			rl_welcome.setBackgroundDrawable(getResources().getDrawable(R.drawable.welcome));
			beianLayoutParams.bottomMargin=(int)(height*0.2F);
			tx_beian.setTextSize(13);
			String strBeianInfo = "";
			if (getIsBeiAnApp()) {
				strBeianInfo = getResources().getString(R.string.beian);
			}
			tx_beian.setText(strBeianInfo);
			tx_beian.setLayoutParams(beianLayoutParams);
		} else {
			rl_welcome.setBackgroundDrawable(getResources().getDrawable(R.drawable.welcome2));
			beianLayoutParams.bottomMargin=(int)(height*0.22F);
			tx_beian.setTextSize(14);
			String strBeianInfo = "";
			if (getIsBeiAnApp()) {
				strBeianInfo = getResources().getString(R.string.beian2);
			}
			
			tx_beian.setText(strBeianInfo);
			tx_beian.setLayoutParams(beianLayoutParams);
		}
		
		// The newline and the file text are appended even when the registration text is empty.
		if (ContantReader.getAdsContantValueBool("IsShowSplashBanhao", true)) {
			String strBH = getBanhaoString();
			tx_beian.setText(tx_beian.getText().toString() + "\n" + strBH);
		}
	}

	/**
	 * A fixed requested orientation decides first. Otherwise it compares the current display size,
	 * and a square display counts as landscape.
	 */
	public boolean isPortrait() {
		// 获取设置的固定屏幕方向
		final int requestedOrientation = getRequestedOrientation();
		if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			return false;
		} else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			return true;
		} else {
			final WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int height = display.getHeight();
			int width = display.getWidth();
			return width < height ? true : false;
		}
	}
	
	/**
	 * Protected so that subclasses can decide whether the registration text is shown.
	 */
	protected boolean getIsBeiAnApp() {
		return ContantReader.getAdsContantValueBool("IsBeiAnApp", true);
	}
	
	@Override
	protected void onResume() {
		// The timer restarts on every resume. Its total tick count is kept, so the time limits
		// count across pauses.
		theHelper.startProgressAnim();
		super.onResume();
		BaseActivityHelper.hideVirtualNavigation(WelcomeAct.this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			BaseActivityHelper.hideVirtualNavigation(WelcomeAct.this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		// Removes the pending tick so that no init result fires while the activity is stopped.
		theHelper.stopProgressAnim();
		super.onStop();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes both the down and up back events, so the splash cannot be left with the back
		// key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	//子类复写这个方法初始化自己的服务，配置，资源等
	public void initAppTask() {
		// Runs once on the helper's first tick. The base version marks init ready right away, so
		// it succeeds once the minimum tick count is reached.
		bIsInitReady = 1;
	}
	
	//子类复写这个方法初始化成功后显示下一个画面
	public void initSuccess() {
		// Prevents a late tick from opening a second screen after finishing has started.
		if (isFinishing()) {
			return;
		}

		// The first start of this version shows the guide and records the version. Every other
		// start goes to the main screen.
		if (UserApp.isFirstStartVer(this)) {
			BaseActivityHelper.showGuide(this);
			UserApp.setLastVer(this);
		} else {
			BaseActivityHelper.showMain(this);
		}
		finishAct();
	}
	
	//子类复写这个方法显示初始化失败画面，或者什么都不做
	public void initFail() {
		if (isFinishing()) {
			return;
		}
		
		// The toast shows only on timeout with the flag still 0. A subclass that sets another
		// nonzero value fails without a toast.
		if (bIsInitReady == 0) {
			UserApp.showToastLong(getString(R.string.load_data_error));
		}
		
		finishAct();
	}
	
	private String getBanhaoString() {
		// Skips empty lines and trims the rest. Portrait ends every line with a newline, while
		// landscape breaks only after the third line, so lines A, B, C, D give "ABC\nD". A line
		// made only of spaces still counts. If the file is missing, the error is logged and
		// whatever was read so far is returned.
		StringBuffer lblValus = new StringBuffer("");
		try {
			InputStreamReader inputReader = new InputStreamReader(
					getAssets().open("banhao.txt"),"UTF-8");
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			int cnt = 0;
			while ((line = bufReader.readLine()) != null) {
				if (line.length() == 0) {
					continue;
				}
				cnt++;
				lblValus.append(line.trim());
				if (isPortrait()) {
					lblValus.append("\n");
				} else {
					if (cnt == 3) {
						lblValus.append("\n");
					}
				}
			}
			bufReader.close();
		} catch (Exception e) {
			UserApp.LogD("版号文件未配置,或者读取错误。");
		}
		return lblValus.toString();
	}
}
