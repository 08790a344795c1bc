/*
 * Stores named rectangles given by the game and turns them into FrameLayout params. The footer
 * rectangle lays out an ad strip: a square icon at the left, a title on top, a subtitle below it,
 * and an action button in the right fifth. Every layout method except newBigAds needs its
 * rectangle to exist; call newBigAds first to check the footer.
 */
package com.weltaria.game.feed;

import android.content.Context;
import android.widget.FrameLayout;

import com.weltaria.common.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeedAdsGameRectUtils {

	private List<FeedAdsGameRect> rects = new ArrayList<FeedAdsGameRect>();
	
	public void addRect(FeedAdsGameRect rect){
		rects.add(rect);
	}
	
	/**
	 * The first rectangle with that name wins if names repeat. name must not be null.
	 */
	public FeedAdsGameRect getAdsViewRect(String name){
		Iterator<FeedAdsGameRect> it = rects.iterator();
		while(it.hasNext()){
			FeedAdsGameRect rect = it.next();
			if(name.equals(rect.name)){
				return rect;
			}
		}
		
		return null;
	}
	
	public FrameLayout.LayoutParams getAdsViewLayoutParams(String name){
		FeedAdsGameRect rect = getAdsViewRect(name);
		
		// The WRAP_CONTENT values are replaced by the rectangle's exact size just below.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = rect.left;
		params.topMargin = rect.top;
		params.width = rect.width;
		params.height = rect.height;
		
		return params;
	}
	
	/**
	 * Example: a footer at top 400, height 100, with m = 3 px gives an icon at top 403 sized 97 by
	 * 97.
	 */
	public FrameLayout.LayoutParams getIconLayout(Context ctx){
		int m = CommonUtil.dip2px(ctx, 1);
		FeedAdsGameRect rect = getAdsViewRect(Cocos2dxAdsViewHelper.VNFooter);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = rect.left;
		params.topMargin = rect.top + m; 
		params.width = rect.height - m;
		params.height = (rect.height - m);
		return params;
	}
	
	/**
	 * Example: left 20, top 400, width 500, height 90 gives left 420, top 430, width 100, height
	 * 45.
	 */
	public FrameLayout.LayoutParams getActionLayout(){
		FeedAdsGameRect rect = getAdsViewRect(Cocos2dxAdsViewHelper.VNFooter);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int)(rect.width * 0.8f) + rect.left;
		params.topMargin = rect.top + (rect.height / 3); 
		params.width = (int)(rect.width * 0.2f);
		params.height = rect.height / 2;
		return params;
	}
	
	/**
	 * left and right are insets inside the footer, for example the icon and button widths. The
	 * title starts one sixth down and is half the footer's height.
	 */
	public FrameLayout.LayoutParams getTitleLayout(Context ctx,int left,int right){
		FeedAdsGameRect rect = getAdsViewRect(Cocos2dxAdsViewHelper.VNFooter);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = rect.left + left;
		params.topMargin = rect.top + (rect.height / 6); 
		params.width = rect.width - left - right;
		params.height = rect.height / 2;
		return params;
	}
	
	public FrameLayout.LayoutParams getSubTitleLayout(Context ctx,int left,int right){
		FeedAdsGameRect rect = getAdsViewRect(Cocos2dxAdsViewHelper.VNFooter);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = rect.left + left;
		// Starts at the footer's midline plus 5 dp, just under the title.
		params.topMargin = rect.top + (rect.height / 2) + CommonUtil.dip2px(ctx, 5); 
		params.width = rect.width - left - right;
		params.height = rect.height / 2;
		return params;
	}
	
	public boolean newBigAds(){
		FeedAdsGameRect rect = getAdsViewRect(Cocos2dxAdsViewHelper.VNFooter);
		return rect != null;
	}
}
