/*
 * Builds and runs one ad slot as a RelativeLayout. It fetches the ad description through BaseData,
 * builds the content (an html WebView, a bitmap or gif, or subclass hooks for txt, img_txt and
 * video) inside a hidden rootView, and reports each step through setAdStatus to a DBTDelegate and
 * to TrackUtils. Callers must construct, then call load(), which creates the handler and rootView
 * before requesting, and call show() only after RequestSuccess. The handler drives the skip
 * countdown and show tracking, and close() or onDestroy() tear down the shared data, rootView and
 * handler.
 */
package com.weltaria.api.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.weltaria.api.file.ComAssetsFile;
import com.weltaria.api.gif.GifImageRequest;
import com.weltaria.api.gif.GifImageView;
import com.weltaria.api.utils.BaseDataDelegate;
import com.weltaria.api.utils.Constant;
import com.weltaria.api.utils.CustomWebView;
import com.weltaria.api.utils.DBTDelegate;
import com.weltaria.api.utils.DownLoadUtils;
import com.weltaria.api.utils.FileUtils;
import com.weltaria.api.utils.Logger;
import com.weltaria.api.utils.Position;
import com.weltaria.api.utils.RequestUtil;
import com.weltaria.api.utils.ResponseData;
import com.weltaria.api.utils.SDKCommonFunc;
import com.weltaria.api.utils.TrackUtils;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.utils.TypeUtil;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.weltaria.common.act.FeedBackAct;

import java.io.File;
import java.io.FileOutputStream;

public class BaseView extends RelativeLayout implements Handler.Callback {


	/**
	 * Holds the ad content, logo, label and close controls; created hidden in load(), made visible
	 * in show(), and set to null by close().
	 */
	protected RelativeLayout rootView;
	protected Context ctx = null;
	/**
	 * Used as the log tag, and setAdStatus auto-shows on success for every value except "itst",
	 * "video" and "feeds".
	 */
	protected String positionType = "";
	/**
	 * Set only in doApiData; most methods below dereference it, so they may run only after the API
	 * request succeeded.
	 */
	protected ResponseData data = null;
	/**
	 * Created in load() with this class as its callback; close() and onDestroy() set it to null,
	 * which makes addCloseButton, handleMessage and show() stop early.
	 */
	protected Handler handler = null;

	private DBTDelegate listener = null;


	private long mImgRequest = 0;

	/**
	 * Created lazily in request(); the click and RequestSuccess paths call doTrack on it, so
	 * request() must have run first.
	 */
	public TrackUtils trackUtils = null;

	protected RequestUtil dbtRequestUtil;

	protected VolleySingleton volleySingleton;

	/**
	 * Set true by onTouchListener on any touch and reset by adsClickAction;
	 * shouldOverrideUrlLoading uses it to tell a user tap from a navigation with no touch.
	 */
	private boolean touchWebview;

	/**
	 * Sent with the request and compared in handleMessage against 22 and 23 to decide whether the
	 * show is tracked.
	 */
	protected int mApiID = 0;

	private String mAppID;

	private String mLocationID;


	/**
	 * getCloseButtomType matches data.getCloseType() against these ordinals, so the declaration
	 * order is the value read from the response: 0 hidden, 1 skip, 2 transparent, 3 inside, 4
	 * outside. Reordering changes that mapping.
	 */
	public enum CloseButtomType {
		CLOSEBUTTONTYPE_HIDDEN,
		CLOSEBUTTONTYPE_SKIP,
		CLOSEBUTTONTYPE_TRNSPARENT,
		CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW,
		CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW
	}

	/**
	 * The ordinals travel as Message.what; handleMessage acts only on MSG_SKIP_COUNTDOWN and
	 * MSG_TRACK_SHOW.
	 */
	protected enum MsgWhat {
		MSG_SKIP_COUNTDOWN,
		MSG_BANNER_ROTATE,
		MSG_INSERT_ROTATE,
		MSG_TRACK_SHOW
	};

	/**
	 * show() and isLoadAds() compare ordinals, so declaration order matters: show() accepts any
	 * status declared at or after RequestSuccess.
	 */
	public enum AdStatus {
		RequestStart,          	// 开发加载数据
		LoadAPIFail,			// 接口请求失败
		LoadAPICuccess,    		// 接口请求成功
		RequestFail,           	// 请求失败
		RequestSuccess,        	// 请求成功
		ShowAPI,               	// 展示
		ClickAPI,              	// 点击
		CloseAPI,
		Destory,               	// 销毁
		Complete,              	// 播放完成
	}

	/**
	 * Null until the first setAdStatus call, which show() and isLoadAds() treat as not loaded.
	 */
	protected AdStatus adStatus;

	/**
	 * Stores the ids and listener and prepares RequestUtil and the shared Volley queue from the
	 * application context; it creates no views and no handler, which load() does.
	 */
	public BaseView(Context ctx, String positionType, int dbtApiId, String appID, String locationID, DBTDelegate listener) {
		super(ctx);
		this.ctx = ctx;
		this.positionType = positionType;
		this.listener = listener;
		mApiID = dbtApiId;
		mAppID = appID;
		mLocationID = locationID;
		Logger.LogD(positionType, " mApiID : " + mApiID);

		dbtRequestUtil = new RequestUtil();
		dbtRequestUtil.initParams(ctx);


		volleySingleton = VolleySingleton
				.getInstance(ctx.getApplicationContext());

	}

	/**
	 * Empty hook run at the end of load(), after the request has been started.
	 */
	protected void startRotateCountDown() {

	}

	/**
	 * The handler and rootView must exist before request(), because the async callbacks add views
	 * to rootView and addCloseButton returns early without a handler. rootView stays GONE until
	 * show().
	 */
	public void load() {
		handler= new Handler(this);
		rootView = new RelativeLayout(ctx);
		rootView.setVisibility(View.GONE);
		Logger.LogD(positionType, "load mApiID : " + mApiID);
		request(mApiID, mAppID, mLocationID);
		startRotateCountDown();
	}

	/**
	 * Returns false before RequestSuccess or after close() cleared the handler. A video ad goes to
	 * the showView() hook; every other ad attaches rootView through addRootView(). For "itst" the
	 * bitmap kept by doImageSuccess is handed to addImages only now. Show tracking is posted as a
	 * message so that handleMessage reports ShowAPI.
	 */
	public boolean show() {
		if (adStatus == null || adStatus.ordinal() < AdStatus.RequestSuccess.ordinal() || handler == null) {
			Logger.LogD(positionType, "广告未加载成功，请确定在加载成功之后在调用show函数");
			return false;
		}

		Logger.LogD(positionType, " data.getIsVideoAd() : " + data.getIsVideoAd() + "  data.getAdType() : " + data.getAdType());
		if (data.getIsVideoAd() && "video".equals(data.getAdType())) {
			showView();
		} else {
			if ("itst".equals(data.getPositionType()) && mIntersBitmap != null) {
				addImages(mIntersBitmap);
			}
			rootView.setVisibility(View.VISIBLE);
			addRootView(rootView);
		}
		Logger.LogD(positionType, "广告View设置为Visible");

		Message msg = new Message();
		msg.what = MsgWhat.MSG_TRACK_SHOW.ordinal();
		handler.sendMessage(msg);
		return true;
	}
	
	/**
	 * True only for RequestSuccess, ShowAPI and ClickAPI, so unlike show() it is false after
	 * CloseAPI, Destory or Complete.
	 */
	public boolean isLoadAds(){
		boolean isrequestSuccess = false;
		if (adStatus != null && (adStatus.ordinal() == AdStatus.RequestSuccess.ordinal() || adStatus.ordinal() == AdStatus.ShowAPI.ordinal() || adStatus.ordinal() == AdStatus.ClickAPI.ordinal())) {
			isrequestSuccess = true;
		}
		
		return isrequestSuccess;
		
	}

	/**
	 * Empty hooks in the base class; subclasses supply rotation, video and view attachment.
	 */
	public void setRotate(boolean isYes) {
	}
	
	public void removeVideo(){} 
	
	public void showView(){}
	
	public void  doVideo(){}
	
	/**
	 * The base does nothing, so rootView is attached to a window only by a subclass override.
	 */
	protected void addRootView(RelativeLayout rootView){	}

	/**
	 * Reports CloseAPI to the delegate before any teardown, so the callback fires even when
	 * rootView is already null because load() never ran or close() ran before. Clearing the
	 * handler cancels any pending countdown and show-tracking messages and makes later show()
	 * calls fail.
	 */
	public void close() {
		Logger.LogD(positionType, "关闭广告");
		removeVideo();
		setAdStatus(AdStatus.CloseAPI);
		if(rootView == null) {
			return;
		}
		
		// The html WebView is the child that addHtml gave id 101; it is destroyed here so it stops
		// loading and releases its cache.
		if(data != null && "html".equals(data.getAdType())){
			WebView view = (WebView)SDKCommonFunc.getChildViewByTag(rootView, 101);
			view.clearHistory();
			view.clearCache(true);  
			view.destroy();
		}
		if(handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		// Removes the children first and then detaches rootView from whatever parent addRootView
		// gave it.
		rootView.removeAllViews();
		ViewGroup vg = (ViewGroup) rootView.getParent();
		if(vg != null)
			vg.removeView(rootView);
		rootView = null;
	}

	/**
	 * Default full-size params for the WebView; subclasses override them to size html ads.
	 */
	protected RelativeLayout.LayoutParams getHtmlLayoutParams() {
		return new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * A zero width or height makes addCloseButton fall back to WRAP_CONTENT for both.
	 */
	protected int getCloseBtnWidth() {
		return 0;
	}

	protected int getCloseBtnHeight() {
		return 0;
	}

	/**
	 * Both ids are trimmed before sending, so they must be non-null. The "Track_request" URL is
	 * built here and passed to BaseData along with them.
	 */
	protected void request(int dbtApiId, String appID, String locationID) {

		if(trackUtils == null) {
			trackUtils = new TrackUtils(this.ctx, volleySingleton, dbtApiId, positionType);
		}

		BaseData baseData = new BaseData(this.ctx, positionType);

		String url = RequestUtil.getDobestTrackURL(this.ctx, positionType, "Track_request", dbtApiId);
		appID = appID.trim();
		locationID = locationID.trim();
		baseData.request(dbtApiId, appID, locationID, url,  new BaseDataDelegate() {
			@Override
			public void onRecieveSuccess(ResponseData d) {
				// Both callbacks drop the result once the Activity is finishing or onDestroy
				// cleared ctx; the cast means ctx must be an Activity.
				if (ctx == null || ((Activity)ctx).isFinishing()) {
					return;
				}
				doApiData(d);
			}

			@Override
			public void onRecieveFailed(String error) {
				if (ctx == null || ((Activity)ctx).isFinishing()) {
					return;
				}
				setAdStatus(AdStatus.LoadAPIFail, "API数据请求错误:" + error);
			}
		});
	}

	/**
	 * LoadAPICuccess notifies nobody, since setAdStatus returns early for it. The response is
	 * tagged with this slot's positionType before it is stored. A self-served response uses its
	 * bundled bitmap, or re-initialises the asset zip when there is none. Other responses are
	 * routed by adType, and an unknown type builds nothing and reports no failure.
	 */
	private void doApiData(ResponseData d) {
		Logger.LogD(positionType, "数据获取成功，开始处理数据。");
		setAdStatus(AdStatus.LoadAPICuccess);
		d.setPositionType(positionType);
		this.data = d;

		if(d.getDbtApiResponse()) {
			Bitmap bitmap = d.getImgView();
			if (bitmap != null) {
				addImages(bitmap);
			} else {
				ComAssetsFile.setZipFileExists(null);
				ComAssetsFile.initZipFile(ctx);
			}

		}else {
			if("html".equals(d.getAdType())){
				doHtml();
			}
			else if("img".equals(d.getAdType())){
				doImage();
			}
			else if("txt".equals(d.getAdType())){
				doTxt();
			} else if ("img_txt".equals(d.getAdType())) {
				doImageTxt(null);
			} else if ("video".equals(d.getAdType())) {
				doVideo();
			}
		}
	}



	/**
	 * Reset by each doHtml call: errorCount makes RequestFail fire once, finishCount makes success
	 * fire once, and startCount is only counted.
	 */
	private int startCount = 0;
	private int finishCount = 0;
	private int errorCount = 0;
	
	private void doHtml() {
		Logger.LogD(positionType, "开始处理html广告");

		startCount = 0;
		finishCount = 0;
		errorCount = 0;
		
		WebViewClient client = new  WebViewClient(){
			@Override    
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				Logger.LogD(positionType, "点击html广告:" + url);
				String configParams = "1";
				configParams = BaseActivityHelper.getOnlineConfigParams(ctx, "ApiAutoJump");
				UserApp.LogD("AutoSkip", "configParams："+ configParams);
				configParams = TextUtils.isEmpty(configParams)?"1":configParams;
				if(touchWebview){
					UserApp.LogD("AutoSkip", "点击html广告");
				}else{

					UserApp.LogD("AutoSkip", "试图自动跳转的广告信息 "+"mApiID:"+mApiID+" mAppID:"+mAppID+" mLocationID:"+mLocationID+" html:"+data.getHtmlUrl());
					BaseActivityHelper.onEvent("ApiAutoJumpTrack",TypeUtil.ObjectToString(mApiID));

					Throwable e = new Throwable("自动跳转的Html广告信息 "+"mApiID:"+mApiID+" mAppID:"+mAppID+" mLocationID:"+mLocationID+" html:"+data.getHtmlUrl());
					BuglyLog.e("AutoSkip", "试图自动跳转的广告信息 "+"mApiID:"+mApiID+" mAppID:"+mAppID+" mLocationID:"+mLocationID+" html:"+data.getHtmlUrl());
					CrashReport.postCatchedException(e);

					if("1".equals(configParams)){
						return true;
					}
				}
				// The same URL is passed as both deep link and target, so adsClickAction tries it
				// as a deep link first.
				adsClickAction(null, url, url);  
				return true;
			}  
			
			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				 Logger.LogD(positionType, "shouldOverrideKeyEvent");
				return super.shouldOverrideKeyEvent(view, event);
			}

			@Override    
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				startCount++;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
			}
			
			// Both error callbacks report RequestFail only on the first error; later errors only
			// raise the count.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				 Logger.LogD(positionType, "html广告，onReceivedError:code = " + errorCode 
						 + " description = " + description);
				 if(errorCount == 0){
					 setAdStatus(AdStatus.RequestFail);
				 }
				 errorCount++;
			}
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				Logger.LogD(positionType, "html广告，onReceivedSslError = " + error.toString());
				if(errorCount == 0){
					 setAdStatus(AdStatus.RequestFail);
				 }
				errorCount++;
				// The default WebViewClient handling cancels the load after an SSL error.
				super.onReceivedSslError(view, handler, error);
			}
			
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
											   boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
			}  
		};

		// Page progress reaching 100 counts as loaded; because finishCount guards it, the logo and
		// label are added and success is reported only once even when progress hits 100 again.
		WebChromeClient chromeClient = new WebChromeClient() {  
		    @Override  
		    public void onProgressChanged(WebView view, int newProgress) {
		        super.onProgressChanged(view, newProgress);
		        if(newProgress == 100){
		        	if(finishCount == 0){
			        	Logger.LogD(positionType, "html广告onPageFinished");
			        	setAdStatus(AdStatus.RequestSuccess);
			        	addLogo(view);
						addAdsFont();
		        	}
		        	finishCount++;
		        }
		    }

		};
		
		
		
		// The WebView is attached to rootView before addHtml, so the close button it adds lands
		// beside it in the same container.
		rootView.removeAllViews();
		WebView webView = new CustomWebView(ctx);
		webView.setWebViewClient(client);  
		webView.setWebChromeClient(chromeClient);		
		Logger.LogD(positionType, "add WebView");
		rootView.addView(webView, getHtmlLayoutParams());
		addHtml(webView);
		

	}
	
	
	/**
	 * An empty URL returns without any status, so the caller hears nothing. Volley's 0, 0 size
	 * means no downscaling, and RGB_565 halves memory per pixel compared with ARGB_8888.
	 */
	private void doImage(){
		
		String imgUrl = data.getUrl();
		Logger.LogD(positionType, "开始处理图片广告 url ：" + imgUrl);
		if(TextUtils.isEmpty(imgUrl)){
			return;
		}
		if(imgUrl.endsWith(".gif")){
			RequestGifImage(imgUrl);
		}else{

			ImageRequest mImageRequest = new ImageRequest(imgUrl, doImageSuccess, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, doImageFail);
			volleySingleton.addToRequestQueue(mImageRequest);
		}
	}

	private void RequestGifImage(String imgUrl) {
		GifImageRequest mGifImageRequest = new GifImageRequest(imgUrl,doGifImageSuccess , doImageFail );
		Logger.LogD(positionType, " RequestGifImage ");
		volleySingleton.addToRequestQueue(mGifImageRequest);
	};
	

	private Response.Listener<byte[]> doGifImageSuccess = new Response.Listener<byte[]>() {

		@Override
		public void onResponse(byte[] response) {
			addGifImages(response);
		}
	};

	/**
	 * The gif view gets id 100, the anchor addAdsFont looks up. The base getGifParams returns
	 * null, so without a subclass override this method stops before adding the view or reporting
	 * success. Self-served responses skip the logo; the label, close button and touch handling are
	 * always added.
	 */
	protected void addGifImages(byte[] response) {

		Logger.LogD(positionType, "addGifImages ctx is null " + (ctx == null));
		if (ctx != null && !((Activity) ctx).isFinishing()) {

			if (response == null) {
				Logger.LogW(positionType, "gif 为空");
				return;
			}
			GifImageView gifImageView = new GifImageView(ctx);
			gifImageView.setId(100);
			gifImageView.setGifResource(response);
			gifImageView.play();

			LayoutParams params = getGifParams(response);
			if (params == null) {
				Logger.LogW(positionType, "params 为空");
				return;
			}



			rootView.addView(gifImageView, params);

			if (!data.getDbtApiResponse()) {
				addLogo(gifImageView);
			}
			addAdsFont();
			addCloseButton(gifImageView);

			gifImageView.setOnTouchListener(onTouchListener);
			setAdStatus(AdStatus.RequestSuccess);


		}
	}

	protected LayoutParams getGifParams(byte[] response) {
		return null;
	}
	
	/**
	 * For "itst" the bitmap is kept until show() and success is reported now; every other slot
	 * places it at once through addImages.
	 */
	private Response.Listener<Bitmap> doImageSuccess = new Response.Listener<Bitmap>() {

		@Override
		public void onResponse(Bitmap response) {

			if (ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}
			
			if (response == null) {
				Logger.LogW(positionType, "图片广告bitmap为空");
				return;
			}
			if ("itst".equals(data.getPositionType())) {
				mIntersBitmap = response;
				setAdStatus(AdStatus.RequestSuccess);
			} else {
				addImages(response);
			}

		}
	};
	
	/**
	 * After showing the logo, it is cached as a PNG under the local directory with a name taken
	 * from the logo URL, which is the file addLogo looks for next time. PNG is lossless, so the
	 * quality value 90 has no effect.
	 */
	private Response.Listener<Bitmap> doLogoSuccess = new Response.Listener<Bitmap>() {

		@Override
		public void onResponse(Bitmap response) {

			
			if (ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}
			if (response == null) {
				Logger.LogD(positionType, "尝试获取网络Logo图片失败");
				return;
			}
			Logger.LogD(positionType, "尝试获取网络Logo图片成功");
			addLogoToView(response);
			if (FileUtils.getLocatDirPath() != null) {
				File file;
				String fileName = null;
				FileOutputStream fos;
				fileName = SDKCommonFunc.getUrlFileName(data.getLogoUrl(), ".png");
				file = new File(FileUtils.getLocatDirPath() + "/" + fileName);
				try {
					fos = new FileOutputStream(file);
					response.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	


	/**
	 * Used for both the image and the gif request; any Volley error becomes RequestFail with its
	 * message.
	 */
	private Response.ErrorListener doImageFail = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}
				setAdStatus(AdStatus.RequestFail, "图片广告请求错误:" + error.getMessage());
		}

	};
	
	/**
	 * A failed logo only logs; the ad keeps its success status and shows without a logo.
	 */
	private Response.ErrorListener doLogoFail = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}
			Logger.LogD(positionType, "尝试获取网络Logo图片失败");
			
		}

	};
	
	
	protected  void addText(View view,String link_type,String link){}
	
	/**
	 * The html is written to a file named after positionType and that returned location is loaded.
	 * Id 101 is the value close(), onDestroy(), addAdsFont() and addLogoToView() pass to
	 * getChildViewByTag.
	 */
	protected void addHtml(WebView view){
		view.loadUrl(SDKCommonFunc.writeHtml2File(ctx, positionType+".html", data.getHtmlUrl()));
		view.setId(101);
		view.setOnTouchListener(onTouchListener);
		addCloseButton(view);
	}


	/**
	 * Subclasses override this to place the bitmap; the base only reports the status.
	 */
	protected  void addImages(Bitmap response){

		// For network interstitials the success status was already set when the bitmap arrived,
		// so it is not set a second time here; self-served ones arrive with their bitmap.
		if (!"itst".equals(data.getPositionType()) || data.getDbtApiResponse()) {
			setAdStatus(AdStatus.RequestSuccess);
		}

	};

	/**
	 * Empty hooks for text, image-with-text and icon ads, filled in by subclasses.
	 */
	protected  void doTxt(){
		
	};
	
	protected void doImageTxt(Bitmap icon){
		
	};
	
	protected void addIcon(Bitmap response){
		
	};
	
	/**
	 * The local cache file is named from the logo URL. When it is missing, the logo is fetched,
	 * and an empty URL means no logo at all; when it is present, it is decoded, and a file that
	 * fails to decode is skipped.
	 */
	protected  void addLogo(View view){
		String fileName = SDKCommonFunc.getUrlFileName(data.getLogoUrl(), ".png");
		File file = new File(FileUtils.getLocatDirPath() + "/" + fileName);
		if(!file.exists()){
			String url = data.getLogoUrl();
			Logger.LogD(positionType, "本地logo不存在,尝试获取网络logo:" + url);
			if(TextUtils.isEmpty(url)){
				return;
			}
			ImageRequest mImageRequest = new ImageRequest(url, doLogoSuccess, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, doLogoFail);
			volleySingleton.addToRequestQueue(mImageRequest);
		}else{
			Logger.LogD(positionType, "读取本地logo:" + fileName);
			Bitmap b = BitmapFactory.decodeFile(file.getPath());
			if (b != null) {
				addLogoToView(b);
			}
		}
		
		
	};
	
	
/**
 * 增加广告字样
 */
	protected void addAdsFont() {

		if (ctx == null) {
			return;
		}
		TextView tv = new TextView(ctx);
		// Alpha 180 of 255 gives a semi-transparent dark backing behind the grey label text.
		tv.setBackgroundColor(Color.argb(180, 30, 30, 30));
		tv.setTextColor(Color.rgb(180, 180, 180));
		tv.setTextSize(9);
		tv.setText(ctx.getResources().getString(CtUrlHelper.getIdByName("string", "api_ad")));

		// The label anchors to the html view found with 101, or, for self-served and "img" ads, to
		// the view found with 100; otherwise it sits at rootView's bottom-left.
		int adsAdd = -1;
		View view = null;
		if ("html".equals(data.getAdType())) {
			view = SDKCommonFunc.getChildViewByTag(this.rootView, 101);
			if (null != view) {
				adsAdd = view.getId();
			}
		} else if (data.getDbtApiResponse() || "img".equals(data.getAdType())) {
			view = SDKCommonFunc.getChildViewByTag(this.rootView, 100);
			if (null != view) {
				adsAdd = view.getId();
			}
		}
		RelativeLayout.LayoutParams adparams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		if (adsAdd == -1) {
			adparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			adparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		} else {
			adparams.addRule(RelativeLayout.ALIGN_BOTTOM, adsAdd);
			adparams.addRule(RelativeLayout.ALIGN_LEFT, adsAdd);
		}

		if (this.rootView != null)
			this.rootView.addView(tv, adparams);

	}

	
	/**
	 * Same anchoring as the label but at the bottom-right corner; self-served responses are not
	 * matched here, so their logo falls back to rootView's corner.
	 */
	private void addLogoToView(Bitmap response){
		int logoAdd = -1;
		View view = null;
		if ("html".equals(data.getAdType())) {
			view = SDKCommonFunc.getChildViewByTag(this.rootView, 101);
			if (null != view) {
				logoAdd = view.getId();
			}
		} else if ("img".equals(data.getAdType())) {
			view = SDKCommonFunc.getChildViewByTag(this.rootView, 100);
			if (null != view) {
				logoAdd = view.getId();
			}
		}
		LayoutParams logoParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		logoParams.setMargins(0, 0, 0, 0);



		if (logoAdd == -1) {
			logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		} else {
			logoParams.addRule(RelativeLayout.ALIGN_BOTTOM, logoAdd);
			logoParams.addRule(RelativeLayout.ALIGN_RIGHT, logoAdd);
		}

		final ImageView imageView = new ImageView(ctx);
		imageView.setImageBitmap(response);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setPadding(0, 0, 0, 0);

		if(rootView != null) {
			rootView.addView(imageView,logoParams);
		}
	}

	/**
	 * Does nothing once close() has cleared the handler. The anchor is t's id, and a view with no
	 * id returns View.NO_ID, which is -1, so it falls back to rootView's top-right like a null t.
	 * CLOSEBUTTONTYPE_TRNSPARENT has no branch and adds nothing.
	 */
	protected void addCloseButton(View t){

		if (handler == null) return;
		Logger.LogD(positionType, "开始添加关闭按钮");
		int closeAdd = -1;
		if (null != t) {
			closeAdd = t.getId();
		}
		CloseButtomType  type = getCloseButtomType();
		if(CloseButtomType.CLOSEBUTTONTYPE_HIDDEN.equals(type) ){
			Logger.LogD(positionType, "不添加关闭按钮");
			return;
		}else if(CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW.equals(type)){
			int close_id = SDKCommonFunc.getIdByName(ctx, "drawable", "ic_ad_close");
			Drawable drawable = this.ctx.getResources().getDrawable(close_id);

			Button button = new Button(ctx);
			button.setBackgroundDrawable(drawable);
			button.setPadding(0, 0, 0, 0);
			// Ids 103, 104 and 105 mark the inside, outside and skip variants.
			button.setId(103);
			button.setOnClickListener(closeClick);

			// 图片大小
			int w = getCloseBtnWidth();
			int h = getCloseBtnHeight();
			if(w ==0 || h== 0){
				w = LayoutParams.WRAP_CONTENT;
				h = LayoutParams.WRAP_CONTENT;
			}
			Logger.LogD(positionType, "关闭按钮在广告View内:"+w+"-"+h);
			RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(w,h);
			if(closeAdd == -1) {
				r.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				r.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			} else {
				r.addRule(RelativeLayout.ALIGN_TOP, closeAdd);
				r.addRule(RelativeLayout.ALIGN_RIGHT, closeAdd);
			}
			r.setMargins(0, 0, 0, 0);
			rootView.addView(button,r);
		} else if(CloseButtomType.CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW.equals(type)){
			/* 关闭按钮在广告View外面 */
			Logger.LogD(positionType, "广告样式为：广告外部");
			int close_id = SDKCommonFunc.getIdByName(ctx, "drawable", "ic_ad_close_outview");
			Drawable drawable = this.ctx.getResources().getDrawable(close_id);

			final Button button = new Button(ctx);
			button.setBackgroundDrawable(drawable);
			button.setId(104);
			button.setPadding(0, 0, 0, 0);
			button.setOnClickListener(closeClick);

			// 图片大小
			int w = getCloseBtnWidth();
			int h = getCloseBtnHeight();
			if(w ==0 || h== 0){
				w = LayoutParams.WRAP_CONTENT;
				h = LayoutParams.WRAP_CONTENT;
			}
			Logger.LogD(positionType, "关闭按钮在广告View外:"+w+"-"+h);
			final RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(w,h);

			if(closeAdd == -1) {
				r.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				r.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			} else {
				r.addRule(RelativeLayout.ALIGN_TOP, closeAdd);
				r.addRule(RelativeLayout.ALIGN_RIGHT, closeAdd);
			}
			r.setMargins(0, 0, 0, 0);
			rootView.addView(button,r);

			// After the first layout pass, a negative top margin equal to the button's height
			// lifts it above the anchor's top edge; the listener removes itself so the margin is
			// applied once.
			button.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							r.setMargins(0, -button.getHeight(), 0, 0);
							button.setLayoutParams(r);

							button.getViewTreeObserver().removeGlobalOnLayoutListener(this); // 避免多次调用
						}
					});
		} else if (CloseButtomType.CLOSEBUTTONTYPE_SKIP.equals(type)) {
			/* 跳过样式 */
			Logger.LogD(positionType, "广告样式为：跳过广告");

			// Sizes are in dp scaled by density. Example: density 2 and a 100x40 icon give a
			// 140x120 tap area, top and right margins of 20 and 40, a countdown inset of 15 and a
			// skip-text inset of 14.
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
			final float density = dm.density;


			int iresId = SDKCommonFunc.getIdByName(ctx, "drawable", "ic_ad_skip");
			Drawable drawable = this.ctx.getResources().getDrawable(iresId);

			final RelativeLayout ad  = new RelativeLayout(ctx);
			ad.setBackgroundDrawable(drawable);
			ad.setPadding(0, 0, 0, 0);
			ad.setId(105);

			int iconW = drawable.getIntrinsicWidth();
			int iconH = drawable.getIntrinsicHeight();

			LayoutParams adParam = new RelativeLayout.LayoutParams(iconW, iconH);
			adParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			int w = (int)(iconW + 20 * density);
			int h = (int)(iconH + 40 * density);

			RelativeLayout wp = new RelativeLayout(ctx);
			wp.setOnClickListener(closeClick);
			RelativeLayout.LayoutParams wp_params = new RelativeLayout.LayoutParams(w, h);

			wp_params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			wp_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

			wp.addView(ad, adParam);
			wp_params.setMargins(0, (int)(10 * density), (int)(20 * density), 0);
			rootView.addView(wp, wp_params);

			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			p.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			p.setMargins((int) (iconW * 0.15F), 0, 0, 0);
			TextView closeTv = new TextView(ctx);
			// Integer seconds: a countdown of 5500 ms shows "5". handleMessage then counts this
			// text down each second.
			closeTv.setText(Integer.toString(data.getCountDown() / 1000));
			closeTv.setTextColor(Color.WHITE);
			ad.addView(closeTv, p);

			RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			p1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			p1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			p1.setMargins(0, 0, (int) (iconW * 0.14F), 0);

			TextView skipTv = new TextView(ctx);
			skipTv.setText(Constant.Ln_Skip);
			skipTv.setTextColor(Color.WHITE);

			ad.addView(skipTv, p1);
			skipTv.setOnClickListener(closeClick);

			Message msg = new Message();
			msg.what = MsgWhat.MSG_SKIP_COUNTDOWN.ordinal();
			msg.obj = closeTv;

			handler.sendMessageDelayed(msg, 1000);

		}
	}
	
	/**
	 * Reads the deep link and the "atu" action URL from data, strips all spaces, and hands both to
	 * the three-argument overload; with no data it does nothing.
	 */
	protected void adsClickAction(Position pos){
 		if(data != null){
		String dpUrl = data.getAdDeepLink();
		if(dpUrl != null){
			dpUrl = dpUrl.replaceAll(" ", "");
		}
		Logger.LogW(positionType, "dpUrl : " + dpUrl);
		String url = TypeUtil.ObjectToStringDef(data.getUrlAction().get("atu"), null);
		if(url != null){
			url = url.replaceAll(" ", "");
		}

		Logger.LogW(positionType, "url : " + url);
		
		adsClickAction(pos, dpUrl, url);
 		}
		}

	protected void adsClickAction(Position pos, String deeplinkUrl, String url) {
			if (data == null) {
				return;
			}

		if(touchWebview){
			touchWebview = false;
			UserApp.LogD("AutoSkip","touchWebview = false");
		}

			/* 先尝试deeplink */
			int deepLinkResult = SDKCommonFunc.deepLink(ctx, deeplinkUrl);
			if (deepLinkResult == 1) {
				Logger.LogW(positionType, "deeplink成功，不在继续打开URL." );
				trackUtils.doTrack(data, "Track_deeplink");
				trackUtils.doTrack(data, "Track_Click", pos);
				return;
			}

			url = TrackUtils.replaceUrl(url,pos);
			String scheme = "http";
			if(!TextUtils.isEmpty(url) && !url.startsWith(scheme)) {

				deepLinkResult = SDKCommonFunc.deepLink(ctx, url);
				if (deepLinkResult == 1) {
					trackUtils.doTrack(data, "Track_Click", pos);
					Logger.LogW(positionType, "url不是一个正常的url，尝试使用deeplink打开。");
					return;
				} else if (deepLinkResult == 2) {
					String[] sa = url.split("://");
					if (sa.length > 1) {
						url = url.replace(sa[0], "http");
					}
				}
			}
			if(TextUtils.isEmpty(url)) {
				Logger.LogW(positionType, "点击广告URL为空");
				return;
			}
			if(pos != null) {
				Logger.LogD(positionType, String.format("点击广告,位置为：down(%d, %d),up(%d, %d), url=", pos.down_x,
						pos.down_y, pos.up_x, pos.up_y, url));
			}

			// Action type must be a numeric string: 1 opens FeedBackAct with the URL, 2 downloads
			// (with optional confirmation), 3 opens the market page for the download package, and
			// anything else sends ACTION_VIEW.
			if ( 1 == Integer.parseInt(data.getActionType())) {
				Intent intent = new Intent(ctx, FeedBackAct.class);
				intent.putExtra("url", url);
				ctx.startActivity(intent);
			} else if ( 2 == Integer.parseInt(data.getActionType())) {
				Logger.LogD("API", "DOWNLOAD url: " + url);
					downloadApp(ctx, url, data);
			} else if ( 3 == Integer.parseInt(data.getActionType())) {
				BaseActivityHelper.gotoMaket(ctx,data.getDownloadPackageName(), BaseActivityHelper.getChannelApp());
			} else {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				ctx.startActivity(intent);
			}
			// The click is tracked and ClickAPI is reported after every one of the four branches
			// above.
			trackUtils.doTrack(data, "Track_Click", pos);
			setAdStatus(AdStatus.ClickAPI, "");
		}

	/**
	 * Tries a market URI restricted to the store app's package; if nothing resolves it, it tries
	 * the https store page, and if that also fails to resolve, nothing opens.
	 */
	private void startGooglePlay(Context context, String url) {
		try{
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			Uri uri = Uri.parse("market://details?id=" + data.getPkg());
			Logger.LogD(positionType, "startGooglePlay uri : " + uri);
			intent.setData(uri);      
			intent.setPackage("com.android.vending");  
			Logger.LogD(positionType, "startGooglePlay intent : " + intent.resolveActivity(context.getPackageManager()));
			if(intent.resolveActivity(context.getPackageManager()) != null){  
			    context.startActivity(intent);                          
			}else{
				intent = new Intent(android.content.Intent.ACTION_VIEW);
				uri = Uri.parse("https://play.google.com/store/apps/details?id=" + data.getPkg());
				Logger.LogD(positionType, "startGooglePlay uri : " + uri);
				intent.setData(uri); 
				Logger.LogD(positionType, "startGooglePlay intent2 : " + intent.resolveActivity(context.getPackageManager()));
				if(intent.resolveActivity(context.getPackageManager()) != null){
					context.startActivity(intent);
				}
			}
		}catch(ActivityNotFoundException e){
			Logger.LogD(positionType, "GoogleMarket Intent not found");
		}
	}
	
	/**
	 * Keeps the most recent downloader; each download replaces it.
	 */
	DownLoadUtils mDownLoadUtils;
	/**
	 * When the response asks for confirmation, the download starts only from the positive button
	 * and the neutral button just dismisses; otherwise it starts at once.
	 */
	private void downloadApp(final Context ctx, final String url, final ResponseData data) {

		if (data.isShowDownloadConfirm()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setMessage("下载提示框");
			builder.setPositiveButton("确定下载", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downloadAppAction(ctx, url, data);
					dialog.dismiss();
				}
			});

			builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			downloadAppAction(ctx, url, data);
		}
	}

	private void downloadAppAction(Context ctx, String url, ResponseData data) {
		mDownLoadUtils = new DownLoadUtils(ctx, url, data, trackUtils);
		mDownLoadUtils.downloadAPK();

	}


	protected void setAdStatus(AdStatus s){
		setAdStatus(s,"");
	}
	
	/**
	 * The status is recorded before anything else, so a callback that reads it sees the new value.
	 * Destory and the two load statuses notify nobody. Example for a banner: RequestSuccess tracks
	 * "Track_draw", tells the delegate, then calls show(), whose message leads handleMessage to
	 * report ShowAPI and so onDisplayed.
	 */
	protected void setAdStatus(AdStatus s, String error) {
		adStatus = s;

		if (AdStatus.RequestStart.equals(s) || AdStatus.LoadAPICuccess.equals(s)) {
				return;
		}					    
		if(AdStatus.LoadAPIFail.equals(s)){
			Logger.LogD(positionType, "API请求失败:" + error);
			getDelegate().onRecieveFailed(this, error);
		} else if (AdStatus.RequestFail.equals(s)) {
			  Logger.LogD(positionType, "广告请求失败:" + error);
			  getDelegate().onRecieveFailed(this, error);
		} else if(AdStatus.RequestSuccess.equals(s)){
			 Logger.LogD(positionType, "广告请求成功");
			trackUtils.doTrack(data, "Track_draw");
			getDelegate().onRecieveSuccess(this);
			if (!"itst".equals(this.positionType) && !"video".equals(this.positionType)
					&& !"feeds".equals(this.positionType)) {
				show();
			}
		} else if(AdStatus.ShowAPI.equals(s)){
			getDelegate().onDisplayed(this);
		} else if(AdStatus.ClickAPI.equals(s)){
			getDelegate().onClicked(this);
		} else if(AdStatus.CloseAPI.equals(s)){
			getDelegate().onClosedAd(this);
		} else if (AdStatus.Complete.equals(s)) {
			getDelegate().onCompleted(this);
		}
		 
	}


	 // 监听
	private OnClickListener closeClick = new  OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Logger.LogD(positionType, "手动关闭广告");
			 close();
		}
	};
	
	/**
	 * One Position is reused across gestures, so its down values stay until the next ACTION_DOWN.
	 * When the "atu" value is not a URL it returns false and the view handles the touch itself;
	 * otherwise it consumes every event and clicks on ACTION_UP. Position type 1 stores screen
	 * coordinates; any other stores view coordinates plus per-mille ratios: x=150 in a 600-wide
	 * view gives 250.
	 */
	protected  OnTouchListener onTouchListener  	 = new OnTouchListener() {

		Position position = new Position();

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(!touchWebview){
				UserApp.LogD("AutoSkip","touchWebview = true");
				touchWebview = true;
			}
			String url = TypeUtil.ObjectToStringDef(data.getUrlAction().get("atu"), null);
			UserApp.LogD("AutoSkip", "touchWebview url:"+url);
			if(!SDKCommonFunc.isUrl(url)){
				return false;
			}

			if (data == null) return false;

			int[] location = new int[2];
			v.getLocationOnScreen(location);
			int[] viewSize ={v.getWidth(),v.getHeight()};

			switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					if( data.getClickPositionType() == 1) {
						position.down_x = (int) (location[0] + event.getX());
						position.down_y = (int) (location[1] + event.getY());
					} else {
						position.down_x = (int) (event.getX());
						position.down_y = (int) (event.getY());

						position.down_r_x = (int)(event.getX() / viewSize[0] * 1000.0F);
						position.down_r_y = (int)(event.getY() / viewSize[1] * 1000.0F);
					}
					break;

				case MotionEvent.ACTION_MOVE:	

					break;


				case MotionEvent.ACTION_UP:
					if ( data.getClickPositionType() == 1 ){
						position.up_x   = (int) (location[0] + event.getX());
						position.up_y   = (int) (location[1] + event.getY());
					} else {
						position.up_x   = (int) (event.getX());
						position.up_y   = (int) (event.getY());

						position.up_r_x = (int)(event.getX() / viewSize[0] * 1000.0F);
						position.up_r_y = (int)(event.getY() / viewSize[1] * 1000.0F);
					}
					adsClickAction(position);
                    break;
				case MotionEvent.ACTION_CANCEL:	
					break;


				default:
					break;

			}
			return true;
		}

	};


	
	/**
	 * Matches the response value to the enum ordinals; any other value hides the button, so 1
	 * gives SKIP and 7 gives HIDDEN.
	 */
	protected  CloseButtomType getCloseButtomType(){
		
		int type = data.getCloseType();
		Logger.LogD(positionType, " closeType : " + type);
		
		if(type == CloseButtomType.CLOSEBUTTONTYPE_HIDDEN.ordinal()){
			return CloseButtomType.CLOSEBUTTONTYPE_HIDDEN;
		}else if(type == CloseButtomType.CLOSEBUTTONTYPE_SKIP.ordinal()){
			return CloseButtomType.CLOSEBUTTONTYPE_SKIP;
		}else if(type == CloseButtomType.CLOSEBUTTONTYPE_TRNSPARENT.ordinal()){
			return CloseButtomType.CLOSEBUTTONTYPE_TRNSPARENT;
		}else if(type == CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW.ordinal()){
			return CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW;
		}else if(type == CloseButtomType.CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW.ordinal()){
			return CloseButtomType.CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW;
		}else{
			
			return CloseButtomType.CLOSEBUTTONTYPE_HIDDEN;
		}
	}

	private DBTDelegate getDelegate() {

		if(listener == null) {
			listener = new DBTDelegate() {

				@Override
				public void onSpreadPrepareClosed() {
					Logger.LogD(positionType, "DBTListener onSpreadPrepareClosed");
				}

				@Override
				public void onRecieveSuccess(View v) {
					Logger.LogD(positionType, "DBTListener onRecieveSuccess");
				}

				@Override
				public void onRecieveFailed(View v, String error) {
					Logger.LogD(positionType, "DBTListener onSpreadPrepareClosed");
				}

				@Override
				public void onDisplayed(View v) {
					Logger.LogD(positionType, "DBTListener onDisplayed");
				}

				@Override
				public void onClosedAd(View v) {
					Logger.LogD(positionType, "DBTListener onClosedAd");
				}

				@Override
				public void onClicked(View v) {
					Logger.LogD(positionType, "DBTListener onClicked");
				}

				@Override
				public void onCompleted(View v) {
					Logger.LogD(positionType, "DBTListener onCompleted");
				}
			};
		}

		return listener;
	}
	
	/**
	 * Holds the "itst" bitmap between its download and show().
	 */
	private Bitmap mIntersBitmap;

	/**
	 * A new Message is built because the one being delivered cannot be sent again. For the
	 * countdown, starting text "3" becomes "2", "1", "0", and the tick after "0" closes, four
	 * seconds in. The message keeps rescheduling in the background, but the text changes only
	 * while in the foreground. Removing queued MSG_TRACK_SHOW copies makes repeated show() calls
	 * track once. Api 23 never tracks a show, and 22 tracks only for action type 2.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if(handler == null) {
			return false;
		}
		Message m = new Message();
		m.what = msg.what;
		m.obj = msg.obj;
		if(msg.what == MsgWhat.MSG_SKIP_COUNTDOWN.ordinal()) {
			TextView tv = (TextView)msg.obj;
			int time = Integer.parseInt(tv.getText().toString());
			if(time != 0) {
				handler.sendMessageDelayed(m, 1000);
				if(SDKCommonFunc.isForeground(ctx)) {
					tv.setText(Integer.toString(time - 1));
				}
			} else {
				close();
			}
		}
		else if(msg.what == MsgWhat.MSG_TRACK_SHOW.ordinal()) {
			Logger.LogD(positionType, "满足条件，开始上报展示.");
			handler.removeMessages(msg.what);
			Logger.LogD(positionType, "mApiID ： " + mApiID + "  data.getActionType() : " + data.getActionType());
			if ((mApiID == 23) || ((mApiID == 22) && (2 != Integer.parseInt(data.getActionType())))) {
				Logger.LogD(positionType, "do not track show");
			} else {
				Logger.LogD(positionType, "track show");
				trackUtils.doTrack(data, "Track_Show");
			}
			setAdStatus(AdStatus.ShowAPI);
		}
		return false;
	}

	/**
	 * Destory is recorded at once but notifies no delegate. The teardown runs on the UI thread
	 * because it touches views. It drops the listener so later events stop reaching the caller,
	 * destroys the html WebView, detaches rootView, stops the handler, and clears ctx so late
	 * Volley callbacks return early.
	 */
	public void onDestroy() {
		Logger.LogD(positionType, "销毁广告:onDestroy");
		setAdStatus(AdStatus.Destory);
		// Without a context, teardown is skipped and only the Destory status is recorded.
		if (ctx == null) {
			return;
		}
		((Activity)ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        if(listener != null)
		        {
		        	listener = null;
		        }
		        
				if(rootView != null) {
					if(data != null && "html".equals(data.getAdType())){
						WebView view = (WebView)SDKCommonFunc.getChildViewByTag(rootView, 101);
						view.clearHistory();
						view.clearCache(true);  
						view.destroy();
					}
					rootView.removeAllViews();
					ViewGroup vg = (ViewGroup)rootView.getParent();
					if(vg != null) {
						vg.removeView(rootView);
						// rootView is set to null only when it had a parent; a rootView that was
						// never attached keeps its reference after its children are removed.
						rootView = null;
					}
				}
				if(handler != null) {
					handler.removeCallbacksAndMessages(null);
					handler = null;
				}
				ctx = null;
			}
		});
	}

}
