/*
 * Game-side activity helper. The rating dialog and the interstitial ad are gated by request
 * counters that are cached in fields, loaded lazily from shared preferences (-1 means not loaded
 * yet) and written back on every change. Static helpers copy files into DCIM/Camera with toasts
 * and a media scan, open store pages or URLs, read the clipboard, toggle screen orientation and
 * keep a launch message taken from "dbtopen" intents. They also read ad-config flags, map app ids
 * to package names and load native libraries. The share wrappers report back through
 * UserGameHelper.afterShareApp.
 */
package com.weltaria.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ContantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeUtil;
import com.weltaria.share.DBTShare;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameActHelper extends BaseActivityHelper {

	/**
	 * Like the two fields below, this holds -1 until the value is first read from preferences.
	 */
	private int m_ReputationReqTimes = -1;
	private int m_ReputationShowTimes = -1;
	private long m_ReputationShowTime = -1;

	/**
	 * Built on the first display and reused afterwards.
	 */
	private Dialog qDialog = null;

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	// 用户自定义业务逻辑 begin
	// ////////////////////////////////////////////////////////////////////////////////////////////////

	
    public boolean checkShowComment(final int checkStartTimes, final int showReputationTimes){
    	// The online value "commenttimes" takes precedence, and checkStartTimes is passed as the
    	// default.
    	int targetTimes = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("commenttimes"), checkStartTimes);
    	if(m_ReputationReqTimes < 0){
    		m_ReputationReqTimes = Integer.parseInt(UserApp.getSharePrefParamValue(theAct, "reputation_req_times", "0"));
    	}
    	// Each call counts as one request and is persisted at once, even when no dialog follows.
    	m_ReputationReqTimes += 1;
    	UserApp.setSharePrefParamValue(theAct, "reputation_req_times", TypeUtil.ObjectToString(m_ReputationReqTimes));
    	// With targetTimes 3, the first two calls return false and the third passes this check.
    	if(m_ReputationReqTimes >= targetTimes){
    		if(m_ReputationShowTimes < 0){
        		m_ReputationShowTimes = Integer.parseInt(UserApp.getSharePrefParamValue(theAct, "reputation_times", "0"));
        	}
    		// The stored show count is compared to the cap. It is incremented below only when
    		// done_comment is "1".
    		if(m_ReputationShowTimes < showReputationTimes){
    			
            	if(m_ReputationShowTime < 0){
            		m_ReputationShowTime = Long.parseLong(UserApp.getSharePrefParamValue(theAct, "reputation_time", "0"));
            	}
            	long iTime = new Date().getTime();
            	// 24*60*60*1000 = 86,400,000 ms, which fits in int. With the default stored time
            	// of 0, the first eligible call always passes.
            	if(iTime > m_ReputationShowTime+24*60*60*1000){	//24小时后弹出
            		
            		// The layout is an image followed by a No button and a Yes button, all drawn
            		// from asset images.
            		if(qDialog == null){
            			LinearLayout layout = new LinearLayout(theAct);
            			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            	                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            	        layout.setOrientation(LinearLayout.VERTICAL);
            	        layout.setGravity(Gravity.CENTER_HORIZONTAL);
            			layout.setBackgroundColor(Color.WHITE);
            			layout.setLayoutParams(lp);
            			
            			ImageView txtImage = new ImageView(theAct);
            			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            			params.setMargins(0, 0, 0, 0);
            			txtImage.setBackgroundDrawable(this.getAssetImage(theAct, "reputation_txt_zh.png"));
            			layout.addView(txtImage, params);
            			
            			Button cbNo = new Button(theAct);
            			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            			params.setMargins(0, 0, 0, 0);
            			cbNo.setOnClickListener(new View.OnClickListener() {
            				@Override
            				public void onClick(View v) {
            					qDialog.dismiss();
            				}
            			});
            			cbNo.setBackgroundDrawable(this.getAssetImage(theAct, "reputation_no_zh.png"));
            			layout.addView(cbNo, params);
            			
            			Button cbYes = new Button(theAct);
            			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            			params.setMargins(0, 0, 0, 0);
            			cbYes.setOnClickListener(new View.OnClickListener() {
            				@Override
            				public void onClick(View v) {
            					qDialog.dismiss();
            					// The dialog closes first. afterComment runs only when showComment
            					// reports success.
            					if (BaseActivityHelper.showComment(theAct)) {
									UserGameHelper.afterComment();
								}
            				}
            			});
            			cbYes.setBackgroundDrawable(this.getAssetImage(theAct, "reputation_yes_zh.png"));
            			layout.addView(cbYes, params);
            			
            			AlertDialog.Builder bd = new AlertDialog.Builder(theAct);
            			bd.setIcon(android.R.drawable.ic_dialog_info).setCancelable(false);
            			qDialog = bd.create();
            			qDialog.show();
            			// The layout is set after the first show(), once the dialog has installed
            			// its own content, so the custom layout is the one that stays.
            			qDialog.setContentView(layout);
            		}
            		// On the first build this repeats the show() above. On later calls it reopens
            		// the reused dialog.
            		qDialog.show();
                	
                	// Persisting the time makes the 24-hour gap survive restarts.
                	m_ReputationShowTime = iTime;
                	UserApp.setSharePrefParamValue(theAct, "reputation_time", TypeUtil.ObjectToString(m_ReputationShowTime));
                	String strDoneComment = UserApp.getSharePrefParamValue(theAct, "done_comment", "0");
                	if("1".equals(strDoneComment)){
                		m_ReputationShowTimes += 1;
                		UserApp.setSharePrefParamValue(theAct, "reputation_times", TypeUtil.ObjectToString(m_ReputationShowTimes));
                	}
                	// Resetting the counter means the next display needs another targetTimes
                	// calls.
                	m_ReputationReqTimes = 0;
                	UserApp.setSharePrefParamValue(theAct, "reputation_req_times", TypeUtil.ObjectToString(m_ReputationReqTimes));
                	return true;
            	}
            	
    		}
    	}
    	return false;
    }

    /**
     * 显示插屏广告check
     */
    private int m_ShowInterAdReqTimes = -1;
    public boolean checkShowInterAd(final int checkStartTimes){
        // The online value "interadtimes" wins over checkStartTimes, and the counter is stored
        // under its own key.
        int targetTimes = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("interadtimes"), checkStartTimes);
        if(m_ShowInterAdReqTimes < 0){
            m_ShowInterAdReqTimes = Integer.parseInt(UserApp.getSharePrefParamValue(theAct, "interad_req_times", "0"));
        }
        m_ShowInterAdReqTimes += 1;
        UserApp.setSharePrefParamValue(theAct, "interad_req_times", TypeUtil.ObjectToString(m_ShowInterAdReqTimes));

        // With targetTimes 4, every fourth call shows the ad, resets the count to 0 and returns
        // true.
        if(m_ShowInterAdReqTimes >= targetTimes){
            showInterAd();
            m_ShowInterAdReqTimes = 0;
            UserApp.setSharePrefParamValue(theAct, "interad_req_times", TypeUtil.ObjectToString(m_ShowInterAdReqTimes));
            return true;
        }
        return false;
    }

    public void showInterAd(){
        // Both interstitial calls are made on each display.
        AdsManagerTemplate.getInstance().showInterstitial();
        AdsManagerTemplate.getInstance().showInterstitialOutside();
    }
	
    public static void copy2SystemDCIM(final String copyFile){
    	// The substring keeps the leading slash, e.g. "/sdcard/x/a.png" gives "/a.png", which is
    	// appended to DCIM + "/Camera".
    	String fileNameString = copyFile.substring(copyFile.lastIndexOf("/"), copyFile.length());
        File fromFile = new File(copyFile);
        File toFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()+"/Camera"+fileNameString);
        // rewrite false only skips the explicit delete. Opening a FileOutputStream replaces an
        // existing file's content anyway.
        copyfile(fromFile, toFile, false);
    }
    
    /**
     * save
     * @param fromFile
     * @param toFile
     * @param rewrite
     */
    public static void copyfile(File fromFile, File toFile, Boolean rewrite) {

		// Both messages are read before the checks so every exit path can toast.
		String copyFail = UserApp.curApp().getMainAct().getResources().getString(R.string.save_fail);
		String copySuccess = UserApp.curApp().getMainAct().getResources().getString(R.string.save_success);

        if (!fromFile.exists()) {
        	UserApp.showToastInThread(UserApp.curApp().getMainAct(), copyFail, false);
            return;
        }

        if (!fromFile.isFile()) {
        	UserApp.showToastInThread(UserApp.curApp().getMainAct(), copyFail, false);
            return;
        }
        // For an unreadable source, the toast shows the source's absolute path instead of the
        // failure message.
        if (!fromFile.canRead()) {
        	UserApp.showToastInThread(UserApp.curApp().getMainAct(), fromFile.getAbsolutePath(), false);
            return;
        }
        // Creates missing parent folders such as DCIM/Camera before the output stream is opened.
        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }
        if (toFile.exists() && rewrite) {
            toFile.delete();
        }
        // Read file and write to new location
        FileInputStream  fosfrom = null;
        FileOutputStream fosto = null;
        try {
            fosfrom = new FileInputStream(fromFile);
            fosto = new FileOutputStream(toFile);
            
            byte bt[] = new byte[1024];
            int c;
            // The copy stops when read returns -1 (end of file) or 0.
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
            fosfrom.close();
            fosto.close();
            // The success toast appears only after both streams close without an exception. An
            // exception only prints a stack trace, with no toast.
            UserApp.showToastInThread(UserApp.curApp().getMainAct(), copySuccess, false);
            Log.d("pdargon", "copy file success");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The scan runs after the copy attempt, including when it threw, but not after the early
        // returns. It makes the new file visible to gallery apps.
        MediaScannerConnection.scanFile(UserApp.curApp().getMainAct(), new String[] { toFile.getAbsolutePath() }, null, null);
    }
    
    /**
     * gotoAppStore
     */
    public static void gotoAppStore(String packageName){
    	try {
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		intent.setData(Uri.parse("market://details?id="+packageName));
    		Cocos2dxActivity.getContext().startActivity(intent);
    	} catch (Exception e) {
    		UserApp.showToast(Cocos2dxActivity.getContext().getString(R.string.no_market_hint));
    	}
    }
    
    /**
     * 获取剪切板字符串. 
     * @param ctx
     * @return
     */
	public static String getClipboardMsg(Context ctx) {
		String msg = "";
		try {
			// From Honeycomb on, all clip items are joined via coerceToText without trimming.
			// Older devices use the text clipboard, and their result is trimmed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager clipManager = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipManager.hasPrimaryClip()) {
					ClipData clipData = clipManager.getPrimaryClip();
					int count = clipData.getItemCount();
					UserApp.LogD("GameActHelper", "count = " + count);
					for (int i = 0; i < count; i++) {
						ClipData.Item clipdataItem = clipData.getItemAt(i);
						CharSequence str = clipdataItem.coerceToText(ctx);
						msg += str;
					}
					UserApp.LogD("GameActHelper", "msg = " + msg);
				} else {
					UserApp.LogD("GameActHelper", "getClipboardMsg is Empty");
				}
			} else {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
				msg = clipboard.getText().toString().trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is "" when there is no clip or when any step throws.
		return msg;
	}

	public static String getClipboardMsg() {
		// 在带Looper的子线程中读取剪切板，最多等待约500毫秒
		final StringBuffer buffer = new StringBuffer("");
		new Thread()
		{
			@Override
			public void run() {
				// The worker prepares a Looper before reading the clipboard.
				Looper.prepare();
				String string = getClipboardMsg(UserApp.curApp().getMainAct());
				buffer.append(string);
				// The Looper is quit before loop(), so loop() returns and the thread ends.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
		int i = 0;
		// Polls every 100 ms, up to 5 times, and stops early once text arrives. An empty clipboard
		// therefore always costs about 500 ms and returns "". StringBuffer is synchronized, so the
		// worker's append is seen here.
		do {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			++i;
		} while (buffer.length() == 0 && i < 5);
		Log.d("GameActHelper", "ClipbordStr = " + buffer.toString());
		// If the worker finishes after the loop ends, its text is lost and "" is returned.
		return buffer.toString();
	}
	
	public static void changeScreenOrientation(){
		UserApp app = UserApp.curApp();
		Activity a = (Activity)app.getMainAct();
		// When no orientation has been requested, the current configuration decides the flip.
		// Otherwise the requested landscape or portrait is swapped. Any other requested value is
		// only logged.
		if (a.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED){
			if (a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
	            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	            UserApp.LogD("C---L---2222--P");
			}
	        else if (a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
	        {
	            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	            UserApp.LogD("C---P--2222---L");
	        }
			else{
				UserApp.LogD("getRequestedOrientation()="+a.getRequestedOrientation());
			}
	    }
		else if (a.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            UserApp.LogD("L---2222--P");
		}
        else if (a.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            UserApp.LogD("P--2222---L");
        }
		else{
			UserApp.LogD("getRequestedOrientation()="+a.getRequestedOrientation());
		}
	}
	
	public static void openUrl(String url, boolean isBrowser){
    	try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);  
            Uri content_url = Uri.parse(url);  
            intent.setData(content_url);
            Cocos2dxActivity.getContext().startActivity(intent);
        } catch (Exception e) {
            UserApp.LogD("GameActHelper", "网址打开失败:URL = "+url+"; \n错误原因:\n");
        	e.printStackTrace();
        }
    }
	
	public static void setGlobeIntent(String value){
		DBT_GLOBE_INTENT = value;
	}

	/**
	 * 启动参数：与 AdsManagerTemplate.initAds 同一规则，dbtopen 启动时取其 msg 参数
	 */
	public static void setGlobeIntent(Intent intent){
		// Only intents with the scheme "dbtopen" are used. The "msg" parameter comes from the data
		// string, and if it is absent the previous value is kept.
		if (intent != null && "dbtopen".equals(intent.getScheme())) {
			Object msg = AdsManagerTemplate.getUrlParams(intent.getDataString()).get("msg");
			if (msg != null) {
				setGlobeIntent(TypeUtil.ObjectToString(msg));
			}
		}
	}
	
	public static String getGlobeIntent(){
		return DBT_GLOBE_INTENT;
	}
	/**
	 * Stays null until one of the setters stores a value.
	 */
	private static String DBT_GLOBE_INTENT = null;
	
	/**
	 * Ordinals are Sina 0, Wechat 1, QQ 2 and QQZone 3. getAppPackage compares the caller's int id
	 * against these.
	 */
	private static enum AppID {
		Sina, Wechat, QQ, QQZone
	}
	
	public static boolean isShowFeedback(){
		return ContantReader.getAdsContantValueBool("ShowFeedback", true);
	}
	
	public static boolean isShowShare(){
		return ContantReader.getAdsContantValueBool("ShowShare", true);
	}
	
	public static boolean isAppInstalled(final int id){
		// Ids without a package name pass "" to the install check.
		return UserApp.checkInstallPkg(Cocos2dxActivity.getContext(),
								getAppPackage(id));
	}
	
	public static boolean isShowAdsBuyItems(){
		// Returns true only when the flag is set and at least one of the banner, interstitial or
		// splash ad types is enabled.
		boolean isShow = ContantReader.getAdsContantValueBool("ShowAdsBuyItems", false);
		if(isShow){
			boolean banner = ContantReader.getAdsContantValueBool("ShowBannerAd", false);
			boolean insert = ContantReader.getAdsContantValueBool("ShowInterstitialAd", false);
			boolean splash = ContantReader.getAdsContantValueBool("ShowSplashAd", false);
			if(!banner && !insert && !splash){
				isShow = false;
			}
		}
		return isShow;
	}
	
	public static void openApp(final int id){
		UserApp.curApp().openApp(getAppPackage(id));
	}
	
	public static String getAppPackage(final int id){
		String pkgname = "";
		// Only ids 2 and 1 map to a package. Every other id returns "".
		if (AppID.QQ.ordinal() == id) {
			pkgname = "com.tencent.mobileqq";
		} else if (AppID.Wechat.ordinal() == id) {
			pkgname = "com.tencent.mm";
		}
		return pkgname;
	}
	
	public static boolean isShowRealNameRegistration(){
		return ContantReader.getAdsContantValueBool("ShowRealNameRegistration", true);
	}
	
	public static void shareApp(final String appName){
		DBTShare.getInstance().shareApp(appName, new DBTShare.ShareCallback() {
			@Override
			public void callback(int key) {
				// The share result key is forwarded unchanged to the game.
				UserGameHelper.afterShareApp(key);
			}
		});
	}
	
	public static int getShareMode(){
		return ContantReader.getAdsContantValueInt("ShareMode", 0);
	}
	
	public static int getScreenWidth(){
        Activity a = (Activity) UserApp.curApp().getMainAct();
        // The width and height come from the current display size, so they swap when the
        // orientation changes.
        return a.getWindowManager().getDefaultDisplay().getWidth();
	}
	
	public static int getScreenHeight(){
        Activity a = (Activity) UserApp.curApp().getMainAct();
        return a.getWindowManager().getDefaultDisplay().getHeight();
	}

    public static void onLoadNativeLibraries(final Context ctx) {
        try {
            // Loaded first, before the game library named in the manifest. A failure is printed
            // and the second load is still attempted.
            System.loadLibrary("gnustl_shared");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // The library name comes from the application meta-data "android.app.lib_name". Any
            // failure is printed, not rethrown.
            String libName = ai.metaData.getString("android.app.lib_name");
            System.loadLibrary(libName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void shareAppBySys(final String title, final String text, final String imgurl){
        shareAppBySys(UserApp.curApp().getMainAct(), title, text, imgurl);
        // The game is told 0 right after the share is started, not when a share result comes back.
        UserGameHelper.afterShareApp(0);
    }


    public static void shareImageBySys(final String title, final String text, final String imgurl,
                                       final String imgPath){
        shareImageBySys(UserApp.curApp().getMainAct(), title, text, imgurl, imgPath);
        UserGameHelper.afterShareApp(0);
    }

    public static boolean isShowContactInformation(){
		return ContantReader.getAdsContantValueBool("ShowContactInformation", true);
    }

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	// 用户自定义业务逻辑 end
	// ////////////////////////////////////////////////////////////////////////////////////////////////
}
