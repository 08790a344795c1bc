/*
 * Downloads the images for one feed ad and turns them, plus the ad's texts, into ready-made views
 * stored on the FeedAdsGameInfo. start picks the main image URL and runs a SyncTask on the app
 * thread pool, which enqueues a Volley ImageRequest. On success it either fetches the icon as well
 * or goes straight to startDrawAdsData. That method builds the picture layout and the icon, title,
 * subtitle and action views, attaches brand logos once the layout is measured, and reports through
 * the delegate. The same info object is read and written along the whole chain, and each start
 * leads to at most one delegate callback.
 */
package com.weltaria.game.feed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.weltaria.common.UserApp;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.game.R;

import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

public class AsynRequestAdsData {
	private static final String TAG = "Feed " + AsynRequestAdsData.class.getSimpleName();
	
	/**
	 * Ids given to the generated views, so whatever places them can look each one up.
	 */
	public static final int VIEWID_PICTURE = 500;
	public static final int VIEWID_ICON = 501;
	public static final int VIEWID_TITLE = 502;
	public static final int VIEWID_SUBTITLE = 503;
	public static final int VIEWID_ACTION = 504;

	private Context ctx;
	private FeedAdsGameInfo info ;
	/**
	 * Result callback. onResponse receives the same info object after its view fields have been
	 * filled.
	 */
	public interface AsynRequestAdsDataDelegate
    {
		void onResponse(FeedAdsGameInfo info);
        void onErrorResponse(String error);
    }
	
	private AsynRequestAdsDataDelegate delegate;
	
	
	public AsynRequestAdsData(Context ctx,FeedAdsGameInfo info,AsynRequestAdsDataDelegate delegate){
		this.ctx = ctx;
		this.info = info;
		this.delegate = delegate;
	}
	
	public void start(){
		final String url = getFeedAdsDataUrl(info);
		// A null or empty URL for the chosen image ends the request at once with an error.
		if (TextUtils.isEmpty(url)) {
			notifyOnErrorResponse("请求URL为空");
			return;
		}
		UserApp.LogD(TAG, "开始请求主图素材："+url);
		ExecutorService es = UserApp.curApp().getThreadPool();
		SyncTask task = new SyncTask(url, new AsyntaskDelegate() {
			
			@Override
			public void onResponse(Bitmap data) {
				if(data==null){
					notifyOnErrorResponse("获取广告主图为空");
					return;
				}
				
				// The main image has arrived. A second request, for the icon, is made only when
				// needLoadIcon allows it.
				if(needLoadIcon(data,info)){
					startAnsyRequestIcon(info,data);
				}else{
					startDrawAdsData(info, data, null);		
				}
					
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				notifyOnErrorResponse("请求"+url+"出错:"+error.getMessage());
			}
		});
		// With no pool, the task is not submitted, so neither delegate method is called.
		if(es!=null){
			es.execute(task);
		}
	}

    /**
     * With a null delegate, the result is dropped silently.
     */
    private void notifyOnResponse(FeedAdsGameInfo info){
		if(delegate!=null)
			delegate.onResponse(info);
	}
	
	private void notifyOnErrorResponse(String error){
		if(delegate!=null)
			delegate.onErrorResponse(error);
	}

	
	private void startAnsyRequestIcon(final FeedAdsGameInfo info,final Bitmap pictureBitmap){
		UserApp.LogD(TAG, "开始请求ICON素材："+info.icon_url);
		SyncTask task = new SyncTask(info.icon_url, new AsyntaskDelegate() {
			
			@Override
			public void onResponse(Bitmap data) {
				startDrawAdsData(info, pictureBitmap, data);		
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
                // An icon failure does not stop the flow; drawing continues without an icon
                // bitmap.
                startDrawAdsData(info, pictureBitmap, null);
			}
		});
		ExecutorService es = UserApp.curApp().getThreadPool();
		if(es!=null){
			es.execute(task);
		}
	}
	
	private String getFeedAdsDataUrl(FeedAdsGameInfo info){
		// Big ads use img_url as the main image. Other ads use icon_url, so for them the main
		// image is the icon.
		return info.isBigGameAds()?info.img_url:info.icon_url;
	}
	
	private boolean needLoadIcon(Bitmap bitmap,FeedAdsGameInfo info){
        // True for a big ad with an icon URL whose title is non-empty or whose subtitle is empty.
        // An empty icon_url passes the null test and is still requested.
        return info.isBigGameAds()&&info.icon_url!=null&&(!TextUtils.isEmpty(info.title)||TextUtils.isEmpty(info.sub_title));
	}
	
	private void startDrawAdsData(final FeedAdsGameInfo info,Bitmap bitmap,Bitmap iconBitmap){

		// No views are built when the context is missing or belongs to an Activity that is
		// finishing.
		if(ctx==null||(ctx instanceof Activity&&((Activity)ctx).isFinishing())){
			notifyOnErrorResponse("ctx为空，不继续渲染");
			return;
		}
		
		if(bitmap==null){
			notifyOnErrorResponse("获取广告主图为空");
            return;
		}
		
		UserApp.LogD(TAG, "开始渲染Data广告素材");

		final RelativeLayout pictureLayout = new RelativeLayout(ctx);
		
		// Aspect test, with the float cast avoiding integer division. A 1280x720 image gives 1.78,
		// above 1.2, so it is shown as a full picture. A 200x200 image gives 1.0 and is treated as
		// an icon.
		if((float)bitmap.getWidth()/bitmap.getHeight()>1.2f){
			ImageView picture = new ImageView(ctx);
			picture.setImageBitmap(bitmap);
			picture.setId(VIEWID_PICTURE);
			picture.setAdjustViewBounds(true);
			picture.setScaleType(ScaleType.FIT_XY);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			pictureLayout.addView(picture,params);
			info.hasPicture = true;
			// In picture mode, the icon slot takes the separately loaded icon, which may be null.
			// In icon mode, the main image itself stays as the icon.
			bitmap = iconBitmap;
		}else{
			UserApp.LogD(TAG, "主图为Icon，切换布局模式");
			info.hasPicture = false;
		}
		
		// Logos are added after the first layout pass, because sizing for non-big ads needs the
		// layout's measured width. On API 16 and later the listener is removed after it runs.
		pictureLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				addLogo2Ads(info, pictureLayout);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					pictureLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
		
		
		info.picture_viewGroup = pictureLayout;
		// Because && binds tighter than ||, the text views are built when an icon bitmap exists,
		// or when both title and subtitle are non-empty. Otherwise only the picture layout is set
		// on info.
		if (bitmap != null || !TextUtils.isEmpty(info.title) && !TextUtils.isEmpty(info.sub_title)) {
			final ImageView icon = new ImageView(ctx);
			icon.setId(VIEWID_ICON);
			icon.setImageBitmap(bitmap);
			info.icon_view = icon;
			
			final TextView title = new TextView(ctx);
			title.setText(info.title);
			title.setId(VIEWID_TITLE);
			TextPaint tp = title.getPaint();
			tp.setFakeBoldText(true);
			title.setSingleLine();
			title.setTextColor(Color.parseColor("#FFFFFF"));
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			title.setMaxEms(10);
			title.setEllipsize(TruncateAt.END);
			title.setMaxLines(1);
			
			info.title_view = title;
			
			final TextView subTitle = new TextView(ctx);
			subTitle.setText(info.sub_title);
			subTitle.setId(VIEWID_SUBTITLE);
			subTitle.setSingleLine();
			subTitle.setTextColor(Color.parseColor("#FFFFFF"));
			subTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
			subTitle.setMaxEms(20);
			subTitle.setEllipsize(TruncateAt.END);
			subTitle.setMaxLines(1);
			
			info.sub_title_view = subTitle;
			
			Button action = new Button(ctx);
			action.setId(VIEWID_ACTION);
			action.setText(info.getClickButtonTxt(ctx));
			action.setTextSize(10);
			// The button is display-only and takes no clicks itself.
			action.setClickable(false);
			action.setPadding(0, 0, 0, 0);
			
			info.active_view = action;
		}
		
		notifyOnResponse(info);
	}
	
	private void addLogo2Ads(FeedAdsGameInfo info,RelativeLayout layout) {
		boolean gdtAds = info.isCompanyAds("GDT");
		boolean ttAds = info.isCompanyAds("TTAd");
		// GDT ads get their own logo; every other ad gets the generic one.
		Bitmap logo = BitmapFactory.decodeResource(ctx.getResources(), gdtAds?R.drawable.logo_gdt:R.drawable.guanggao);
		if(logo!=null){
			ImageView gdPic = new ImageView(ctx);
			gdPic.setImageBitmap(logo);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			int wWidth  = logo.getWidth();
			int wHeight  = logo.getHeight();
			// Big ads use a fixed width of 40dp for GDT or 30dp otherwise, with height scaled to
			// keep the aspect ratio. For example, an 80x40 logo with a 60px target gets scale 0.75
			// and becomes 60x30. Other ads use a third of the layout width, so a 300px layout
			// gives a 100px-wide logo.
			if(info.isBigGameAds()){
				float dWith = CommonUtil.dip2px(ctx, gdtAds?40:30);
				float scale = dWith / wWidth;
		        lp.width = (int) (wWidth * scale);
		        lp.height = (int) (wHeight * scale);
			}else{
				float dWith = layout.getWidth()/3.0f;
				float scale = dWith / wWidth;

		        lp.width = (int) (wWidth * scale);
		        lp.height = (int) (wHeight * scale);
			}
	        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			gdPic.setLayoutParams(lp);
			layout.addView(gdPic);
		}
		
		// TT ads get an extra square logo at bottom-left, alongside the one at bottom-right.
		if(ttAds){
			ImageView gdPic = new ImageView(ctx);
			gdPic.setBackgroundResource(CtUrlHelper.getIdByName("drawable","tt_ad_logo_small"));
			
			gdPic.setScaleType(ScaleType.FIT_XY);
			DisplayMetrics dm = new DisplayMetrics();
		    ((WindowManager) ctx
		            .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
		            .getMetrics(dm);
		    float desity = dm.density;
		    
		    // Rounds to the nearest pixel. At density 3.0, 30*3/2+0.5 = 45.5 gives 45px; for
		    // non-big ads, 20*3/2+0.5 = 30.5 gives 30px.
		    int widthScale = (int) (30 * desity / 2 + 0.5f);
		    if(!info.isBigGameAds()){
		    	widthScale = (int) (20 * desity / 2 + 0.5f);
		    }
		    
		    int heightScale = widthScale ;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(widthScale, heightScale);
	        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	        lp.setMargins(0, 0, 0, 0);
			gdPic.setLayoutParams(lp);
			layout.addView(gdPic);
		}
	}
	
	/**
	 * TimerTask serves only as a Runnable for the executor. run just enqueues the Volley request,
	 * so the request queue does the download itself and the pool thread returns at once.
	 */
	private class SyncTask extends TimerTask{

		String url ;
		AsyntaskDelegate delegate;
		public SyncTask(String url,AsyntaskDelegate delegate){
			this.url=url;
			this.delegate = delegate;
		}
		
		@Override
		public void run() {
			try {
				Listener<Bitmap> resListener = new Listener<Bitmap>() {
					@SuppressLint("NewApi")
					public void onResponse(Bitmap response) {
						
						if(delegate!=null)
							delegate.onResponse(response);
					}
				};
				
				ErrorListener errListener = new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(delegate!=null)
							delegate.onErrorResponse(error);	
					}
				};
				
				// A max width and height of 0 mean no downscaling. RGB_565 uses 2 bytes per pixel
				// instead of 4 and keeps no alpha.
				ImageRequest re = new ImageRequest(
						url, resListener, 0, 0, 
						ScaleType.CENTER, Config.RGB_565, errListener);
				// Uses a 5-second timeout with up to 3 retries.
				re.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				VolleySingleton.getInstance(ctx).addToRequestQueue(re);
			} catch (Exception e) {
				// Exceptions are only logged, and no delegate callback follows.
				UserApp.LogE(TAG, "获取广告素材线程异常，error:" + e.getMessage());
			}
		}

	}
	private interface AsyntaskDelegate {
		public void onResponse(Bitmap data);

		public void onErrorResponse(VolleyError error);

	}
}
