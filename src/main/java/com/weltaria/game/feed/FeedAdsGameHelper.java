/*
 * Static entry points, kept by @Keep, that forward calls to the FeedAdsGameUtils singleton. Each
 * call passes Cocos2dxActivity's current context, so it needs that activity to be running. Scene
 * numbers follow FeedAdsGameUtils: 0 start, 1 over, 2 big, 3 video.
 */
package com.weltaria.game.feed;

import android.support.annotation.Keep;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxActivity;

@Keep
public class FeedAdsGameHelper {
	
	public static void initFeedAdsStatic(int startSence,int overSence){
		FeedAdsGameUtils.getInstance().initFeedAds(Cocos2dxActivity.getContext(),startSence,overSence);
	}
	
	/**
	 * Returns 0 when nothing should be shown. A nonzero result must come before addAdsViewStatic
	 * for the same slot.
	 */
	public static int canLoadAdsDataStatic(int scene,int ids){
		return FeedAdsGameUtils.getInstance().canLoadAdsData(Cocos2dxActivity.getContext(),scene, ids);
	}
	
	public static void initGameOverBigAdsStatic(){
		FeedAdsGameUtils.getInstance().initGameOverBigAds(Cocos2dxActivity.getContext());
	}
	
	public static void removeAdsStatic(int scene,int ids,ViewGroup ads_root_view){
		FeedAdsGameUtils.getInstance().removeAds(scene, ids, ads_root_view);
	}
	
	public static void addAdsViewStatic(int scene,int ids,ViewGroup parent,FeedAdsGameRectUtils rect,FeedAdsGameColorUtil color){
		FeedAdsGameUtils.getInstance().addAdsView(Cocos2dxActivity.getContext(), scene, ids, parent, rect, color);
	}
}
