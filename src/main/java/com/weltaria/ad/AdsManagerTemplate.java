/*
 * Base ad manager for a Cocos2d-x game on Android. It records the first ad-init time in shared
 * preferences, passes a "msg" value from a "dbtopen" launch link to GameActHelper, and turns
 * banner and interstitial requests into Handler messages by "what" code: 0 show banner, 1 hide
 * banner, 3 show interstitial, 5 close interstitial. Video calls go to the VideoManagerTemplate
 * singleton, and most other hooks are empty or return defaults for a subclass to override. The
 * concrete manager is found by reflection in getInstance, and interstitials are shown in two
 * steps: one call arms a flag and a later call sends the message.
 */
package com.weltaria.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.weltaria.common.ContantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeUtil;
import com.weltaria.game.GameActHelper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdsManagerTemplate extends AdsManagerTemplateBase {
	public enum ADSTYPE {
		BANNER, INSERT, SPLASH, NATIVE, NATIVE2, VIDEO
	}

	public enum TrackType {
		TRACK_SHOW, TRACK_CLICK, TRACK_CLOSE
	}

	public interface AdsFeedCallback {
		void onRequestFeedAdSuccess(String adsPosition, List<FeedAdsInfo> list);

		void onRequestFeedAdFail(String error, int repeatCount);
	}

	public static boolean isNeedGetFource=true;

	protected String adName = "ad platform";
	/**
	 * Null here until assigned. Only showBanner checks it for null before sending.
	 */
	protected Handler handler = null;
	
	public void initAds(Context ctx){
		//记录第一次启动时间
		if("".equals(UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME, ""))){
			String sTime = TypeUtil.ObjectToString(new java.util.Date().getTime()); 
			UserApp.curApp().setSharePrefParamValue(FIRST_INI_AD_TIME, sTime);
		}
		
		// ctx is cast to Activity, so passing any other Context throws ClassCastException.
		Intent intent = ((Activity)ctx).getIntent();
		if (intent!=null){
			// Only "dbtopen" links are handled; any parse exception is printed and skipped.
			if ("dbtopen".equals(intent.getScheme())){
				String param = "";
				try{
					String url = intent.getDataString();
					Map<String,Object> map = getUrlParams(url);
					if (map.containsKey("msg")){
						param = TypeUtil.ObjectToString(map.get("msg"));
						GameActHelper.setGlobeIntent(param);
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}		
		}
	
		
	}
	
	
	/**
	 * 处理url参数
	 * @param url
	 * @return
	 */
	public static Map<String, Object> getUrlParams(String url) {
		String paramStr = url.substring(url.indexOf("?")+1, url.length());
		UserApp.LogD("scheme param:" + paramStr);

		Map<String, Object> map = new HashMap<String, Object>();
		String[] params = paramStr.split("&");
		for(int i=0; i<params.length; i++) {
			String[] p=params[i].split("=");
			if(p.length==2) {
				map.put(p[0], p[1]);
			}
		}

		if(params.length==0) {
			String[] p=paramStr.split("=");
			if(p.length==2) {
				map.put(p[0], p[1]);
			}
		}

		return map;
	}
	
	public void initPlatform(){};
	
	public void initPlatform(List<Class<?>> actPluginArr){};

	public void initBannerAndInterstitial(Context context) {};
	
	public void initSplash(Context context){};
	
	/**
	 * Resume and pause are forwarded to the video manager, so an override should call super to
	 * keep video in step.
	 */
	public void onResume(){
		onVideoResume();
	};
	
	public void onPause(){
		onVideoPause();
	};
	
	public boolean onBackPressed() {
		return false;
	};

	/**
	 * The concrete manager is looked up by name at runtime. This returns null if that class or its
	 * getInstance is absent, and its callers then throw NullPointerException.
	 */
	public static AdsManagerTemplate getInstance() {
		try {
			Class<?> clazz;
			clazz = Class.forName("com.weltaria.ad.AdsManager");				
			Method method = clazz.getMethod("getInstance");
			// A null target invokes getInstance statically. A failed cast to AdsManagerTemplate is
			// caught here as well.
			return  (AdsManagerTemplate) method.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void stop() {
		UserApp.LogD(adName,"onDestroy");
		
		destoryVideo();
	}
	
	public void showBanner(int type) {
		//如果配置不显示banner
		if(ContantReader.getAdsContantValueBool("ShowBannerAd", false) && !isNoBanner()){
			UserApp.LogD(this.adName,"显示banner");
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.arg1 = type;
				handler.sendMessage(msg);
			}
		}		
	}
	
	/**
	 * isRandomHidden is ignored here.
	 */
	public void showBanner(int type, boolean isRandomHidden) {
		showBanner(type);
	}

	public void hiddenBanner() {
		//如果配置了不显示banner则直接跳过处理
		if(ContantReader.getAdsContantValueBool("ShowBannerAd", false) && !isNoBanner()){
			UserApp.LogD(this.adName,"隐藏banner");
			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);			
		}
	}
	
	/**
	 * Set by showInterstitial and cleared by showInterstitialOutside, so each arming yields at
	 * most one show.
	 */
	boolean isOutside = false;
	public void showInterstitial() {
		//如果配置不显示插屏
		if(ContantReader.getAdsContantValueBool("ShowInterstitialAd", false) && !(isNoInterstitial())){
			UserApp.LogD(this.adName,"准备显示插屏");
			isOutside=true;
		}		
	}
	
	public void showInterstitialOutside() {
		//如果配置不显示插屏
		if(ContantReader.getAdsContantValueBool("ShowInterstitialAd", false) && !(isNoInterstitial()) && isOutside) {
			UserApp.LogD(this.adName,"显示插屏");
			Message msg = handler.obtainMessage();
			msg.what = 3;
			handler.sendMessage(msg);	
			isOutside=false;
		}		
	}
	
	/** Sends the interstitial (what=3) without the arming step; obj carries the show place. */
	public void showInterstitialAtOnce(String showplace) {
		// Unlike the other interstitial calls, this one does not check the ShowInterstitialAd
		// config.
		if(!isNoInterstitial()){
			UserApp.LogD(this.adName,"显示插屏:" + showplace);
			handler.sendMessage(handler.obtainMessage(3, showplace));
		}
	}

	public void closeInterstitial() {
		//如果配置不显示插屏
		if(ContantReader.getAdsContantValueBool("ShowInterstitialAd", false) && !(isNoInterstitial())){
			UserApp.LogD(this.adName,"关闭插屏");
			Message msg = handler.obtainMessage();
			msg.what = 5;	
			handler.sendMessage(msg);
		}		
	}
	
	public void exitInterstitial(){
		
	}
	
	/**
	 * MMU平台需要 处理登录结果
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @param ctx
	 * @return
	 */
	public boolean MMUSDKAccountServiceHandleResult(int requestCode, int resultCode, Intent data, Activity ctx){
		return false;
	};


	/**
	 * 视频初始化
	 * @param ctx
	 */
	protected void initVideo(Context ctx){
		//视频开始初始化
		VideoManagerTemplate.getInstance().initVideo(ctx);
		
	}

	public boolean isVideoReady(Context ctx) {
		return VideoManagerTemplate.getInstance().isVideoReady(ctx);
	}

	public void showVideo(Context ctx, int videoFlag) {
		VideoManagerTemplate.getInstance().showVideo(ctx, videoFlag);
	}

	public void reloadVideo() {
		initVideo(Cocos2dxActivity.getContext());
	}

	/**
	 * forceAd and showPlace are not used. When no video is ready, this returns false and shows
	 * nothing. Otherwise it shows with the video manager's current videoFlag.
	 */
	public boolean playVideo(boolean forceAd, String showPlace) {
		Context ctx = Cocos2dxActivity.getContext();
		if (!isVideoReady(ctx)) {
			return false;
		}
		showVideo(ctx, VideoManagerTemplate.getInstance().videoFlag);
		return true;
	}

	public void trackVideo(int type) {
	}

	public void willInitSplash(Activity act) {
	}

	public void onDestroySplash(Activity act) {
	}

	public void StarActResume() {
	}

	public void StarActPause() {
	}

	public void requestFeedAds(Context ctx, String position, int num, AdsFeedCallback callback) {
		// With no feed ads here, the callback is told at once that the request failed, with a
		// repeat count of 0.
		callback.onRequestFeedAdFail("no feed ads", 0);
	}

	public void trackFeedAds(TrackType type, int index, View view) {
	}

	public void onVideoResume(){
		VideoManagerTemplate.getInstance().onResume();
	}
	
	public void onVideoPause() {
		VideoManagerTemplate.getInstance().onPause();
	}
	public void destoryVideo(){
		VideoManagerTemplate.getInstance().onDestory();
	}
	
	public void onConfigurationChanged(Configuration newConfig){

	}

	/** The result of a screen that an ad opened on the game screen. */
	public void onActivityResult(int requestCode, int resultCode, Intent data){

	}

	/**更多中心标签页
	 */
	public boolean isShowMoreTab(){
		// With ShowMoreTabDelay at 0 or below, the tab always shows.
		boolean isShow = true;
		
		//判定是否在指定天数内
		int days = ContantReader.getAdsContantValueInt("ShowMoreTabDelay", 0);
		if(days>0){
			//判定时间
			long now = new java.util.Date().getTime();
			String days_Str = UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME, "");
			if(("").equals(days_Str)){
				// With no stored first time, the current time is saved so the delay starts
				// counting from this call.
				days_Str = Long.toString(now);
				UserApp.curApp().setSharePrefParamValue(FIRST_INI_AD_TIME, days_Str);
			}
			long firstTime = TypeUtil.ObjectToLongDef(days_Str, now);
			
			// Integer division gives whole days. With days=3 and a first time 2.5 days ago,
			// inter_day is 2, which is below 3, so the tab stays hidden.
			long inter_day = (now-firstTime)/(1000*3600*24);

			//如果在此时间内则不显示
			if(inter_day<days)
				isShow = false;
		}

		return isShow;
	}
}
