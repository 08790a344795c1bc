/*
 * Captures a View or takes a ready Bitmap, builds a share image from it and opens a share dialog
 * for the saved file. The shotWithTimestamp overloads fill in defaults and lead into two workers.
 * On the view path, a RecyclerView or ScrollView may first be scrolled to the top; after 500 ms,
 * shot() draws the view on the UI thread. On the bitmap path, the code waits 500 ms and scales the
 * bitmap to screen width. Both then run doMixAndWrite in an AsyncTask. It adds a white footer with
 * a QR code, icon, app name and hint, caps the width at 720 px and writes a PNG. It returns the
 * file path for shareData.
 */
package com.weltaria.app.common.screenshot;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.game.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * @description：	截屏并分享对应的功能类
 */
public class ScreenshotUtil {
	
	/**
	 * Default name prefix; addTimestamp appends the time and the extension to it.
	 */
	public static String NAME = "Screenshot";

	/**
	 * Extension added by addTimestamp; writeBitmapToPath encodes PNG whatever this holds.
	 */
	public static String PIC_FORMAT = ".png";
	
	/**
	 * Log tag for the debug messages in this class.
	 */
	public static String SCREENSHOT_BUG = "screenshotBug";
	
	//截图清晰度
	public static Bitmap.Config BP_CONFIG = Bitmap.Config.ARGB_8888;
	/**	
	 * 方法描述：	截图并且分享，图片在微信上显示时间
	 * @param activity RecyclerView或者ScrollView所在的Activity
	 * @param targetView	需要截屏的View
	 * @param appIconResId	app的Icon
	 * @param appNameResId	app的名身位id，用于不同渠道
	 */
	public static void shotWithTimestamp(Activity activity, View targetView,int appIconResId, int appNameResId) {
		// Resolves to the overload that takes a name, so the shot has no scrolling and no
		// callback. It uses the default cache path, and its height comes from targetView alone.
		shotWithTimestamp(activity, targetView, null, NAME, appIconResId, appNameResId);
	}
	
	/**
	 * 方法描述：	截图并且分享，图片名字前面加了时间
	 * @param activity RecyclerView或者ScrollView所在的Activity
	 * @param targetView 需要截屏的View
	 * @param customRV 需要截屏的RecyclerView，如果不是RecyclerView，请传null，自动找到图片所在的RecyclerView,或者ScrollView。前提是第二个RecyclerView在第一个RecyclerView里面
	 * @param screeshotCallBack	截图结果监听
     * @param appIconResId	app的Icon
     * @param appNameResId	app的名身位id，用于不同渠道
	 */
	public static void shotWithTimestamp(Activity activity,View targetView,View customRV,ScreeshotResult screeshotCallBack, int appIconResId, int appNameResId){
		// No scroll view is given and autoFindScroll is false, so nothing scrolls before the wait.
		// result is the only way to learn of success or failure.
		shotWithTimestamp(activity,targetView,null,false,customRV,getImageCacheSDPath(activity),NAME,screeshotCallBack, appIconResId, appNameResId);
	}
	/**
	 * 方法描述：	截图并且分享，图片名字前面加了时间,且自己设定图片名字
	 * @param activity RecyclerView或者ScrollView所在的Activity
	 * @param targetView	需要截屏的View
	 * @param customRV 需要截屏的RecyclerView，如果不是RecyclerView，请传null，自动找到图片所在的RecyclerView,或者ScrollView。前提是第二个RecyclerView在第一个RecyclerView里面
	 * @param name	图片名字
     * @param appIconResId	app的Icon
     * @param appNameResId	app的名身位id，用于不同渠道
	 */
	public static void shotWithTimestamp(Activity activity,View targetView,View customRV,String name, int appIconResId, int appNameResId){
		// Same defaults as above, but with a caller-chosen name prefix and no result callback.
		shotWithTimestamp(activity,targetView,null,false,customRV,getImageCacheSDPath(activity),name,null, appIconResId, appNameResId);
	}
	
	/**
	 * 方法描述：		 截图并且分享，图片名字前面加了时间
	 * @param activity	RecyclerView或者ScrollView所在的Activity
     * @param targetView	needCutView
     * @param customRV 需要截屏的RecyclerView，如果不是RecyclerView，请传null，自动找到图片所在的RecyclerView,或者ScrollView，但是这里一般写一个坐标点就可以了
     * @param autoFindScroll 是否自动找View
     * @param name 图片名字
	 *
	 */
	public static void shotWithTimestamp(Activity activity,View targetView,boolean autoFindScroll,View customRV,String name, int appIconResId, int appNameResId) {
		// Only this overload lets the caller set autoFindScroll without giving a scroll view;
		// findScrollView then searches targetView's direct children.
		shotWithTimestamp(activity, targetView, null, autoFindScroll, customRV, getImageCacheSDPath(activity), name,null, appIconResId, appNameResId);
	}
	
	/**
	 * 方法描述：		 截图并且分享，图片名字前面加了时间,且自己设定路径和图片名字，会先把scrollView滚动到顶部
	 * @param activity	RecyclerView或者ScrollView所在的Activity
	 * @param targetView	需要截屏的View
	 * @param scrollView	需要滚动到顶部的RecyclerView或ScrollView
	 * @param customRV	用于计算截图高度的View
	 * @param path	图片存放的路径
	 * @param name	图片名字
	 */
	public static void shotWithTimestamp(Activity activity,View targetView,View scrollView,View customRV,String path,String name, int appIconResId, int appNameResId) {
		// autoFindScroll is passed as true, so a null scrollView still triggers a search of
		// targetView's children.
		shotWithTimestamp(activity, targetView, scrollView, true, customRV, path, name, null, appIconResId, appNameResId);
	}
	
	/**
	 * 方法描述：		 截图并且分享，图片名字前面加了时间
	 * @param activity	RecyclerView或者ScrollView所在的Activity
	 * @param targetView	需要截屏的View
	 * @param customScrollView	需要先滚动到顶部的RecyclerView或ScrollView，传null时由autoFindScroll决定是否自动查找
	 * @param autoFindScroll	是否在targetView的子View中自动查找RecyclerView或ScrollView
	 * @param customRV	用于计算截图高度的View，传null则使用targetView的高度
	 * @param path	图片存放的路径
	 * @param name	图片名字
	 * @param result	分享结果监听
     * @param appIconResId	app的Icon
     * @param appNameResId	app的名身位id，用于不同渠道
	 */
	public static void shotWithTimestamp(final Activity activity, final View targetView, View customScrollView, boolean autoFindScroll, final View customRV, final String path, final String name, final ScreeshotResult result, final int appIconResId, final int appNameResId) {
		// A given scroll view wins; otherwise one is looked up only when autoFindScroll is set,
		// and null skips scrolling.
		View scrollView = customScrollView != null ? customScrollView : (autoFindScroll ? findScrollView(targetView) : null);
		if (scrollView != null) {
			// -1 表示检查能否向上滚动
			if (scrollView instanceof RecyclerView) {
				RecyclerView rv = (RecyclerView) scrollView;
				// Scrolls only when the list is not already at the top. Smooth scrolling takes
				// time, which is why the capture is delayed below.
				if (rv.canScrollVertically(-1)) {
					rv.smoothScrollToPosition(0);
				}
			} else if (scrollView instanceof ScrollView) {
				ScrollView sv = (ScrollView) scrollView;
				if (sv.canScrollVertically(-1)) {
					sv.smoothScrollTo(0, 0);
				}
			}
		}
		//返回到顶部，需要时间延迟，否则截图会失效
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// new Handler() binds to the calling thread's Looper, so callers need a thread
				// with one, normally the UI thread. The 500 ms wait happens even when nothing
				// scrolled, and the timestamp is taken when this runs, not at the call.
				shot(activity, targetView, customRV, path, addTimestamp(name), result, appIconResId, appNameResId);
			}
		}, 500);
	}
	
	/**
	 * 方法描述：		 截图并且分享，图片名字前面加了时间
	 * @param activity	RecyclerView或者ScrollView所在的Activity
	 * @param bitmap 需要截屏的Bitmap
	 */
	public static void shotWithTimestamp(Activity activity,Bitmap bitmap,int appIconResId, int appNameResId) {
		// Bitmap path with the default cache directory and the NAME prefix.
		shotWithTimestamp(activity, bitmap, getImageCacheSDPath(activity), NAME, appIconResId, appNameResId);
	}
	
	/**
	 * 方法描述：		 截图并且分享，图片名字前面加了时间
	 * @param activity	RecyclerView或者ScrollView所在的Activity
	 * @param bitmap	需要截屏的Bitmap
	 * @param path 图片存放路径
	 * @param name 图片名字
	 */
	public static void shotWithTimestamp(final Activity activity,final Bitmap bitmap,final String path,final String name,final int appIconResId, final int appNameResId) {
			// Nothing scrolls here, yet the capture still waits 500 ms before shot runs.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					shot(activity, bitmap,path,addTimestamp(name), appIconResId, appNameResId);
				}
			},500);

	}

	
	/**
	 * 方法描述：		 截图并且分享
	 * @param activity	RecyclerView或者ScrollView所在的Activity
	 * @param bitmap 			Bitmap
	 * @param path	路径
	 * @param name 图片名字
	 */
	public static void shot(final Activity activity,final Bitmap bitmap,final String path,final String name, final int appIconResId, final int appNameResId) {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Scales to screen width keeping the aspect ratio in integer math. For example, a
				// 540x960 bitmap on a 1080 px wide screen becomes 1080x1920 (960*1080/540).
				// Multiplying before dividing means only the final fraction is dropped.
				int widthPixels = activity.getResources().getDisplayMetrics().widthPixels;
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, widthPixels, (bitmap.getHeight()  * widthPixels / bitmap.getWidth()), false);
				// mixAllBitmap recycles the scaled copy it is given, so it is not used after this
				// call.
				return doMixAndWrite(activity, path, name, scaledBitmap, appIconResId, appNameResId);
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				UserApp.LogD(SCREENSHOT_BUG,"开始分享,路径："+result);
				// A null result means writing failed, and nothing is shared; this path has no
				// result callback.
				if (!TextUtils.isEmpty(result)) {
					shareData(activity,result);
				}
			}
			
			
		}.execute();
	}
	
	/**
	 * 方法描述：		 截图并且分享
	 * @param activity	RecyclerView或者ScrollView所在的Activity
	 * @param targetView	View
	 * @param customRV	用于计算截图高度的View
	 * @param path	路径
	 * @param name 图片名字
	 * @param result 分享结果监听
	 */
	public static void shot(final Activity activity, final View targetView, final View customRV,final String path,final String name, final ScreeshotResult result, final int appIconResId, final int appNameResId) {
		new AsyncTask<String, Integer, String>() {
			// Set in onPreExecute on the UI thread and read in doInBackground. AsyncTask runs
			// those two in that order, so the field is filled before use.
			private Bitmap baseBitmap;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				//通过这个可以得出控件的宽高
				
				baseBitmap = createBaseBitmap(activity,targetView,customRV);
				// The bitmap comes from createBaseBitmap, so when customRV is given, only the part
				// of targetView above customRV's top fits. Drawing below that falls outside the
				// canvas.
				Canvas canvas = new Canvas(baseBitmap);
				// The view is drawn on the UI thread onto an off-screen canvas.
				targetView.draw(canvas);
			}

			@Override
			protected String doInBackground(String... params) {
				return doMixAndWrite(activity, path, name, baseBitmap, appIconResId, appNameResId);
			}
			
			@Override
			protected void onPostExecute(String imagePath) {
				super.onPostExecute(imagePath);
				
				UserApp.LogD(SCREENSHOT_BUG,"开始分享,路径："+imagePath);
				//分享图片
				if (!TextUtils.isEmpty(imagePath)) {
					// An empty path means failure. On success, the share dialog opens before
					// result.success receives the path.
					shareData(activity,imagePath);
					//回调
					if (result != null) {
						result.success(imagePath);
					}
				} else {
					if (result != null) {
						result.failed();
					}
				}
			}
		}.execute();
	}
	
	private static String doMixAndWrite(Activity act,String path,String name,Bitmap createBaseBitmap, int appIconResId, int appNameResId){
		// mixAllBitmap recycles both appIcon and the base bitmap, so neither is usable after this
		// method.
		Bitmap appIcon = BitmapFactory.decodeResource(act.getResources(), appIconResId);
		
		Bitmap mixAllBitmap = mixAllBitmap(createBaseBitmap, appIcon, act, true, appNameResId);
		
		Bitmap scaledBitmap = createScaledBitmap(mixAllBitmap);
		
		// These checks keep clean-up from touching bitmaps already recycled inside mixAllBitmap;
		// appIcon is always recycled there.
		if (!appIcon.isRecycled()) {
			appIcon.recycle();
		}
		if (!mixAllBitmap.isRecycled()) {
			mixAllBitmap.recycle();
		}
		// An IOException makes the method return null, which callers read as failure. The finally
		// block recycles scaledBitmap on both outcomes.
		try {
			UserApp.LogD(SCREENSHOT_BUG,"合成图片成功开始写存储卡");
			writeBitmapToPath(scaledBitmap, path, name);
			UserApp.LogD(SCREENSHOT_BUG,"写存储卡成功");
		} catch (IOException e) {
			e.printStackTrace();
			UserApp.LogD(SCREENSHOT_BUG,"写存储卡失败");
			e.printStackTrace();
			return null;
		}finally{
			if (!scaledBitmap.isRecycled()) {
				scaledBitmap.recycle();
			}
		}
		// Built the same way writeBitmapToPath names the file, so the returned path points at the
		// file just written.
		String appendPathAndName = appendPathAndName(path, name);
		return appendPathAndName;
	}
	
	private static Bitmap createBaseBitmap(Activity activity, View targetView, View customRV){
		int targetWidth = targetView.getWidth();
		
		int targetHeight = targetView.getHeight();
		
		//默认header的高度使用customRV的顶部
		int topHeight = 0;
		
		// With customRV, the height becomes customRV's top on screen as corrected by
		// mathTopHeight. A result of 0 falls back to the full targetView height.
		if (customRV != null) {
			int[] headLocation = new int[2];
			customRV.getLocationOnScreen(headLocation);

			topHeight = mathTopHeight(activity,headLocation[1]);

		}
		// Width always matches targetView; height follows the rule above. For example, customRV at
		// screen y 300 with a 75 px status bar gives 225.
		Bitmap bp = Bitmap.createBitmap(targetWidth, topHeight==0?targetHeight:topHeight, BP_CONFIG);
		
		return bp;
	}
	
	private static int mathTopHeight(Activity act,int topHeight){
		int topLInY = topHeight;
		// On KitKat and later with a translucent status bar, the screen y is returned unchanged,
		// without subtracting the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WindowManager.LayoutParams attributes = act.getWindow().getAttributes();
			int flags = attributes.flags;
			if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) {
				return topLInY;
			}
			
		}
		Rect rect = new Rect();
		act.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// Otherwise the visible frame's top, the status bar height, is subtracted; for example,
		// 300 - 75 = 225.
		topLInY -= rect.top;
		return topLInY;
	}
	
	private static View findScrollView(View v){
		View scrollView = null;
		// Only direct children are checked, and the first RecyclerView or ScrollView wins. A
		// non-ViewGroup, or a list nested deeper, gives null and no scrolling.
		if (v instanceof ViewGroup) {
			ViewGroup root = (ViewGroup) v;
			int childCount = root.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = root.getChildAt(i);
				if (child instanceof RecyclerView) {
					scrollView = child;
					break;
				}
				if (child instanceof ScrollView) {
					scrollView = child;
					break;
				}
			}
		}
		return scrollView;
	}
	/**
	 * 方法描述：	将Bitmap对象存储为png在本地
	 *@param bitmap 图片
	 *@param path 路径
	 *@param name 图片名字
	 *@throws IOException
	 */
	private static void writeBitmapToPath(Bitmap bitmap,String path,String name) throws IOException{
		File file = new File(path);
		// Creates the whole directory chain when it is missing.
		if (!file.exists()) {
			file.mkdirs();
		}
		
		FileOutputStream fos = new FileOutputStream(appendPathAndName(path, name));
		// The quality argument has no effect for lossless PNG.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
	}
	
	/**
	 * 方法描述：	合成指定的bitmap(上方为目标图，底部左侧二维码，右侧app图标和文字)
	 * @param appNameResId 
	 *@param bitmap				目标Bitmap
	 *@param appIcon				appIcon图片
	 *@param context				context
	 *@param isRecycle			是否需要对传入的目标图片recycle() 
	 *@return
	 */
	private static Bitmap mixAllBitmap(Bitmap bitmap, Bitmap appIcon, Context context, boolean isRecycle, int appNameResId) {
		Bitmap newBp;
		float right = 0;
		float leftAndTop = 0;
		
		int sw = 0;
		int sh = 0;
		float radio = 0;
		
		//高度增加180dp
		int heiOffset = CommonUtil.dip2px(context, 180);
		
		// The composite is the source image with a 180dp strip below it, so the width is unchanged
		// and only the height grows.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight() + heiOffset;
		
		Bitmap baserBitmap = Bitmap.createBitmap(width, height, BP_CONFIG);
		Canvas canvas = new Canvas(baserBitmap);
		canvas.drawBitmap(bitmap, 0, 0, null);
		
		newBp = Bitmap.createBitmap(width, heiOffset, BP_CONFIG);
		Canvas mixCV = new Canvas(newBp);
		mixCV.drawColor(Color.WHITE);
		// The footer is painted white by drawing an all-white bitmap just below the source image.
		canvas.drawBitmap(newBp, 0,bitmap.getHeight(), null);
		
		//根据不同渠道修改
		String url = "http://sj.qq.com/myapp/detail.htm?apkName=" + UserApp.getAppPkgName(context);
		// The default is a store detail URL built from the package name. A non-empty online config
		// value "ShareUrl" replaces it.
		String sendParamsUrl = BaseActivityHelper.getOnlineConfigParams("ShareUrl");
		if(sendParamsUrl!=null && !sendParamsUrl.isEmpty()){
			url = sendParamsUrl;
		}
		// 绘制二维码图片，位于底部区域左半部分的中央
		sw = width / 2;
		// sw is the footer's middle x, where the divider sits, and sh is its vertical center on
		// the canvas. For example, a 720x1280 source at density 2 gives sw 360 and sh 180 + 1280 =
		// 1460.
		sh = heiOffset / 2 + bitmap.getHeight();
		//二维码图片
		int squaWH = CommonUtil.dip2px(context, 150);
		Bitmap qrBitmap = EncodingUtils.createQRCode(url, squaWH, squaWH, null, Color.BLACK, Color.parseColor("#eeeeee"));
		RectF rectF2Draw = new RectF();
		// Centers the 150dp QR square in the left half. Both operands are int, so the division
		// truncates before the float store. With sw 360 and squaWH 300, radio is 30 and the QR
		// spans x 30..330 and y 1310..1610.
		radio = (sw - squaWH)/2;
		rectF2Draw.set( radio , sh-squaWH/2 , radio + squaWH , sh+squaWH/2 );
		canvas.drawBitmap(qrBitmap, null, rectF2Draw, null);
		
		//分割线
		Paint linPaint = new Paint();
		linPaint.setStrokeWidth(1);
		linPaint.setColor(Color.parseColor("#dedede"));
		// The divider runs down the middle, inset 50 raw pixels from the footer's top and bottom.
		canvas.drawLine(sw, bitmap.getHeight() + 50, sw, height - 50, linPaint);
		
		//appIcon
		int appIconSize = CommonUtil.dip2px(context, 50);
		int appIconOffset = CommonUtil.dip2px(context, 20);
		
		RectF rectF2 = new RectF();
		// The icon starts 20dp right of the divider and is centered on sh; right is reused to
		// place the app name.
		leftAndTop = sw+appIconOffset;
		right = leftAndTop+appIconSize;
		int iconTop = sh-appIconSize/2;
		int iconBottom = iconTop+appIconSize;
		
		//appIcon
		rectF2.set( leftAndTop , iconTop , right , iconBottom );
		canvas.drawBitmap(appIcon, null, rectF2, null);
		
		//app name
		TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.parseColor("#333333"));
		// Text sizes are raw pixels, while positions and icon sizes use dp.
		textPaint.setTextSize(40);
		String appName = context.getResources().getString(appNameResId);
		// The name sits 10dp right of the icon, with its baseline 18 px below the center line.
		canvas.drawText(appName, right + appIconOffset/2, sh+18, textPaint);
		
		//tip
		textPaint.setTextSize(32);
		textPaint.setColor(Color.parseColor("#7a7a7a"));
		String shot_hint = UserApp.curApp().getString(R.string.screenshot_hint);
		// The hint starts at the icon's left edge, with its baseline 20dp below the icon's bottom.
		canvas.drawText(shot_hint, leftAndTop, iconBottom + appIconOffset, textPaint);

		 
        canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG); 
        canvas.restore();
		
		// appIcon and the QR code are always recycled here, and the source only when isRecycle is
		// true; only the returned composite stays live.
		if (isRecycle) {
			bitmap.recycle();
		}
		appIcon.recycle();
		qrBitmap.recycle();
		
		return baserBitmap;
	}
	
	private static Bitmap createScaledBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Caps the width at 720 px with a proportional height; for example, 1080x2280 becomes
		// 720x1520. Narrower images keep their size.
		if (width > 720) {
			height = (int) (height * (720/(width*1.0f)));
			width = 720;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, false);
	}
	
	/**
	 * 方法描述：	directory+时间+PIC_FORMAT
	 *@return
	 */
	private static String addTimestamp(String direcory){
		long currentTimeMillis = System.currentTimeMillis();
		// Appends 14 digits of local time straight after the prefix, with no separator, then
		// ".png". Two shots with the same prefix in the same second get the same name, and the
		// later write replaces the file.
		String cDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(currentTimeMillis));
		StringBuffer sb = new StringBuffer();
		sb.append(direcory);
		sb.append(cDate).append(PIC_FORMAT);
		String result = sb.toString();
		return result;
	}
	
	/**
	 * 方法描述：	拼接路径和名字
	 *@param path 路径
	 *@param name 图片名字
	 *@return
	 */
	private static String appendPathAndName(String path,String name){
		StringBuffer sb = new StringBuffer();
		// Joins with "/" and no check, so a path ending in "/" gives a double slash.
		sb.append(path).append("/").append(name);
		return sb.toString();
	}
	
	/**
	 * 方法描述：	分享到第三方
	 * @param context
	 * @param imagePath 图片路径
	 */
	public static void shareData(final Context context, String imagePath) {
		OnekeyShare oks = new OnekeyShare();
		oks.setImagePath(imagePath);
		// Errors and cancellation show a toast; completion does nothing.
		oks.setCallback(new PlatformActionListener() {
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				UserApp.showToast(UserApp.curApp().getString(R.string.share_faild));
			}
			public void onComplete(Platform arg0, int arg1,HashMap<String, Object> arg2) {
			}
			public void onCancel(Platform arg0, int arg1) {
				UserApp.showToast(UserApp.curApp().getString(R.string.share_cancel));
			}
		});
		oks.show(context);
	}
	
    /** 
     * 方法描述：	获取图片缓存的路径不需要任何权限
     * @param context
     * @return
     */  
    public static String getImageCacheSDPath(Context context) {  
        String path = null;
        // App-private storage under the data directory's parent is used only when external storage
        // is both unmounted and removable. Every other case uses the external cache directory.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) 
        		&& Environment.isExternalStorageRemovable()) {  
        	path = context.getFilesDir().getParent() + "/" + Environment.DIRECTORY_PICTURES;
        } else {  
        	path = context.getExternalCacheDir().getPath();
        }  
        return path;  
    }

}
