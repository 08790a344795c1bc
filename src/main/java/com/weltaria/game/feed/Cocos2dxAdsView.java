/*
 * Container view for one in-game ad slot. The game pushes named rectangles and colors into its two
 * registries, and loadAds hands the view plus both registries to FeedAdsGameHelper to fill it. The
 * rectangle named Cocos2dxAdsViewHelper.VNRoot also positions the view itself. removeAdsData
 * reuses the scene and id recorded by loadAds, so loadAds has to come first.
 */
package com.weltaria.game.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 *
 * 广告根节点容器<br>
 * 根据需求添加子节点<br>
 *
 */
public class Cocos2dxAdsView extends RelativeLayout {
	private Context ctx;
	private int viewTage;
	private FeedAdsGameColorUtil gameColorUtil;
	private FeedAdsGameRectUtils gameRectUtils;
	
	/**
	 * Stays -1 until loadAds runs, and the same holds for scene.
	 */
	private int id = -1;
	private int scene = -1;
	@SuppressLint("SetJavaScriptEnabled")
	public Cocos2dxAdsView(Context context,int viewTage) {
		super(context);
		ctx = context;
		this.viewTage = viewTage;
		gameRectUtils = new FeedAdsGameRectUtils();
		gameColorUtil = new FeedAdsGameColorUtil();
	}

	/**
	 * 加载广告到广告页面
	 * @param scene 场景
	 * @param id 广告页面
	 */
	public void loadAds(int scene,int id){
		this.id = id;
		this.scene = scene;
		try {
			// Exceptions are printed and swallowed, so a failure in the helper does not reach the
			// caller.
			FeedAdsGameHelper.addAdsViewStatic(scene, id, this,gameRectUtils,gameColorUtil);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置广告容器本身布局<br>
	 * 注意：布局是基于像素的！！！<br>
	 * 需要传入计算好的像素尺寸<br>
	 * （不要传入dp或者其他单位，否则失败！！！！）
	 * @param x x坐标
	 * @param y y坐标
	 * @param w 宽度
	 * @param h 高度
	 */
	public void setAdsViewRect(int x,int y,int w,int h){
		// The FrameLayout params assume the parent is a FrameLayout. The margins place the
		// top-left corner, with all values in pixels.
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		p.leftMargin = x;
		p.topMargin = y;
		p.width = w;
		p.height = h;
		p.gravity = Gravity.LEFT|Gravity.TOP;
		setLayoutParams(p);
	}
	
	public void removeAdsData(){
		FeedAdsGameHelper.removeAdsStatic(scene, id, this);
	}
	
	public void addGameRect(FeedAdsGameRect rect){
		gameRectUtils.addRect(rect);
		if(Cocos2dxAdsViewHelper.VNRoot.equals(rect.name)){
			setAdsViewRect(rect.left, rect.top, rect.width, rect.height);
		}
	}
	
	public void addBigAdsViewColor(String type,int color){
		gameColorUtil.addColor(type, color);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed. Every other key returns false without calling super.
		if(KeyEvent.KEYCODE_BACK==keyCode){
			return true;
		}
		return false;
	}
}
