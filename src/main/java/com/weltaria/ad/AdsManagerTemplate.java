package com.weltaria.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeUtil;
import com.weltaria.game.GameActHelper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdsManagerTemplate {
	//无广告需求处理
	static final String NO_BANNER_AD_PARAM = "NO_BANNER_DAY";
	static final String NO_INTER_AD_PARAM = "NO_INTERAD_DAY";
	static final String NO_SPLASH_AD_PARAM = "NO_SPLASH_DAY";
	static final String NO_BANNER_AD = "NO_BANNER";
	static final String NO_SPLASH_AD = "NO_SPLASH";
	static final String NO_INTER_AD = "NO_INTERAD";
	static final String FIRST_BANNER = "FIRST_BANNER";
	static final String FIRST_INTERAD = "FIRST_INTERAD";
	static final String BUILD_TIME = "BUILD_TIME";
	static final String FIRST_INI_AD_TIME = "FIRST_INI_AD_TIME";
	//默认天数
	static final int NO_BANNER_AD_DAY_DEF = 1;
	static final int NO_INTER_AD_DAY_DEF = 1;
	static final int NO_SPLASH_AD_DAY_DEF = 1;
	static final int FIRST_AD_DAY_DEF = 3;

	public static boolean isNeedGetFource=true;

	protected String adName = "ad platform";
	protected Handler handler = null;
	
	public void initAds(Context ctx){
		//记录第一次启动时间
		if("".equals(UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME, ""))){
			String sTime = TypeUtil.ObjectToString(new java.util.Date().getTime()); 
			UserApp.curApp().setSharePrefParamValue(FIRST_INI_AD_TIME, sTime);
		}
		
		// This cast requires ctx to be an Activity. Another Context type throws
		// ClassCastException.
		Intent intent = ((Activity)ctx).getIntent();
		if (intent!=null){
			// Only launches through the "dbtopen" scheme are inspected. Their "msg" query value is
			// handed to GameActHelper, and parse failures are only logged.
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
		// Everything after the first '?' is treated as the query. With no '?', indexOf returns -1
		// and the whole url is used.
		String paramStr = url.substring(url.indexOf("?")+1, url.length());
		UserApp.LogD("scheme param:" + paramStr);

		Map<String, Object> map = new HashMap<String, Object>();
		String[] params = paramStr.split("&");
		for(int i=0; i<params.length; i++) {
			String[] p=params[i].split("=");
			// Only pairs with exactly one '=' are kept, so "a", "a=" and "a=b=c" are dropped.
			// Later duplicates overwrite earlier ones. Values are not URL-decoded.
			if(p.length==2) {
				map.put(p[0], p[1]);
			}
		}

		// split always returns at least one element, so this branch is never entered.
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
	 * getInstance is absent, and the static helpers below then throw NullPointerException.
	 */
	public static AdsManagerTemplate getInstance() {
		try {
			Class<?> clazz;
			clazz = Class.forName("com.weltaria.ad.AdsManager");				
			Method method = clazz.getMethod("getInstance");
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
		if(AdsContantReader.getAdsContantValueBool("ShowBannerAd", false) && !isNoBanner()){
			UserApp.LogD(this.adName,"显示banner");
			// handler is null until a subclass sets it. In that case a show request is dropped
			// silently.
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.arg1 = type;
				handler.sendMessage(msg);
			}
		}		
	}
	
	public void hiddenBanner() {
		//如果配置了不显示banner则直接跳过处理
		if(AdsContantReader.getAdsContantValueBool("ShowBannerAd", false) && !isNoBanner()){
			UserApp.LogD(this.adName,"隐藏banner");
			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);			
		}
	}
	
	boolean isOutside = false;
	public void showInterstitial() {
		//如果配置不显示插屏
		if(AdsContantReader.getAdsContantValueBool("ShowInterstitialAd", false) && !(isNoInterstitial())){
			UserApp.LogD(this.adName,"准备显示插屏");
			// This only arms the flag. The interstitial is actually sent (what=3) by
			// showInterstitialOutside, which clears the flag again, so each showInterstitial
			// allows at most one display.
			isOutside=true;
		}		
	}
	
	public void showInterstitialOutside() {
		//如果配置不显示插屏
		if(AdsContantReader.getAdsContantValueBool("ShowInterstitialAd", false) && !(isNoInterstitial()) && isOutside) {
			UserApp.LogD(this.adName,"显示插屏");
			Message msg = handler.obtainMessage();
			msg.what = 3;
			handler.sendMessage(msg);	
			isOutside=false;
		}		
	}
	
	public void closeInterstitial() {
		//如果配置不显示插屏
		if(AdsContantReader.getAdsContantValueBool("ShowInterstitialAd", false) && !(isNoInterstitial())){
			UserApp.LogD(this.adName,"关闭插屏");
			Message msg = handler.obtainMessage();
			msg.what = 5;	
			handler.sendMessage(msg);
		}		
	}
	
	public void exitInterstitial(){
		
	}
	
	public RelativeLayout.LayoutParams getBannerLayoutParams(int type) {
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		switch(type) {
		// Type 2 places the banner at the top. Type 1 and any unknown value place it at the
		// bottom.
		case 1:
		default:
			adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			break;
		case 2:
			adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			break;
		}
		adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		return adParams;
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

	/**
	 * 暴露给外部调用静态函数
	 */
	public static void showBannerStatic(int type){
		UserApp.LogD("显示bannser");
		getInstance().showBanner(type);
	}
	
	public static void hideBannerStatic(){
		UserApp.LogD("隐藏bannser");
		getInstance().hiddenBanner();
	}
	
	/**
	 * The order matters because showInterstitialOutside does nothing unless showInterstitial has
	 * just set isOutside.
	 */
	public static void showInterstitialStatic(){
		UserApp.LogD("显示插屏");
		getInstance().showInterstitial();
		getInstance().showInterstitialOutside();
	}
	
	public static void closeInterstitialStatic(){
		UserApp.LogD("关闭插屏");
		getInstance().closeInterstitial();
	}
	

	//	判断视频是否允许播放
	public static boolean isShowVideoStatic() {
		return VideoManagerTemplate.getInstance().isAllowShowVideo();
	}
	
	public static boolean isVideoReadyStatic(){
		UserApp.LogD("视频是否可见");
		return VideoManagerTemplate.getInstance().isVideoReady(Cocos2dxActivity.getContext());
	}
	
	public static void showVideoStatic(int gift){
		UserApp.LogD("显示视频");
		VideoManagerTemplate.getInstance().showVideo(Cocos2dxActivity.getContext(), gift);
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
	
	/**开屏不播的id*/
	public boolean isNoSplash(){		
		boolean isNo=false;
		//判定版本 
		if(UserApp.getAppVerType().indexOf(NO_SPLASH_AD)>-1){
			//再判定时间			
			long now = new java.util.Date().getTime();
			// The first-launch time is written by initAds or isShowMoreTab. When it is absent or
			// unparsable, "now" is used, which treats this as day 0.
			long firstTime = TypeUtil.ObjectToLongDef(UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME, ""), now);
			int no_day = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(NO_SPLASH_AD_PARAM), NO_SPLASH_AD_DAY_DEF);
			// This counts whole days elapsed since the first launch, truncated toward zero. For
			// example, 30 hours gives 1, so with the default no_day of 1 the splash is blocked
			// only during the first 24 hours. A missing first time defaults to now and yields 0.
			long inter_day = (now-firstTime)/(1000*3600*24);
			if(inter_day<no_day)
				isNo = true;
		}
		
		
		
		return isNo;
	}
	
	/**插屏不播的id*/
	public boolean isNoInterstitial(){
		boolean isNo=false;
		//不播放版本
		if(UserApp.getAppVerType().indexOf(NO_INTER_AD)>-1){
			//再判定时间			
			long now = new java.util.Date().getTime();
			long firstTime = TypeUtil.ObjectToLongDef(UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME, ""), now);
			int no_day = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(NO_INTER_AD_PARAM), NO_INTER_AD_DAY_DEF);
			long inter_day = (now-firstTime)/(1000*3600*24);
			if(inter_day<no_day)
				isNo = true;
		}
		//第一天插屏不播
		if(UserApp.getAppVerType().indexOf(FIRST_INTERAD)>-1){
			//再判定时间			
			long now = new java.util.Date().getTime();
			long firstTime = TypeUtil.ObjectToLongDef(UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME, ""), now);
			long build_time = TypeUtil.ObjectToLongDef(UserApp.curApp().getAndroidValue(BUILD_TIME), 0);
			long nowDay = (now-build_time)/(1000*3600*24);
			long firstDay=(firstTime-build_time)/(1000*3600*24);
			// Day counts come from the raw BUILD_TIME value with no unit scaling, unlike the
			// banner check that multiplies it by 1000. Interstitials are suppressed only when both
			// the current day and the first-launch day fall strictly between 0 and
			// FIRST_AD_DAY_DEF (3). With a missing BUILD_TIME the base is 0, both day counts are
			// large, and nothing is suppressed.
			if(!(nowDay>=FIRST_AD_DAY_DEF || nowDay<=0 || firstDay>=FIRST_AD_DAY_DEF || firstDay<=0))
				isNo = true;
				
		}
		
		return isNo;
	}
	
	/**横幅广告不播的id*/
	public boolean isNoBanner(){
		boolean isNo=false;
		//判定版本 
		if(UserApp.getAppVerType().indexOf(NO_BANNER_AD)>-1){
			//再判定时间			
			long now = new java.util.Date().getTime();
			long firstTime = TypeUtil.ObjectToLongDef(UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME, ""), now);
			int no_day = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(NO_BANNER_AD_PARAM), NO_BANNER_AD_DAY_DEF);
			long inter_day = (now-firstTime)/(1000*3600*24);
			if(inter_day<no_day)
				isNo = true;
		}		
		
		//第一天横幅不播
		if(UserApp.getAppVerType().indexOf(FIRST_BANNER)>-1){
			//再判定时间			
			long now = new java.util.Date().getTime();
			long firstTime = TypeUtil.ObjectToLongDef(UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME, ""), now);
			// BUILD_TIME is read as seconds and scaled to milliseconds so it matches
			// Date.getTime().
			long build_time = TypeUtil.ObjectToLongDef(UserApp.curApp().getAndroidValue(BUILD_TIME), 0)*1000;//单位:毫秒
			long nowDay = (now-build_time)/(1000*3600*24);
			long firstDay=(firstTime-build_time)/(1000*3600*24);					

			// Banners are suppressed only while the current day is in [0, 3) since build and the
			// first launch happened in that same window at or after the build time. For example, a
			// build 1 day ago and a first launch 12 hours after it gives nowDay 1 and firstDay 0,
			// so the banner is hidden.
			if(!(nowDay>=FIRST_AD_DAY_DEF || nowDay<0 || firstTime<build_time || firstDay>=FIRST_AD_DAY_DEF || firstDay<0))
				isNo = true;
		}
		
		return isNo;
	}

	public void onConfigurationChanged(Configuration newConfig){

	}

	/**更多中心标签页
	 */
	public boolean isShowMoreTab(){
		boolean isShow = true;
		
		//判定是否在指定天数内
		int days = AdsContantReader.getAdsContantValueInt("ShowMoreTabDelay", 0);
		// A delay of 0 or less always shows the tab. Otherwise the tab is hidden until that many
		// whole days have passed since the first launch, and the first-launch time is recorded
		// here if it is still absent.
		if(days>0){
			//判定时间
			long now = new java.util.Date().getTime();
			String days_Str = UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME, "");
			if(("").equals(days_Str)){
				days_Str = Long.toString(now);
				UserApp.curApp().setSharePrefParamValue(FIRST_INI_AD_TIME, days_Str);
			}
			long firstTime = TypeUtil.ObjectToLongDef(days_Str, now);
			
			long inter_day = (now-firstTime)/(1000*3600*24);

			//如果在此时间内则不显示
			if(inter_day<days)
				isShow = false;
		}

		return isShow;
	}
}
