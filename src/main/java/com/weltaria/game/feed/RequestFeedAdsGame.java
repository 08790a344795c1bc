/*
 * Requests a batch of feed ads for one game slot, turns each into a FeedAdsGameInfo, and prepares
 * it according to its content type before reporting back. start stores the slot type and delegate,
 * asks the shared ads manager for ads, removes duplicates, sets loadingCount to the remaining
 * count and sends each ad through reqFeedAdsImage. The preparation paths finish by calling
 * loadingOver, which decrements the counter and hands the accumulated list to the delegate once it
 * reaches zero. Manager failures, an empty result or a hidden ad container go straight to the
 * delegate's failure method.
 */
package com.weltaria.game.feed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.FeedAdsInfo;
import com.weltaria.ad.FeedAdsType;
import com.weltaria.common.UserApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RequestFeedAdsGame {

	public final static String TAG = "Feed " + RequestFeedAdsGame.class.getSimpleName();
	private final static String GAME_ADS_IMAGE_CACHE_DIR = "game_ads_cache";
	/**
	 * Ads still being prepared in the current batch; start sets it and loadingOver counts it down,
	 * firing success at zero.
	 */
	private int loadingCount = 0;
	private static int repeatCount = 0;
	private Context ctx;
	private GameAdsBtnType adsBtnType;

	private ReuqestFeedAdsGameDelegate delegate;
	private AdsManagerTemplate feedAdsManager;
	private List<FeedAdsGameInfo> adsList;

	public static interface ReuqestFeedAdsGameDelegate {
		void onRequestFeedAdSuccess(List<FeedAdsGameInfo> adsList);

		void onRequestFeedAdFail(String error, int repeatCount);
	}

	public RequestFeedAdsGame(Context ctx) {
		this.ctx = ctx;
		feedAdsManager = AdsManagerTemplate.getInstance();
		// Wrapped in a synchronized list so the add from the asynchronous data callback and the
		// adds from the direct view paths both go through the list's lock.
		adsList = Collections.synchronizedList(new ArrayList<FeedAdsGameInfo>());
	}

	public void start(final GameAdsBtnType adsBtnType, String position, int num, ReuqestFeedAdsGameDelegate delegate) {

		this.adsBtnType = adsBtnType;
		this.delegate = delegate;

		// 请求图片
		feedAdsManager.requestFeedAds(ctx, position, num, new AdsManagerTemplate.AdsFeedCallback() {
			@Override
			public void onRequestFeedAdSuccess(String adsPosition, List<FeedAdsInfo> adsInfoList) {
				// A null or empty result is reported as a failure with 0 repeats left, and nothing
				// is prepared.
				if (adsInfoList == null || adsInfoList.size() == 0) {
					callBackFailed("回调成功，但广告list为空", 0);
					return;
				}

				// 去重
				adsInfoList = FeedAdsCommonFun.removeDuplicateWithOrder(adsInfoList);

				// Set after deduplication and before the loop, so it matches the number of
				// loadingOver calls the batch should make: 3 ads give 3, and success fires on the
				// third call.
				loadingCount = adsInfoList.size();
				for (int i = 0; i < adsInfoList.size(); i++) {
					FeedAdsInfo feedAds = adsInfoList.get(i);
					HashMap<String, Object> adsMap = feedAds.getContent();

					final FeedAdsGameInfo info =
							FeedAdsCommonFun.feedMap2Obj(adsBtnType, adsMap, feedAds.index, feedAdsManager);

					// Start-scene icons are numbered from 11 and over-scene icons from 15 by
					// position, so the third start icon (i = 2) gets 13; big and video slots get
					// fixed ids, and UNKNOW leaves the id unchanged.
					if (adsBtnType.ordinal() == GameAdsBtnType.START_SCENE_ICON.ordinal()) {
						info.gameAdsId = 11 + i;
					} else if (adsBtnType.ordinal() == GameAdsBtnType.OVER_SCENE_ICON.ordinal()) {
						info.gameAdsId = 15 + i;
					} else if (adsBtnType.ordinal() == GameAdsBtnType.OVER_SCENE_BIG.ordinal()) {
						info.gameAdsId = 99;
					} else if (adsBtnType.ordinal() == GameAdsBtnType.OVER_SCENE_VIDEO.ordinal()) {
						info.gameAdsId = 100;
					}
					// For a view-based ad whose container is not visible, the whole batch fails at
					// once and later ads are skipped, so the counter stays above zero and no
					// success callback follows.
					if (info.type.ordinal() != FeedAdsType.DATA.ordinal() && info.parent_view != null && info.parent_view.getVisibility() != View.VISIBLE) {
						// 广告被设置为隐藏
						callBackFailed("广告控件被外力因素设置为不可见了，返回失败。", 0);
						return;
					}
					reqFeedAdsImage(ctx, info);
				}
			}

			@Override
			public void onRequestFeedAdFail(String error, int repeatCount) {
				callBackFailed(error, repeatCount);
			}

		});
	}

	/**
	 * Dispatches one ad by content type; null input or an UNKNOW slot still counts the ad as done,
	 * so the batch can finish.
	 */
	protected void reqFeedAdsImage(final Context ctx, final FeedAdsGameInfo info) {

		if (info == null || ctx == null || info.type == null) {
			loadingOver(ctx);
			return;
		}
		if (adsBtnType.equals(GameAdsBtnType.UNKNOW)) {
			loadingOver(ctx);
			return;
		}
		if (info.type.equals(FeedAdsType.DATA)) {
			// 下载图片处理
			startAdsData(info);
		} else if (info.type.equals(FeedAdsType.DATA_VIEW)) {
			startAdsDataView(info);
		} else if (info.type.equals(FeedAdsType.DATA_VIEW_ADMOB)) {
			startAdsDataViewAdmob(info);
		}

	}

	/**
	 * Hands a DATA ad to AsynRequestAdsData; the result is added to the list only on success, but
	 * either outcome counts the ad as done.
	 */
	private void startAdsData(final FeedAdsGameInfo info) {
		AsynRequestAdsData asynRequest = new AsynRequestAdsData(ctx, info, new AsynRequestAdsData.AsynRequestAdsDataDelegate() {
			@Override
			public void onResponse(FeedAdsGameInfo resultInfo) {
				UserApp.LogD(TAG, "广告请求成功:" + resultInfo.toString());
				FeedAdsCommonFun.addFeedAdsGameInfo(adsList, resultInfo);
				loadingOver(ctx);
			}

			@Override
			public void onErrorResponse(String error) {
				UserApp.LogD(TAG, "广告请求失败:" + error);
				loadingOver(ctx);
			}
		});
		asynRequest.start();

	}

	/**
	 * Keeps a view ad only if its container already has children; it then builds the text views
	 * and action button and adds the ad to the list, otherwise the ad is dropped but still
	 * counted.
	 */
	private void startAdsDataView(final FeedAdsGameInfo info) {

		if (info.parent_view != null && info.parent_view.getChildCount() > 0) {
			info.ads_root_view = info.parent_view;

			if (info.gameAdsBtnType.equals(GameAdsBtnType.OVER_SCENE_VIDEO)) {

			}

			// 设置Title
			if (!TextUtils.isEmpty(info.title)) {
				TextView titleView = new TextView(ctx);
				titleView.setText(info.title);
				titleView.setId(502);
				titleView.getPaint().setFakeBoldText(true);
				titleView.setSingleLine();

				titleView.setTextColor(Color.parseColor("#FFFFFF"));

				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				titleView.setMaxEms(10);
				titleView.setEllipsize(TextUtils.TruncateAt.END);
				titleView.setMaxLines(1);
				info.title_view = titleView;
			}

			// 设置Descript
			if (!TextUtils.isEmpty(info.sub_title)) {
				TextView subTitleView = new TextView(ctx);
				subTitleView.setText(info.sub_title);
				subTitleView.setId(503);
				subTitleView.setSingleLine();

				subTitleView.setTextColor(Color.parseColor("#FFFFFF"));

				subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				subTitleView.setMaxEms(20);
				subTitleView.setEllipsize(TextUtils.TruncateAt.END);
				subTitleView.setMaxLines(1);
				info.sub_title_view = subTitleView;
			}

			// Title, subtitle and button get the fixed ids 502, 503 and 504.
			Button activeView = new Button(ctx);
			activeView.setId(504);
			// Video slots always show "play"; other slots take their label from the ad through
			// getClickButtonTxt.
			if (info.gameAdsBtnType.equals(GameAdsBtnType.OVER_SCENE_VIDEO)) {
				activeView.setText("play");
			} else {
				String btn_text = info.getClickButtonTxt(ctx);
				activeView.setText(btn_text);
			}
			activeView.setTextSize(10);
			// The button does not take clicks itself, so touches are left to the views around it.
			activeView.setClickable(false);
			activeView.setPadding(0, 0, 0, 0);
			info.active_view = activeView;
			FeedAdsCommonFun.addFeedAdsGameInfo(adsList, info);
			UserApp.LogD(TAG, "广告请求成功:" + info.toString());

		}
		loadingOver(ctx);
	}

	/**
	 * An AdMob view ad is kept only for the OVER_SCENE_BIG slot, with a populated container and a
	 * media view; any other case is dropped but still counted.
	 */
	private void startAdsDataViewAdmob(final FeedAdsGameInfo info) {
		if (adsBtnType.equals(GameAdsBtnType.OVER_SCENE_BIG) && info.parent_view != null
				&& info.parent_view.getChildCount() > 0 && info.media_view != null) {

			FeedAdsCommonFun.addFeedAdsGameInfo(adsList, info);
			UserApp.LogD(TAG, "广告请求成功:" + info.toString());
		}
		loadingOver(ctx);
	}

	/**
	 * With a batch of 2, the first call leaves 1 and the second reaches 0 and delivers the list,
	 * which may be empty if every ad was dropped.
	 */
	private void loadingOver(Context ctx) {
		loadingCount--;
		if (loadingCount == 0) {
			callBackSuccess(adsList);
		}
	}

	// 请求广告成功回调
	private void callBackSuccess(final List<FeedAdsGameInfo> adsList) {
		// With no delegate set, the result is discarded.
		if (delegate != null) {
			delegate.onRequestFeedAdSuccess(adsList);
		}
	}

	// 请求广告失败回调
	private void callBackFailed(String error, int repeatleft) {
		if (delegate != null) {
			delegate.onRequestFeedAdFail(error, repeatleft);
		}
	}

}
