/*
 * Bridges ad-widget requests from the game engine to Android views: every static entry point packs
 * its arguments into a Message and posts it to one shared AdsHandler, which hands it to the
 * matching underscore method on the helper instance that created the handler. Those instance
 * methods look up a Cocos2dxAdsView by integer id in a SparseArray, then create, load, position,
 * recolour, hide or remove it inside the FrameLayout given to the constructor. The constructor
 * must run before any static method, because it sets the static handler and activity, and a later
 * construction replaces both. Because the handler processes messages in the order they were sent,
 * a caller can queue more tasks for an id that createAdsWidget has just returned, even though its
 * view does not exist yet.
 */
package com.weltaria.game.feed;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeUtil;

import java.lang.ref.WeakReference;
import java.util.Locale;

@Keep
public class Cocos2dxAdsViewHelper {
	private static final String TAG = "Feed " + Cocos2dxAdsViewHelper.class.getSimpleName();
	/**
	 * Set by the constructor and shared by every widget view created afterwards.
	 */
	private static Activity mActivity;

	/**
	 * Message codes telling AdsHandler.handleMessage which instance method to run.
	 */
	private static final int AdsTaskCreate = 0;
	private static final int AdsTaskRemove = 1;
	private static final int AdsTaskLoadAds = 2;
	private static final int AdsTaskShowAds = 3;
	private static final int AdsTaskSetRect = 4;
	private static final int AdsTaskSetVisible = 5;
	private static final int AdsTaskSetViewColor = 6;

	/**
	 * Next widget id to hand out, starting at 0.
	 */
	private static int viewTag = 0;

	/**
	 * Stays null until the constructor runs, so the static methods need a helper to have been
	 * built first.
	 */
	static AdsHandler mAdsHandler = null;
	private FrameLayout mLayout = null;
	/**
	 * Maps widget id to its view. Only the underscore methods touch it, and they run from the
	 * handler.
	 */
	private SparseArray<Cocos2dxAdsView> relativeLayoutArray = null;
	
	public static String VBCAction = "vbc_action";
	
	public static String VCAction = "vc_action";
	public static String VCTitle = "vc_title";
	
	/**
	 * setAdsWidgetRect always sends VNRoot as the part name; setAdsWidgetRectNew lets the caller
	 * send any name.
	 */
	public static String VNRoot = "root";
	public static String VNPicture = "picture";
	public static String VNFooter = "footer";
	
	public Cocos2dxAdsViewHelper(Activity activity, FrameLayout layout) {
		UserApp.LogD(TAG, "信息流广告位构造函数");
		
		mAdsHandler = new AdsHandler(this);		
		mActivity = activity;
		mLayout = layout;
		
		relativeLayoutArray = new SparseArray<Cocos2dxAdsView>();
	}

	/**
	 * Returns the id before the view exists. For example, the first call queues creation of id 0,
	 * returns 0 and leaves the counter at 1.
	 */
	public static int createAdsWidget() {
		Message message = new Message();
		message.what = AdsTaskCreate;
		message.arg1 = viewTag;
		mAdsHandler.sendMessage(message);
		return viewTag++;
	}

	/**
	 * A second put with the same id would replace the map entry but leave the earlier view in the
	 * layout.
	 */
	private void _createAdsWidget(int id) {
		Cocos2dxAdsView view = new Cocos2dxAdsView(mActivity, id);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		mLayout.addView(view, params);
		
		relativeLayoutArray.put(id, view);
		
		UserApp.LogD(TAG, String.format("游戏广告位下标=%d, 信息流广告位创建成功", id));
	}

	/**
	 * Queues a load only when canLoadAdsDataStatic returns a nonzero result, and returns true in
	 * that case. On 0 nothing is queued and false is returned. requestNum travels boxed in obj
	 * because arg1 and arg2 already carry the id and priority.
	 */
	public static boolean loadAds(int widgetId, int priority, int requestNum) {
		int result = FeedAdsGameHelper.canLoadAdsDataStatic(priority, requestNum);
		if(result != 0) {
			Message message = new Message();
			message.what = AdsTaskLoadAds;
			message.arg1 = widgetId;
			message.arg2 = priority;
			message.obj = requestNum;
			mAdsHandler.sendMessage(message);
			
			return true;
		} 
		
		return false;
	}
	
	/**
	 * The priority sent by loadAds arrives here as bestPlatformId. An id with no view is ignored.
	 */
	public void _loadAds(int id, int bestPlatformId, int requestNum) {
		Cocos2dxAdsView view = relativeLayoutArray.get(id);
		if (view != null) {
			UserApp.LogD(TAG, String.format("游戏广告位下标=%d, 开始加载%d号广告位", id, requestNum));
			view.loadAds(bestPlatformId, requestNum);
		}
	}
	
	public native static void nativeExecuteLoadAdsCallback(int requestNum, boolean isSuccess);

	/**
	 * Returns the check result as is. A result of 0 queues removal of the widget instead of any
	 * load.
	 */
	public static int loadAdsNew(int widgetId, int priority, int requestNum) {
		int result = FeedAdsGameHelper.canLoadAdsDataStatic(priority, requestNum);
		if(result == 0) {
			removeAdsWidget(widgetId);
		}
		
		return result;
	}

	/**
	 * Unlike loadAds, this queues the task without calling canLoadAdsDataStatic.
	 */
	public static void showAds(int widgetId, int priority, int requestNum) {
		Message message = new Message();
		message.what = AdsTaskShowAds;
		message.arg1 = widgetId;
		message.arg2 = priority;
		message.obj = requestNum;
		mAdsHandler.sendMessage(message);
	}
	
	/**
	 * Has the same body as _loadAds: it also calls view.loadAds.
	 */
	public void _showAds(int id, int bestPlatformId, int requestNum) {
		Cocos2dxAdsView view = relativeLayoutArray.get(id);
		if (view != null) {
			UserApp.LogD(TAG, String.format("游戏广告位下标=%d, 开始加载%d号广告位", id, requestNum));
			view.loadAds(bestPlatformId, requestNum);
		}
	}
	
	public static void removeAdsWidget(int id) {

		UserApp.LogD(TAG, String.format("游戏广告位下标=%d, 将要移除广告View", id));
		
		Message message = new Message();
		message.what = AdsTaskRemove;
		message.arg1 = id;
		mAdsHandler.sendMessage(message);
	}

	/**
	 * The view is hidden and unregistered before its data is released and it is detached. Once
	 * unregistered, any task still queued for this id finds no view and is skipped.
	 */
	public void _removeAdsWidget(int id) {
		Cocos2dxAdsView view = relativeLayoutArray.get(id);
		if (view != null) {
			
			UserApp.LogD(TAG, String.format("游戏广告位下标=%d, 开始移除广告View", id));
			
			view.setVisibility(View.GONE);
			relativeLayoutArray.remove(id);
			view.removeAdsData();
			mLayout.removeView(view);
			
			UserApp.LogD("");
			
		} else {
			UserApp.LogD(TAG, String.format("移除%d广告时未找到对象", id));
		}
	}

	/**
	 * The boolean is encoded as arg2 1 or 0, and handleMessage decodes it by comparing with 1.
	 */
	public static void setAdsVisible(int id, boolean visible) {
		Message message = new Message();
		message.what = AdsTaskSetVisible;
		message.arg1 = id;
		if (visible) {
			message.arg2 = 1;
		} else {
			message.arg2 = 0;
		}
		mAdsHandler.sendMessage(message);
	}

	public void _setVisible(int id, boolean visible) {
		Cocos2dxAdsView view = relativeLayoutArray.get(id);
		if (view != null) {
			// false uses GONE rather than INVISIBLE, so the hidden view takes no layout space.
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
			
			UserApp.LogD(TAG, String.format("游戏广告位下标=%d, 设置广告是否可见%b", id, visible));
			
		}
	}
	
	public static void setAdsWidgetRect(int id, int left, int top, int width, int height) {
		Message message = new Message();
		message.what = AdsTaskSetRect;
		message.arg1 = id;
		message.obj =  new FeedAdsGameRect(VNRoot, left, top, width, height);
		mAdsHandler.sendMessage(message);
	}
	
	public static void setAdsWidgetRectNew(int id, String name, int left, int top, int width, int height) {
		Message message = new Message();
		message.what = AdsTaskSetRect;
		message.arg1 = id;
		message.obj =  new FeedAdsGameRect(name, left, top, width, height);
		mAdsHandler.sendMessage(message);
	}
	
	public void _setAdsWidgetRect(int id, FeedAdsGameRect adsRect) {
		Cocos2dxAdsView view = relativeLayoutArray.get(id);
		if (view != null) {
			 view.addGameRect(adsRect);
			 
			 // Locale.ENGLISH keeps the numbers in ASCII digits whatever the device locale is.
			 UserApp.LogD(TAG, String.format(Locale.ENGLISH, "设置%d号广告%s位置:{%d,%d,%d,%d}", id, adsRect.name, adsRect.left, adsRect.top, adsRect.width, adsRect.height));
		}
	}
	
	/**
	 * A channel outside 0..255 is replaced by 255, not clamped. For example, (300, -5, 128)
	 * becomes (255, 255, 128). Color.rgb then packs the channels into one opaque int carried in
	 * arg2, with the view name in obj.
	 */
	public static void setBigAdsViewColor(int widgetId, String viewName, int colorR, int colorG, int colorB) {
		if(colorR > 255 || colorR < 0) {
			colorR = 255;
		}
		if(colorG > 255 || colorG < 0) {
			colorG = 255;
		}
		if(colorB > 255 || colorB < 0) {
			colorB = 255;
		}
		
		UserApp.LogD(TAG, String.format("设置" + viewName + "颜色{%d,%d,%d}", colorR,colorG,colorB));

		Message message = new Message();
		message.what = AdsTaskSetViewColor;
		message.arg1 = widgetId;
		message.arg2 = Color.rgb(colorR,colorG,colorB);
		message.obj =  viewName;
		mAdsHandler.sendMessage(message);
	}
	
	public void _setBigAdsViewColor(int id, String viewName, int color) {
		Cocos2dxAdsView view = relativeLayoutArray.get(id);
		if (view != null) {
			 view.addBigAdsViewColor(viewName, color);
		}
	}
	
	/**
	 * Holds the helper through a WeakReference, so the static handler field does not keep the
	 * helper reachable by itself. Message codes that are not listed are ignored.
	 */
	static class AdsHandler extends Handler{
		WeakReference<Cocos2dxAdsViewHelper> mReference;
		AdsHandler(Cocos2dxAdsViewHelper helper){
			mReference = new WeakReference<Cocos2dxAdsViewHelper>(helper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case AdsTaskCreate:
				mReference.get()._createAdsWidget(msg.arg1);
				break;
			case AdsTaskRemove:
				mReference.get()._removeAdsWidget(msg.arg1);
				break;
			case AdsTaskLoadAds:
				// A missing or non-numeric obj is read as request number 0.
				mReference.get()._loadAds(msg.arg1, msg.arg2, TypeUtil.ObjectToIntDef(msg.obj, 0));
				break;
			case AdsTaskShowAds:
				mReference.get()._showAds(msg.arg1, msg.arg2, TypeUtil.ObjectToIntDef(msg.obj, 0));
				break;
			case AdsTaskSetRect:
				mReference.get()._setAdsWidgetRect(msg.arg1, (FeedAdsGameRect)msg.obj);
				break;
			case AdsTaskSetVisible:
				mReference.get()._setVisible(msg.arg1, msg.arg2 == 1);
				break;
			case AdsTaskSetViewColor:
				mReference.get()._setBigAdsViewColor(msg.arg1, (String)msg.obj, msg.arg2);
				break;
			}
		}
	}
}
