/*
 * Loads one native ad through the native ad SDK, downloads its main image and icon with Volley,
 * and shows them as a full-screen interstitial overlay built in code. startRequestAd reads the app
 * and position ids from the config and starts the SDK load. When the ad is ready, onReadyAd in
 * mAdListener queues the image request; a successful image download sets isRquestSuccess, calls
 * notifyRequestAdSuccess and queues the icon request. startShowAd builds the overlay from the
 * stored bitmaps, first with initView and then with initIconView, attaches it to the activity and
 * reports an exposure. The close button, requestTimeOut and onFinishClearCache take the overlay
 * down and clear the flag that isLoaded reports.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.properties.NGANativeAdData;
import cn.alletia.nga.properties.NGANativeController;
import cn.alletia.nga.properties.NGANativeListener;
import cn.alletia.nga.properties.NGANativeProperties;
import cn.alletia.nga.properties.NGAdController;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.game.R;

import java.util.HashMap;
import java.util.Map;

public class AliNativeIntersAdapter extends DAUInterstitialAdapter {
    public final static int ADPLAT_ID = 0;
    /**
     * log replaces this value with a prefix built from the platform id on every call, so this
     * initial text only lasts until the first log.
     */
    private static String TAG = "634------Ali Native Inters";

    private RelativeLayout intersRootView = null;
    private ImageView picView = null;
    /**
     * Loaded flag: the image and icon downloads set it, and the close button and
     * onFinishClearCache clear it. isLoaded returns it, and startShowAd attaches the overlay only
     * while it is true.
     */
    private boolean isRquestSuccess = false;
    /**
     * Raw screen coordinates of the last ACTION_UP on the picture, written by the picture's touch
     * listener; in this code they are only read when logging.
     */
    private int mRawX;
    private int mRawY;
    /**
     * 70dp in pixels, set in startRequestAd. getPictureParams keeps this much height free, and it
     * is the height of the info strip under the picture.
     */
    private int iconLayoutHeight;

    private Bitmap imageBitmap; // ad image bitmap
    private Bitmap iconBitmap; // icon bitmap

    private VolleySingleton singleton;
    private ImageRequest imageRequest;
    private ImageRequest iconRequest;
    private NGANativeController mController;
    private NGANativeAdData nativeData;


    /**
     * 10dp in pixels: it is the strip's left and top padding, half of it is the text left margin,
     * and three times it is reserved when sizing the text width.
     */
    private int paddingLenght;
    private NGANativeProperties mProperties;
    /**
     * Scaled picture size stored by initView; initIconView reuses it to re-center the picture and
     * to size the text.
     */
    private Size picSize;
    private RelativeLayout iconRootView;

    public AliNativeIntersAdapter(Context ctx, DAUInterstitialConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener listener) {
        super(ctx, adzConfig, adPlatConfig, listener);
    }


    /**
     * Plain holder for a pixel width and height.
     */
    class Size{
        public int height;
        public int width;
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");

        // adIdVals is read as "appId,posId". With "a,b", appId is a and pid is b, and any later
        // fields are ignored. Fewer than two fields, or an empty id, returns false and no request
        // is made.
        String adUnitId = adPlatConfig.adIdVals;
        String[] ids = adUnitId.split(",");

        if(ids.length >= 2) {
            String appId = ids[0];
            String pid = ids[1];
            log(" appid : " + appId);
            log(" pid : " + pid);
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(pid)) {
                // The cast requires ctx to be an Activity, which the SDK properties also take.
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return false;
                }
                // Set here because initView and getPictureParams depend on these sizes at show
                // time.
                paddingLenght = CommonUtil.dip2px(ctx, 10);
                iconLayoutHeight = CommonUtil.dip2px(ctx, 70);
                singleton = VolleySingleton.getInstance(UserApp.curApp());

                // Asks for a single ad, and onReadyAd reads only index 0.
                Map<String, Object> customParams = new HashMap<String, Object>();
                customParams.put("key_ad_count", 1);
                customParams.put("appId", appId);
                customParams.put("posId", pid);

                mProperties = new NGANativeProperties((Activity) ctx, customParams);
                mProperties.setListener(mAdListener);
                NGASDKFactory.getNGASDK().loadAd(mProperties);
                // true only means the load was started; the result arrives through mAdListener.
                return true;
            }
        }
        return false;

    }

    /**
     * Builds a new overlay on every show: a dimmed root that takes all touches, the centered
     * picture, the close button, and an info strip that starts hidden below the picture.
     */
    private void initView(Bitmap bmp) {

        if (ctx ==null || ((Activity) ctx).isFinishing()) {
            return;
        }
        int sheight = CommonUtil.getScreenHeight(ctx);


        intersRootView = new RelativeLayout(ctx);
        intersRootView.setBackgroundColor(Color.argb(180, 30, 30, 30));
        // 设置全屏点击事件监听,点击不作处理，防止事件穿透到下方view
        intersRootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Consuming every touch on the backdrop keeps the views under the overlay from
                // getting input.
                return true;
            }
        });

        // true selects the branch that fits the bitmap within 90% of the screen while leaving room
        // for the strip.
        picSize = getPictureParams(ctx, bmp, true);


        RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(
                picSize.width,
                picSize.height);
        picParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Centers the picture on its own. For example, a 1920 screen and a 486 picture give a
        // margin of 717; initIconView later shifts it up for the strip.
        picParams.topMargin = (sheight - picSize.height)/2 ;

        picView = new ImageView(ctx);
        // Ids 1 and 2 let the close button and the strip use RelativeLayout rules relative to the
        // picture.
        picView.setId(1);
        picView.setScaleType(ImageView.ScaleType.FIT_XY);
        picView.setImageBitmap(bmp);
        picView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                log(" picView 222 onTouch ");
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    log("picView 222 onTouch mRawX : " + mRawX + "  mRawY : " + mRawY);
                    mRawX = (int) event.getRawX();
                    mRawY = (int) event.getRawY();

                }
                // Returning false only records coordinates and leaves the touch to normal
                // handling.
                return false;
            }
        });
        if(intersRootView!=null) {
            intersRootView.addView(picView,picParams);
        }
        // The default close drawable's intrinsic size is the button size unless the config gives a
        // nonzero size.
        Drawable closeImg = ctx.getResources().getDrawable(R.drawable.ic_ad_close);
        int width = closeImg.getIntrinsicWidth();
        int height = closeImg.getIntrinsicHeight();

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        log(" adPlatConfig.clsbtnPosition : "+ adPlatConfig.clsbtnPosition);
        // Position 1 keeps the default icon and 2 uses the outside-view icon; any other value
        // keeps the default drawable.
        if (adPlatConfig.clsbtnPosition == 1) {
            closeImg = ctx.getResources().getDrawable(R.drawable.ic_ad_close);
        } else if (adPlatConfig.clsbtnPosition == 2) {
            closeImg = ctx.getResources().getDrawable(R.drawable.ic_ad_close_outview);
        }

        String clsbtnSize = adPlatConfig.clsbtnSize;
        log(" clsbtnSize : " + clsbtnSize);
        // The first comma-separated value of clsbtnSize is a width in dp, scaled by density and
        // rounded. For example, "20" at density 3 gives width 60, and height 60, or 96 for
        // position 2. Position 0, a zero value or unparseable text keeps the intrinsic size.
        if (adPlatConfig.clsbtnPosition != 0 && clsbtnSize != null ){

            String[] strings = clsbtnSize.split(",");
            try {
                double parseDouble = Double.parseDouble(strings[0]);
                log(" density : "+ density);
                if( parseDouble != 0){
                    width = (int) (density* parseDouble +0.5);
                    if (adPlatConfig.clsbtnPosition == 2) {
                        height = (int) (width*1.6);
                    }else{
                        height = width;
                    }
                    log(" width : " + width);
                    log(" height : " + height);
                }
            } catch (NumberFormatException e) {
                log(" parseDouble failed"+ e);
            }
        }
        RelativeLayout.LayoutParams closeParam = new RelativeLayout.LayoutParams(width, height);
        // Position 2 puts the button above the picture's top edge; otherwise it overlays the
        // top-right corner. Both cases align it to the picture's right edge.
        if (adPlatConfig.clsbtnPosition == 2) {
            closeParam.addRule(RelativeLayout.ABOVE, picView.getId());
        }else {
            closeParam.addRule(RelativeLayout.ALIGN_TOP, picView.getId());
        }
        closeParam.addRule(RelativeLayout.ALIGN_RIGHT, picView.getId());


        Button closeBtn = new Button(ctx);
        closeBtn.setBackgroundDrawable(closeImg);
        closeBtn.setId(2);
        // A click detaches the overlay, calls notifyCloseAd and clears the loaded flag, so
        // isLoaded stays false until another load succeeds.
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (intersRootView != null) {
                    ViewGroup parent = (ViewGroup) intersRootView
                            .getParent();
                    if (parent != null) {
                        parent.removeView(intersRootView);
                    }
                }
                notifyCloseAd();
                isRquestSuccess =false;

            }
        });
        if(intersRootView!=null) {
            intersRootView.addView(closeBtn, closeParam);
        }


        // The strip is as wide as the picture and iconLayoutHeight tall, directly below it;
        // initIconView makes it visible.
        RelativeLayout.LayoutParams iconPramas = new RelativeLayout.LayoutParams(
                picSize.width,
                iconLayoutHeight);
        iconPramas.addRule(RelativeLayout.BELOW, picView.getId());
        iconPramas.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        iconRootView = new RelativeLayout(ctx);
        iconRootView.setBackgroundColor(Color.argb(255, 255, 255, 255));
        iconRootView.setPadding(paddingLenght,paddingLenght,0,0);
        iconRootView.setVisibility(View.GONE);
        if(intersRootView!=null) {
            intersRootView.addView(iconRootView, iconPramas);
        }

    }

    /**
     * When isFull is true, the scale is the smaller of 0.9·screenWidth/width and (0.9·screenHeight
     * − iconLayoutHeight)/height, which keeps the aspect ratio. For example, a 1080x1920 screen,
     * strip 210 and bitmap 1000x500 give scales 0.972 and 3.036, so the result is 972x486. When
     * false, the result is a square 80% of screen width whatever the bitmap is. initView always
     * passes true.
     */
    private Size getPictureParams(Context context, Bitmap bmp, boolean isFull) {

        // 获取屏幕的宽和高
        float screenWidth = BaseActivityHelper.getScreenWidth(context);
        float screenHeight = BaseActivityHelper.getScreenHeight(context);
        // 获取图片的宽和高
        float width = bmp.getWidth();
        float height = bmp.getHeight();
        float scale = 1;
        if (isFull) { // 整半屏动画，图片缩放到屏幕的0.9
            // 计算图片缩放比例
            float scaleWidth = screenWidth * 0.9f / width;
            float scaleHeight = (screenHeight * 0.9f - iconLayoutHeight) / height;
            scale = scaleHeight > scaleWidth ? scaleWidth : scaleHeight;
            width = (int) (width * scale);
            height = (int) (height * scale);
        } else {// 半屏动画,图片缩放到屏幕的0.8
            // 计算图片缩放比例
            scale = 0.8f;
            width = (int) (screenWidth * scale);
            height = width;
        }
        Size size = new Size();
        size.width = (int)width;
        size.height = (int)height;
        return size;
    }

    /**
     * Queues a Volley request for the icon with no size cap and RGB_565. Success stores iconBitmap
     * and sets the loaded flag; failure only logs and leaves iconBitmap null, and initIconView
     * then hides the icon view. It is called only after the main image arrives.
     */
    private void requestIcon() {
        log(" requestIcon");

        iconRequest = new ImageRequest(nativeData.getIconUrl(), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                if(response!=null){
                    log(" Icon请求成功");
                    isRquestSuccess = true;
                    iconBitmap = response;
                }

            }
        }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log(" Icon请求失败");

            }
        });
        singleton.addToRequestQueue(iconRequest);
    }


    /**
     * Fills the strip with the icon, the description, the title and a small label, and moves the
     * picture up so the picture and strip are centered together. It does nothing after a timeout
     * or when initView built no overlay.
     */
    private void initIconView(Bitmap bitmap) {
        if(isTimeOut){
            return;
        }
        if (ctx ==null || ((Activity) ctx).isFinishing() || intersRootView==null || picView==null) {
            return;
        }
        int sheight = CommonUtil.getScreenHeight(ctx);
        RelativeLayout.LayoutParams picParams = (RelativeLayout.LayoutParams)picView.getLayoutParams();
        picParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // For example, a 1920 screen, a 210 strip and a 486 picture give a margin of
        // (1920−210−486)/2 = 612.
        picParams.topMargin = (sheight - iconLayoutHeight - picSize.height )/2 ;
        iconRootView.setVisibility(View.VISIBLE);

        // The icon is a 50dp square at the strip's left edge.
        int iconlenght = CommonUtil.dip2px(ctx,50);
        RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(iconlenght,iconlenght);
        iconParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        ImageView iconView = new ImageView(ctx);
        Drawable drawable = new BitmapDrawable(bitmap);
        iconView.setBackgroundDrawable(drawable);
        iconView.setId(996);
        iconRootView.addView(iconView,iconParam);
        if (bitmap==null){
            iconView.setVisibility(View.GONE);
        }

        // The text width is the picture width minus the icon width and three paddings. For
        // example, at density 3 that is 972 − 150 − 90 = 732.
        int miniPadding = paddingLenght*3;
        int textXLenght = picSize.width - CommonUtil.dip2px(ctx,50) - miniPadding;
        RelativeLayout.LayoutParams textParam1 = new RelativeLayout.LayoutParams(textXLenght,CommonUtil.dip2px(ctx,25));
        textParam1.addRule(RelativeLayout.RIGHT_OF,iconView.getId());
        textParam1.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        textParam1.leftMargin = paddingLenght/2;
        TextView desctv = new TextView(ctx);
        desctv.setText(nativeData.getDesc());
        desctv.setTextColor(Color.parseColor("#333333"));
        desctv.setSingleLine();
        desctv.setEllipsize(TextUtils.TruncateAt.END);
        desctv.setId(997);
        iconRootView.addView(desctv,textParam1);

        RelativeLayout.LayoutParams textParam2 = new RelativeLayout.LayoutParams(textXLenght,CommonUtil.dip2px(ctx,25));
        textParam2.addRule(RelativeLayout.RIGHT_OF,iconView.getId());
        textParam2.addRule(RelativeLayout.BELOW,desctv.getId());
        textParam2.leftMargin = paddingLenght/2;
        TextView titleTv = new TextView(ctx);
        titleTv.setText(nativeData.getTitle());
        titleTv.getPaint().setFakeBoldText(true);
        titleTv.setSingleLine();
        titleTv.setTextColor(Color.parseColor("#333333"));
        iconRootView.addView(titleTv,textParam2);

        // A small dimmed label reading "广告" (ad) at the strip's bottom-right.
        TextView advertTv = new TextView(ctx);
        advertTv.setBackgroundColor(Color.argb(180, 30, 30, 30));
        advertTv.setTextColor(Color.rgb(180, 180, 180));
        advertTv.setTextSize(9);
        advertTv.setText("广告");
        RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        parameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, iconView.getId());

        parameters.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, iconView.getId());

        iconRootView.addView(advertTv, parameters);

    }



    @Override
    public void onFinishClearCache() {
        isRquestSuccess = false;
        if(intersRootView!=null){
            intersRootView.removeAllViews();
            ViewGroup parent = (ViewGroup) intersRootView
                    .getParent();
            if (parent != null) {
                parent.removeView(intersRootView);
            }
        }

        if (mAdListener!=null){
            mAdListener = null;
        }
        if (imageRequest!=null){
            imageRequest.cancel();
        }
        if (iconRequest!=null){
            iconRequest.cancel();
        }
        if (imageBitmap!=null){
            imageBitmap.recycle();
            imageBitmap =null;
        }
        if (iconBitmap!=null){
            iconBitmap.recycle();
            iconBitmap = null;
        }

    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // Logs, then hands off to the inherited finish().
        finish();

    }
    @Override
    public void startShowAd() {
        // The overlay is rebuilt from the stored bitmaps on each call. If no image was downloaded,
        // the old or null overlay is kept and the checks below decide whether anything is shown.
        if(imageBitmap!=null){
            initView(imageBitmap);
            initIconView(iconBitmap);
        }


        Activity activity = (Activity) ctx;
        if (activity == null || activity.isFinishing() || intersRootView ==null) {
            return;
        }
        if(isRquestSuccess) {
            log(" 展示广告");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // A view can have only one parent, so any earlier attachment is removed before
            // addContentView.
            ViewGroup parent = (ViewGroup) intersRootView.getParent();
            if (parent != null) {
                parent.removeView(intersRootView);
            }
            activity.addContentView(intersRootView, params);
            //计算广告曝光
            nativeData.exposure(picView);
            notifyShowAd();
        }
    }

    @Override
    public boolean isLoaded() {
        return isRquestSuccess;
    }

    private void log(String msg) {
        // The prefix follows the current platId each time a message is logged.
        TAG = (adPlatConfig.platId + "------Ali Native Inters ");
        DAULogger.LogDByDebug(TAG + msg);
    }

    /**
     * SDK callbacks: only onReadyAd, onClickAd and onErrorAd act; the others only log.
     */
    private NGANativeListener mAdListener = new NGANativeListener() {
        @Override
        public void onAdStatusChanged(NGANativeAdData adData, int status, Map<String, String> extraMsg) {
            log("onAdStatusChanged");
        }

        @Override
        public void onShowAd() {
            log("onShowAd");
        }

        @Override
        public void onRequestAd() {
            log("onRequestAd");
        }

        @Override
        public <T extends NGAdController> void onReadyAd(T controller) {
            // A ready ad is ignored after a timeout or once the activity is gone, with nothing
            // reported.
            if(isTimeOut || ctx == null || ((Activity)ctx).isFinishing()){return;}
            log("onReadyAd");
            //请求成功
            mController = (NGANativeController) controller;
            if(isTimeOut || ctx == null || ((Activity)ctx).isFinishing()){return;}

            // Only the first ad is used, matching the count of one requested. If its image list is
            // empty or its first URL is empty, a failure is reported.
            nativeData = mController.getAdList().get(0);
            String url = nativeData.getImgList().size() > 0 ? nativeData.getImgList().get(0) : null;
            log(" request success getImgUrl : " + url);
            log(" request success getIconUrl : "+ nativeData.getIconUrl());


            if(TextUtils.isEmpty(url)){
                log(" imgUrl 为空");
                notifyRequestAdFail(TAG+" request failed");
                return;
            }

            log(" 开始请求网络图片");
            // After a timeout the response is ignored. Otherwise the image is stored, the ad is
            // marked loaded and success is reported before the icon is fetched, so a show may
            // build the strip before the icon arrives.
            imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    if(isTimeOut){
                        return;
                    }

                    log(" 网络图片请求成功");
                    imageBitmap = response;
                    isRquestSuccess = true;
                    notifyRequestAdSuccess();
                    requestIcon();

                }
            }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Download errors after a timeout are dropped; otherwise a failure is reported
                    // with the tag.
                    if(isTimeOut){return;}

                    log(" 网络图片请求失败");
                    notifyRequestAdFail(TAG+" 网络图片请求失败");

                }
            });
            singleton.addToRequestQueue(imageRequest);
        }

        @Override
        public void onCloseAd() {
            log("onCloseAd");
        }

        @Override
        public void onClickAd() {
            // 点击跳转第三方回调
            log("onClickAd");
            // Clicks reported by the SDK are forwarded through notifyClickAd.
            notifyClickAd();
        }

        @Override
        public void onErrorAd(int errorCode, String msg) {

            // SDK errors after a timeout are ignored; otherwise the SDK message goes to
            // notifyRequestAdFail.
            if(isTimeOut){return;}
            log(" onADError paramAdError : " +msg);
            notifyRequestAdFail(msg);

        }

    };

}
