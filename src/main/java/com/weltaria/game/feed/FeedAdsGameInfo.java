/*
 * Holds one feed ad: its slot id, ad type and company, data fields for data-only ads, and the
 * views built for it. The track methods change the status and report show, click or close through
 * manager using index. FeedAdsGame reads the status to decide which ads are still free to show
 * (UNKNOW) and which can be closed (SHOW or CLICK).
 */
package com.weltaria.game.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.FeedAdsType;
import com.weltaria.common.UserApp;
import com.weltaria.game.R;

public class FeedAdsGameInfo {

	/**
	 * Compared by ordinal elsewhere; UNKNOW means the ad has not been shown yet.
	 */
	public enum GameAdsStatus {
		UNKNOW(), SHOW(), CLICK(), CLOSE();
	}

	/**
	 * Passed as the ad's position to manager.trackFeedAds.
	 */
	public int index = 0;
	public AdsManagerTemplate manager = null;

	public int gameAdsId = 0;
	public GameAdsBtnType gameAdsBtnType = GameAdsBtnType.UNKNOW;
	public FeedAdsType type = FeedAdsType.DATA;
	public String company = "unknow";
	public GameAdsStatus status = GameAdsStatus.UNKNOW;
	public String flag = null;
	public String click_button_txt = null;
	/**
	 * Returned to the game by canLoadAds; 0 means the ad is not offered.
	 */
	public int showType = 0;
	
	/*************** 数据拉取 *****************/
	public boolean hasPicture = false;
	public String img_url = "";
	public String icon_url = "";
	public String title = "";
	public String sub_title = "";
	public String action_button_txt = "";
	/***************************************/

	/**************** 控件 ******************/
	public ViewGroup parent_view = null;
	public ViewGroup media_view = null;
	public Button active_view = null;
	public ImageView img_view = null;
	public View icon_view = null;
	public TextView title_view = null;
	public TextView sub_title_view = null;
	@Deprecated
	public TextView text_view = null;

	public ViewGroup ads_root_view = null;
	public ViewGroup picture_viewGroup = null;
	/******************************************/

	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append(String.format("%d号广告位, 下标(index):%d, status:%s, 公司:%s", gameAdsId, index, status.toString(),company));
		if (type.equals(FeedAdsType.DATA)) {
			if (!TextUtils.isEmpty(title)) {
				s.append(",title:" + title);
			}
			if (!TextUtils.isEmpty(sub_title)) {
				s.append(",sub_title:" + sub_title);
			}
		} else {
			if (title_view != null) {
				s.append(",title:" + title_view.getText().toString());
			}
			if (sub_title_view != null) {
				s.append(",sub_title:" + sub_title_view.getText().toString());
			}
		}
		return s.toString();
	}

	/**
	 * An overload, not Object.equals, so collections never call it. It matches only DATA ads with
	 * a known button type: big ads compare img_url, other ads compare icon_url. Every other case
	 * is false, even for the same object.
	 */
	public boolean equals(FeedAdsGameInfo info) {
		if (info == null)
			return false;
		boolean flag = false;
		if (type.equals(FeedAdsType.DATA) && !gameAdsBtnType.equals(GameAdsBtnType.UNKNOW)) {
			if(gameAdsBtnType.equals(GameAdsBtnType.OVER_SCENE_BIG)) {
				flag = img_url.equals(info.img_url);
			} else {
				flag = icon_url.equals(info.icon_url);
			}
		}
		return flag;
	}

	/**
	 * With no manager nothing is reported and the status stays as it was, so the ad still counts
	 * as unshown.
	 */
	public void trackShow(View view) {
		if (manager == null)
			return;

		status = GameAdsStatus.SHOW;
		manager.trackFeedAds(AdsManagerTemplate.TrackType.TRACK_SHOW, index, view);
		UserApp.LogD(FeedAdsGameUtils.TAG, "上报展示:" + toString());
	}

	public void trackClick(View view) {
		if (manager == null)
			return;

		status = GameAdsStatus.CLICK;
		manager.trackFeedAds(AdsManagerTemplate.TrackType.TRACK_CLICK, index, view);
		UserApp.LogD(FeedAdsGameUtils.TAG, "上报点击:" + toString());
	}

	public void trackClose(View view) {
		if (manager == null)
			return;

		status = GameAdsStatus.CLOSE;
		manager.trackFeedAds(AdsManagerTemplate.TrackType.TRACK_CLOSE, index, view);
		UserApp.LogD(FeedAdsGameUtils.TAG, "上报关闭:" + toString());
	}

	public boolean isBigGameAds() {
		return gameAdsBtnType.ordinal() == GameAdsBtnType.OVER_SCENE_BIG
				.ordinal();
	}
	
	/**
	 * First tries a case-sensitive substring match, then whole-string equality after lowering or
	 * upper-casing company. Example: company "Huawei" with "huawei" fails the substring test but
	 * matches the lower-case check.
	 */
	public boolean isCompanyAds(String company_name){
		if(company.contains(company_name)){
			return true;
		}
		
		if(company.toLowerCase().equals(company_name)){
			return true;
		}else if(company.toUpperCase().equals(company_name)){
			return true;
		}
		
		return false;
	}

	/**
	 * Falls back to the app string resource when click_button_txt is null or empty.
	 */
	public String getClickButtonTxt(Context ctx) {
		String txt = click_button_txt;
		if (TextUtils.isEmpty(txt)) {
			txt = ctx.getResources().getString(R.string.ads_action_txt);
		}
		return txt;
	}

}
