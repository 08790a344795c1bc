/*
 * A single process-wide object that owns four FeedAdsGame pools, chosen by scene: 0 start, 1 over,
 * 2 big, 3 video. The init methods create a pool if missing and fire its first request once,
 * guarded by flags; start and over share one flag. canLoadAdsData, addAdsView and removeAds then
 * route game calls to the pool for the scene.
 */
package com.weltaria.game.feed;

import android.content.Context;
import android.view.ViewGroup;

import com.weltaria.common.UserApp;

public class FeedAdsGameUtils {

	public static final String TAG = "Feed "+FeedAdsGameUtils.class.getSimpleName();
	
	private static FeedAdsGameUtils instance = null;
	private boolean isInitFeedAds = false;
	private boolean isInitBigFeedAds = false;
	private boolean isInitVideoFeedAds = false;
	
	private FeedAdsGame startFeedAds ;
	private FeedAdsGame overFeedAds;
	private FeedAdsGame bigFeedAds;
	private FeedAdsGame videoFeedAds;
	
	
	public static final String ADZCODE_NATIVE_START = "NATIVE_START";
	public static final String ADZCODE_NATIVE_OVER = "NATIVE_OVER";
	public static final String ADZCODE_NATIVE_BIG = "NATIVE_BIG";
	public static final String ADZCODE_NATIVE_VIDEO = "NATIVE_VIDEO";
	
	/**
	 * Lazily created without locking, so the first call is expected on a single thread.
	 */
	public static FeedAdsGameUtils getInstance(){
		if(instance == null){
			instance = new FeedAdsGameUtils();
		}
		return instance;
	}
	
	/**
	 * Replaces three pools with new location ids but neither sets the init flags nor sends
	 * requests.
	 */
	public void init(String start,String over,String big){
		startFeedAds = new FeedAdsGame(start);
		overFeedAds = new FeedAdsGame(over);
		bigFeedAds = new FeedAdsGame(big);
	}
	
	/**
	 * Only the first call sends requests. The flag is set even if a pool skipped its request, for
	 * example when the count is 0; later refills then depend on its checkList.
	 */
	public void initFeedAds(Context ctx,int startSence,int overSence){
		
		if(startFeedAds == null){
			startFeedAds = new FeedAdsGame(FeedAdsGameUtils.ADZCODE_NATIVE_START);
		}
		if(overFeedAds == null){
			overFeedAds = new FeedAdsGame(FeedAdsGameUtils.ADZCODE_NATIVE_OVER);
		}
		if(!isInitFeedAds){
			UserApp.LogD(TAG, String.format("游戏初始化信息流广告，开始场景最大展示%d条,结束场景最大展示%d条",startSence,overSence));
			startFeedAds.gameRequestAds(ctx,GameAdsBtnType.START_SCENE_ICON,startSence);
			overFeedAds.gameRequestAds(ctx,GameAdsBtnType.OVER_SCENE_ICON,overSence);
			isInitFeedAds = true;
		}
	}
	
	public void initGameOverBigAds(Context ctx){
		if(bigFeedAds == null){
			bigFeedAds = new FeedAdsGame(FeedAdsGameUtils.ADZCODE_NATIVE_BIG);
		}
		
		if(!isInitBigFeedAds){
			UserApp.LogD(TAG, "游戏初始化游戏大图");
			// Big and video pools always ask for 2 ads.
			bigFeedAds.gameRequestAds(ctx,GameAdsBtnType.OVER_SCENE_BIG,2);
			isInitBigFeedAds = true;
		}
	}
	
	public void initVideoAds(Context ctx){
		if(videoFeedAds == null){
			videoFeedAds = new FeedAdsGame(FeedAdsGameUtils.ADZCODE_NATIVE_VIDEO);
		}
		
		if(!isInitVideoFeedAds){
			UserApp.LogD(TAG, "游戏初始化豆腐块视频广告");
			videoFeedAds.gameRequestAds(ctx,GameAdsBtnType.OVER_SCENE_VIDEO,2);
			isInitVideoFeedAds = true;
		}
	}
	
	/**
	 * Returns 0 for an unknown scene or a pool whose group was never initialized.
	 */
	public int canLoadAdsData(Context ctx,int scene,int ids){
		int canLoad = 0;
		FeedAdsGame feedAdsGame = getFeedAdsGame(scene);
		boolean isInit = isInitFeedAds(scene);
		
		if(feedAdsGame != null && isInit){
			canLoad = feedAdsGame.canLoadAds(ids);
		}
		UserApp.LogD(TAG, String.format("%d号广告展示方式:%d, scene=%d , isInit = %b", ids,canLoad,scene,isInit));
		return canLoad;
	}
	
	/**
	 * Has no init check; it relies on canLoadAdsData having returned nonzero for this slot first.
	 */
	public void addAdsView(Context ctx,int scene,int ids,ViewGroup parent_view,FeedAdsGameRectUtils rect,FeedAdsGameColorUtil color){
		FeedAdsGame feedAdsGame = getFeedAdsGame(scene);
		if(feedAdsGame != null){
			feedAdsGame.showAds(ids,parent_view,rect,color);
		}
	}
	
	public void removeAds(int scene,int ids,ViewGroup ads_root_view){
		FeedAdsGame feedAdsGame = getFeedAdsGame(scene);
		if(feedAdsGame != null){
			feedAdsGame.removeAds(ids, ads_root_view);
		}
	}
	
	/**
	 * Any scene outside 0 to 3 gives null, which the callers treat as a no-op.
	 */
	private FeedAdsGame getFeedAdsGame(int scene){
		FeedAdsGame feedAdsGame = null;
		if(scene == 0){
			feedAdsGame = startFeedAds;
		}else if(scene == 1){
			feedAdsGame = overFeedAds;
		}else if(scene == 2){
			feedAdsGame = bigFeedAds;
		}else if(scene == 3){
			feedAdsGame = videoFeedAds;
		}
		return feedAdsGame;
	}
	
	private boolean isInitFeedAds(int scene){
		boolean isInit = false;
		if(scene == 0){
			isInit = isInitFeedAds;
		}else if(scene == 1){
			isInit = isInitFeedAds;
		}else if(scene == 2){
			isInit = isInitBigFeedAds;
		}else if(scene == 3){
			isInit = isInitVideoFeedAds;
		}
		return isInit;
	}
	
}
