/*
 * Keeps a pool of feed ads for one location id and serves them to the game by slot id. It fetches
 * batches through RequestFeedAdsGame and appends the results to a synchronized list. canLoadAds
 * picks the first unshown ad for a slot and stores it in info, so it must run before showAds,
 * which renders that stored ad with a controller chosen by ad type. When the number of unshown ads
 * falls to a threshold, checkList starts another request, reusing the ctx, type and count saved by
 * the last request; requestFinish allows only one request at a time.
 */
package com.weltaria.game.feed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.FeedAdsType;
import com.weltaria.common.UserApp;
import com.weltaria.game.feed.show.AdmobController;
import com.weltaria.game.feed.show.AdtimingController;
import com.weltaria.game.feed.show.BaseController;
import com.weltaria.game.feed.show.DataController;
import com.weltaria.game.feed.show.DataViewController;
import com.weltaria.game.feed.show.HWController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("NewApi")
public class FeedAdsGame {
	public static final String TAG = "Feed "+FeedAdsGame.class.getSimpleName();
	private FeedAdsGameInfo info;
	private Context ctx;
	private GameAdsBtnType type;
	private String locationId;
	private List<FeedAdsGameInfo> feedAdsList = Collections.synchronizedList(new ArrayList<FeedAdsGameInfo>());
	private int count = 0;
	/**
	 * True while no request is in flight; every early return and both callbacks set it back, so a
	 * skipped or failed request never blocks later ones.
	 */
	private boolean requestFinish = true;

	public FeedAdsGame(String locationId ){
		this.locationId = locationId;
		requestFinish = true;
	}
	
	public void gameRequestAds(final Context ctx,final GameAdsBtnType type ,final int count){
		if(requestFinish){
			requestFinish = false;
			requestAds(ctx,type,count);
		}
	}
	private void requestAds(final Context ctx,final GameAdsBtnType type ,final int count ){
		// Saved before validation, so checkList can retry with the same values even when this
		// request is skipped.
		this.ctx = ctx;
		this.type = type;
		this.count = count;
		// ctx must be an Activity; any other Context fails the cast with ClassCastException.
		if(ctx == null || ((Activity)ctx).isFinishing()){
			requestFinish = true;
			return;
		}
		
		if(locationId == null || locationId.length() == 0){
			requestFinish = true;
			return;
		}
		
		if(count == 0){
			requestFinish = true;
			return;
		}
		
		UserApp.LogD(TAG, "开始请求"+type.toString()+"广告,数量:"+count);
		RequestFeedAdsGame rf = new RequestFeedAdsGame(ctx);
		rf.start( type,locationId, count, new RequestFeedAdsGame.ReuqestFeedAdsGameDelegate(){
			@Override
			public void onRequestFeedAdSuccess(List<FeedAdsGameInfo> list) {
				requestFinish = true;	
				UserApp.LogD(TAG, type.toString()+"广告请求成功，数量:"+list.size());
				// Appended rather than replaced, so unshown ads from earlier batches stay in the
				// pool.
				feedAdsList.addAll(list);
				
			}
			
			@Override
			public void onRequestFeedAdFail(String msg, int errorCode) {	
				UserApp.LogD(TAG, type.toString()+"广告请求失败,msg:"+msg+",code:"+errorCode);				
				requestFinish = true;		
			}
		});
	}

	/**
	 * Returns the showType of the first UNKNOW-status ad whose gameAdsId equals ids and whose
	 * showType is nonzero, and remembers that ad in info. Returns 0 if the activity is gone, the
	 * native interval is not met, or no ad matches. A 0 from the search also triggers a refill
	 * check.
	 */
	public int canLoadAds(int ids) {

		if(ctx == null || ((Activity)ctx).isFinishing()){
			UserApp.LogD(TAG, "ctx为空" );
			return 0;
		}
		boolean canShow = AdsManagerTemplate.getInstance().canShowNative(ctx);
		if(canShow == false){
			UserApp.LogD(TAG, "间隔时间不足，不展示广告" );
			return 0;
		}
		
		int show_type = 0;
		
		int size = feedAdsList.size();
		for(int i = 0; i < size; i++){
			FeedAdsGameInfo info = feedAdsList.get(i);
			if(info != null){
				if(info.status.ordinal() == FeedAdsGameInfo.GameAdsStatus.UNKNOW.ordinal()){
					if(info.gameAdsId == ids){
						show_type = info.showType;
						// An ad with showType 0 is skipped and the search goes on to later
						// entries.
						if(show_type != 0){
							this.info = info;
							break;
						}
					}	
				}
			}
		}
		if(show_type == 0){
			checkList();
		}
		return show_type;
	}
	
	/**
	 * Renders the ad picked by the last canLoadAds; ids is not used to look it up. DATA_VIEW_ADMOB
	 * ads are split by company name, ignoring case.
	 */
	public void showAds(int ids,ViewGroup ads_root_view,FeedAdsGameRectUtils rect,FeedAdsGameColorUtil color){ 
		if(info == null){
			UserApp.LogE(TAG, "游戏load返回0时，不能addView");
			return ;
		}
		UserApp.LogD(TAG,"即将展示"+info.gameAdsId+"号广告");
		
		BaseController controller = null;
		if(info.type.equals(FeedAdsType.DATA)){
			controller = new DataController();
		}else if(info.type.equals(FeedAdsType.DATA_VIEW)){
			controller = new DataViewController();
		}else if(info.type.equals(FeedAdsType.DATA_VIEW_ADMOB)){
			if(info.company.equalsIgnoreCase("adtiming")){
				controller = new AdtimingController();
			}else if(info.company.equalsIgnoreCase("huawei")){
				controller = new HWController();
			}else{
				controller = new AdmobController();
			}
		}
		controller.showAds(ctx,ads_root_view,info,rect,color);
		
		
	}
	
	/**
	 * Closes and drops the first ad with this id whose status is SHOW or CLICK. Ids of 0 or below
	 * skip the search, but the refill check runs in every case.
	 */
	public void removeAds(int ids,ViewGroup ads_root_view){
		UserApp.LogD(TAG, String.format("移除%d号广告", ids));
		if(ids > 0){
			int size = feedAdsList.size();
			for(int i=0;i<size;i++){
				FeedAdsGameInfo info = feedAdsList.get(i);
				// Only an ad that was shown (neither unknown nor already closed) is closed and removed.
				if(info != null && (info.status.ordinal() != FeedAdsGameInfo.GameAdsStatus.UNKNOW.ordinal() && info.status.ordinal() != FeedAdsGameInfo.GameAdsStatus.CLOSE.ordinal())){
					if(info.gameAdsId == ids){
						info.trackClose(ads_root_view);
						feedAdsList.remove(info);
						// Leaving right after the removal matters, because size was read before
						// the loop and the list has shrunk.
						break;
					}
				}
				
			}
		}	
			
		checkList();
	}


	/**
	 * A tap anywhere on ads_root_view reports a click for info, with track_view passed to the
	 * tracker.
	 */
	public void addAdsClickListener(final FeedAdsGameInfo info,final ViewGroup ads_root_view,final ViewGroup track_view){
		ads_root_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserApp.LogD(TAG, String.format("点击%d号广告", info.index));
				info.trackClick(track_view);
			}
			
		});
	}
	
	/**
	 * Runs on the UI thread and counts unshown ads. For OVER_SCENE_BIG or OVER_SCENE_VIDEO the
	 * minimum kept is count-1, otherwise 0. Example: a big-ad pool with count 2 requests again
	 * when 1 or 0 remain unshown. An icon pool requests again only when none remain.
	 */
	private void checkList(){
		
		if(ctx == null || ((Activity)ctx).isFinishing()){
			return ;
		}
		
		((Activity)ctx).runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
				int size1 = feedAdsList.size();
				int n1 = 0;
				for(int i = 0; i<size1 ; i++){
					FeedAdsGameInfo info = feedAdsList.get(i);
					if(info != null){
						if(info.status.ordinal() == FeedAdsGameInfo.GameAdsStatus.UNKNOW.ordinal()){
							n1 ++;
						}
					}
				}
				
				int n = 0;
				if(type.ordinal() == GameAdsBtnType.OVER_SCENE_BIG.ordinal() || type.ordinal() == GameAdsBtnType.OVER_SCENE_VIDEO.ordinal()){
					n = count - 1;
				}
				UserApp.LogD(TAG, String.format("%s位置核对广告,未展示%d条，保持最少:%d, 最大需要%d条,是否正在请求广告:%b",type.toString(), n1,n,count,!requestFinish));
				// Also checking requestFinish stops a second request from starting while one is
				// still pending.
				if(n1 <= n && requestFinish){
					requestFinish = false;
					requestAds(ctx,type,count);
				}	
			}
		});
	}
	
	
	
}
