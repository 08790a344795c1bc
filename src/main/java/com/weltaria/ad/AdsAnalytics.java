/*
 * Turns an ad stage (all, select, no network, no permission, show) for a banner or interstitial
 * into analytics events sent through BaseActivityHelper.onEvent. Each public entry drops an empty
 * ids string. AllEventAdsAnslytice then splits ids into an optional mode suffix and one or more
 * game ids, and calls EventAdsAnslytice once per id. That call sends the base event and, on an
 * install-version run, a second versioned event.
 */
package com.weltaria.ad;

import android.content.Context;
import android.text.TextUtils;

import com.weltaria.ad.AdsManagerTemplate.ADSTYPE;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdsAnalytics {

	private final static String BANNER_EVENT_ID = "Bannerads";
	private final static String BANNER_VERSION_EVENT_ID = "Bannerads_version";
	private final static String INSERT_EVENT_ID = "Insertads";
	private final static String INSERT_VERSION_EVENT_ID = "Insertads_version";
	
	private final static String EVENT_TYPE_ALL = "_all";
	private final static String EVENT_TYPE_SELECT = "_select";
	private final static String EVENT_TYPE_NONET = "_nonet";
	private final static String EVENT_TYPE_NONET_PERMISSION = "_nonet_permission";
	private final static String EVENT_TYPE_SHOW = "_show";
	
	private final static String TAG = "DBTStatisticsAgent AdsAnalytics";

	// 广告统计
	public static void EventAdsAnalyticsAll(Context context,
											ADSTYPE adsType, String ids) {
		// Each public method differs only in the stage suffix it passes. An empty or null ids is
		// logged and nothing is sent.
		if (TextUtils.isEmpty(ids)) {
			UserApp.LogD(TAG, "传入的游戏标识符为空");
			return;
		}
		AllEventAdsAnslytice(context, adsType, EVENT_TYPE_ALL, ids);
	}
	// 广告统计-选择
	public static void EventAdsAnalyticsSelect(Context context,
											   ADSTYPE adsType, String ids) {
		if (TextUtils.isEmpty(ids)) {
			UserApp.LogD(TAG, "传入的游戏标识符为空");
			return;
		}
		
		AllEventAdsAnslytice(context, adsType, EVENT_TYPE_SELECT, ids);
	}
	// 广告统计-无网络
	public static void EventAdsAnalyticsNoNet(Context context,
											  ADSTYPE adsType, String ids) {
		if (TextUtils.isEmpty(ids)) {
			UserApp.LogD(TAG, "传入的游戏标识符为空");
			return;
		}
		AllEventAdsAnslytice(context, adsType, EVENT_TYPE_NONET, ids);
	}
	// 广告统计-无网络权限
	public static void EventAdsAnalyticsNoNetPermission(Context context,
											  ADSTYPE adsType, String ids) {
		if (TextUtils.isEmpty(ids)) {
			UserApp.LogD(TAG, "传入的游戏标识符为空");
			return;
		}
		AllEventAdsAnslytice(context, adsType, EVENT_TYPE_NONET_PERMISSION, ids);
	}
	// 广告统计-显示
	public static void EventAdsAnalyticsShow(Context context,
											 ADSTYPE adsType, String ids) {
		if (TextUtils.isEmpty(ids)) {
			UserApp.LogD(TAG, "传入的游戏标识符为空");
			return;
		}
		
		AllEventAdsAnslytice(context, adsType, EVENT_TYPE_SHOW, ids);
	}
	
	// 统计调用
	private static void AllEventAdsAnslytice(Context context,
												  ADSTYPE adsType, String eventType, String ids) {
		UserApp.LogD(TAG, String.format("%s触发%s广告的%s统计", ids, adsType.toString(), eventType));
		// Example: ids "a,b_olvn3" with the show stage on a banner gives suffix "_olvn3" and ids
		// "a,b". Only the piece after the first "_olvn" is kept, and "a_olvn" alone leaves no
		// suffix.
		String modeSuffix = "";
		String[] strMode = ids.split("_olvn");
		if (strMode.length > 1) {
			modeSuffix = "_olvn" + strMode[1];
			ids = strMode[0];
		}

		String[] tmpIds = ids.split(",");
		String defGame = tmpIds[0];
		String evenName = getEventId(adsType);
		String versionEvenName = getVersionEventId(adsType);
		int glen = tmpIds.length;
		for (int i = 0; i < glen; i++) {
			// Continuing the example, id a is sent as Bannerads with label a_show_olvn3, and id b
			// as Bannerads_a with label b_show_olvn3. The first id is appended to both names on
			// each pass after the first.
			if (i > 0) {
				evenName += "_" + defGame;
				versionEvenName += "_" + defGame;
			}
			String game = tmpIds[i];
			String labelId = game + eventType + modeSuffix;
			EventAdsAnslytice(context, evenName, versionEvenName, labelId);
		}
	}
	
	// 广告统计详情处理
	private static void EventAdsAnslytice(Context context,
			String evenName, String versionEvenName, String labelId) {
		if (TextUtils.isEmpty(labelId)) {
			UserApp.LogD(TAG, "labelID为空");
			return;
		}

		BaseActivityHelper.onEvent(context, evenName, labelId);
		UserApp.LogD(TAG, String.format("广告统计(%s, %s)", evenName, labelId));
		
		// The versioned event depends on the Cocos2dx context, not on the context passed in.
		if (BaseActivityHelper.isInstallVersion(Cocos2dxActivity.getContext())) {
			BaseActivityHelper.onEvent(context, versionEvenName, labelId);
			UserApp.LogD(TAG, String.format("广告统计-首次运行(%s, %s)", versionEvenName, labelId));
		}
	}
	
	/**
	 * Types other than BANNER and INSERT give an empty event name, and the event is still sent
	 * with it.
	 */
	private static String getEventId(ADSTYPE adsType) {
		if (adsType.ordinal() == ADSTYPE.BANNER.ordinal()) {
			return BANNER_EVENT_ID;
		} else if (adsType.ordinal() == ADSTYPE.INSERT.ordinal()) {
			return INSERT_EVENT_ID;
		}
		return "";
	}
	
	private static String getVersionEventId(ADSTYPE adsType) {
		if (adsType.ordinal() == ADSTYPE.BANNER.ordinal()) {
			return BANNER_VERSION_EVENT_ID;
		} else if (adsType.ordinal() == ADSTYPE.INSERT.ordinal()) {
			return INSERT_VERSION_EVENT_ID;
		}
		return "";
	}
}
