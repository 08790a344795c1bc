/*
 * Supplies the ad manager instances and the adapter classes, grouped by ad format, for callers
 * elsewhere in the SDK. Both methods build fresh maps on each call and swallow exceptions, so
 * callers get whatever was registered before a failure.
 */
package com.weltaria.ad;

import com.jh.adapters.AliBannerAdapter;
import com.jh.adapters.AliInterstitialAdapter;
import com.jh.adapters.AliSplashAdapter;
import com.jh.adapters.AliVideoAdapter;
import com.jh.adapters.DBTApiApp;
import com.jh.adapters.DBTApiBannerAdapter;
import com.jh.adapters.DBTApiInterstitialAdapter;
import com.jh.adapters.DBTApiNativeAdapter;
import com.jh.adapters.DBTApiSplashAdapter;
import com.jh.adapters.DBTApiVideoAdapter;
import com.jh.adapters.DBTApiVideoIntersAdapter;
import com.jh.manager.DAUAdsManagerBase;
import com.jh.manager.DAUAdsManagerDBT;
import com.jh.utils.DAULogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdsClassLoader {


	public static HashMap<String, DAUAdsManagerBase> getManagerClass() {
		HashMap<String, DAUAdsManagerBase> mManagerMap = new HashMap<>();
		try {
			// The constructor runs first and its object is discarded. The map holds whatever
			// getInstance returns, under the key "DAUAdsManagerDBT". On an exception the map is
			// returned empty.
			new DAUAdsManagerDBT();
			mManagerMap.put("DAUAdsManagerDBT", DAUAdsManagerDBT.getInstance());
		} catch (Exception e) {
		}
		DAULogger.LogDByDebug("DAUAdsManagerLoader  mManagerMap : " + mManagerMap);
		return mManagerMap;
	}

	public static HashMap<String, List<Class<?>>> getAdapterClass() {
		HashMap<String, List<Class<?>>> mAdapterMap = new HashMap<>();
		List<Class<?>> appList = new ArrayList<>();
    	List<Class<?>> bannerList = new ArrayList<>();
    	List<Class<?>> interList = new ArrayList<>();
    	List<Class<?>> splashList = new ArrayList<>();
    	List<Class<?>> videoList = new ArrayList<>();
		List<Class<?>> nativeList = new ArrayList<>();
		try {
			// Within each list Ali adapters come before DBTApi ones. Inters gets two DBTApi
			// entries, a plain and a video interstitial.
			bannerList.add(AliBannerAdapter.class);
			interList.add(AliInterstitialAdapter.class);
			splashList.add(AliSplashAdapter.class);
			videoList.add(AliVideoAdapter.class);

			appList.add(DBTApiApp.class);
			bannerList.add(DBTApiBannerAdapter.class);
			interList.add(DBTApiInterstitialAdapter.class);
			interList.add(DBTApiVideoIntersAdapter.class);
			splashList.add(DBTApiSplashAdapter.class);
			videoList.add(DBTApiVideoAdapter.class);
			nativeList.add(DBTApiNativeAdapter.class);
		} catch (Exception e) {
		}
		// All six keys are put even if filling stopped early, so a lookup by format always finds a
		// list, possibly empty.
		mAdapterMap.put("app", appList);
    	mAdapterMap.put("banner", bannerList);
    	mAdapterMap.put("inters", interList);
    	mAdapterMap.put("splash", splashList);
    	mAdapterMap.put("video", videoList);
		mAdapterMap.put("native", nativeList);
		DAULogger.LogDByDebug("DAUAdsManagerLoader  mAdapterMap : " + mAdapterMap);
    	return mAdapterMap;
	}
}
