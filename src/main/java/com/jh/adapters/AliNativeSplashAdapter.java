/*
 * Loads one native ad through the NGA SDK, downloads its main image with Volley (or its icon if
 * there is no image) and builds a full-screen splash layout in code on top of rootView.
 * startRequestAd reads "appid,pid" from the platform config and makes sure AliSdkManager has
 * started the SDK. loadSplash then sends the request, and mAdListener.onReadyAd queues the image
 * download. Once the bitmap arrives, success is reported and initView draws the splash; an
 * optional skip badge with a countdown calls closeAd. Every async step checks isTimeOut and
 * whether the Activity is finishing first, and onFinishClearCache removes the views and cancels
 * the pending download.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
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
import com.jh.config.DAUSplashConfig;
import com.jh.listenser.DAUSplashCoreListener;
import com.jh.utils.DAULogger;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.game.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ctx is cast to Activity throughout, so the adapter only works when it was built with an Activity
 * context.
 */
public class AliNativeSplashAdapter extends DAUSplashAdapter {
    private static String TAG = "------Ali Native Splash ";
    public static final int ADPLAT_ID = 0;

    private NGANativeController mController;
    private NGANativeProperties mProperties;
    private ImageRequest mImgRequest;
    /**
     * True when the ad has no image and its icon URL is shown instead; getPictureParams then uses
     * a square size rather than scaling the picture.
     */
    private boolean isVivoIcon = false;
    private VolleySingleton singleton;
    private RelativeLayout splashRootView = null;
    private TextView tv_countDown;
    /**
     * Seconds left on the skip countdown. It is reset from showMaxTime on each request and lowered
     * by one per timer tick in showSkipButton.
     */
    private int timeNumber = 5;

    private NGANativeAdData nativeData;

    /**
     * Pixel size of the ad picture, set by getPictureParams when the layout is built.
     */
    private Size picSize;

    class Size{
        public int width = 0;
        public int height = 0;
    }

    public AliNativeSplashAdapter(ViewGroup viewGroup, Context context, DAUSplashConfig adzConfig,
                                  DAUAdPlatDistribConfig plat, DAUSplashCoreListener coreListener) {
        super(viewGroup, context, adzConfig, plat, coreListener);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // The configured time is truncated toward zero, so 5.9 seconds becomes a 5 second
        // countdown.
        timeNumber = new Double(((DAUSplashConfig) adzConfig).showMaxTime).intValue() ;
        // adIdVals must hold at least "appid,pid". Any fields after the second are ignored, and
        // with fewer than two the method returns false without any failure callback.
        String []strs=adPlatConfig.adIdVals.split(",");
        if (strs.length >= 2) {
            final String appid = strs[0];
            final String pid = strs[1];
            log(" appid : "+appid);
            log(" pid : "+pid);
            if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
                return false;
            }
            if (ctx == null || ((Activity)ctx).isFinishing()) {
                return false;
            }
            singleton = VolleySingleton.getInstance(UserApp.curApp());

            // If the SDK is not started yet, loading waits for the init callback, and an init
            // failure is reported as a failed request. Either way true is returned, because the
            // result arrives later through the notify calls.
            if (!AliSdkManager.getInstance().isInit()) {
                log("广告未初始化");
                AliSdkManager.getInstance().init(ctx, appid, new AliSdkManager.OnAliInitListener() {
                    @Override
                    public void onInitSucceed() {
                        loadSplash(appid, pid);
                    }

                    @Override
                    public void onInitFail() {
                        notifyRequestAdFail("广告未初始化");
                    }
                });
            } else {
                loadSplash(appid, pid);
            }
        } else {
            return false;
        }
        // True only means the request was started; success or failure is reported asynchronously.
        return true;
    }

    /**
     * Asks for exactly one ad (key_ad_count 1). The result comes back through mAdListener, which
     * must already be assigned, as it is by its field initializer.
     */
    private void loadSplash(String appId, String posId) {
        Map<String, Object> params = new HashMap<>();
        params.put("key_ad_count", 1);
        params.put("appId", appId);
        params.put("posId", posId);
        mProperties = new NGANativeProperties((Activity) ctx, params);
        mProperties.setListener(mAdListener);
        NGASDKFactory.getNGASDK().loadAd(mProperties);
    }

    /**
     * SDK callbacks for the native request. Only onReadyAd, onClickAd and onErrorAd act; the
     * others only log.
     */
    private NGANativeListener mAdListener = new NGANativeListener() {

        @Override
        public void onAdStatusChanged(NGANativeAdData nativeAdData, int status, Map<String, String> extraMsg) {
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
            // A late callback after the request timed out, or after the Activity started
            // finishing, is dropped so that nothing is reported or drawn.
            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()) {
                return;
            }
            log("onReadyAd");
            mController = (NGANativeController)controller ;

            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()) {
                return;
            }

            // Only the first ad is used, which matches the single ad asked for in loadSplash.
            nativeData = mController.getAdList().get(0);
            String imgUrl = null ;
            if (nativeData != null && nativeData.getImgList().size() > 0) {
                imgUrl = nativeData.getImgList().get(0);
            }

            log(" request success getImgUrl : "+imgUrl);
            log(" request success getIconUrl : "+nativeData.getIconUrl());

            // Reset on every response so that an icon fallback from an earlier ad does not change
            // the sizing of this one.
            isVivoIcon = false;
            if (TextUtils.isEmpty(imgUrl)) {
                isVivoIcon = true;
                if (nativeData != null) {
                    imgUrl = nativeData.getIconUrl();
                } else {
                    imgUrl = null;
                }
            }
            // Fails only when both the first image URL and the icon URL are empty or null.
            if (TextUtils.isEmpty(imgUrl)) {
                log(" imgUrl 为空");
                notifyRequestAdFail(TAG + " request failed");
                return;
            }

            // Max width and height of 0 let Volley decode the bitmap at full size. RGB_565 uses 2
            // bytes per pixel with no alpha.
            mImgRequest = new ImageRequest(imgUrl,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()) {
                                return;
                            }
                            log(" 网络图片请求成功 ctx ： "+ctx);
                            // Success is reported only after the bitmap is in hand, and the splash
                            // is drawn right after it in the same callback.
                            notifyRequestAdSuccess();
                            initView(response);
                        }
                    }, 0,
                    0,
                    ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()) {
                                return;
                            }
                            log(" 网络图片请求失败");
                            notifyRequestAdFail(TAG + " 网络图片请求失败");
                        }
                    }
            );
            // Goes on the app-wide Volley queue; mImgRequest is kept so that onFinishClearCache
            // can cancel it.
            singleton.addToRequestQueue(mImgRequest);
        }

        @Override
        public void onCloseAd() {
            log("onCloseAd");
        }

        @Override
        public void onClickAd() {
            log("onClickAd");
            notifyClickAd();
        }

        @Override
        public void onErrorAd(int errorCode, String msg) {
            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()) {
                return;
            }
            log(" onADError paramAdError : " + msg);
            notifyRequestAdFail(msg);
        }
    };

    /**
     * Builds the splash in a fixed order: picture, title, description, action button, gradient
     * background, optional skip badge, then the ad label. The show is reported only once every
     * view is attached. The ids 1 and 2 on the picture and title let the BELOW rules stack title
     * under picture and description under title.
     */
    private void initView(Bitmap pictureBitmap) {
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }
        splashRootView = new RelativeLayout(ctx);
        RelativeLayout.LayoutParams splashContainerPara = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView.addView(splashRootView, splashContainerPara);

        // A real image is scaled to 80% of the screen width; an icon fallback becomes a square a
        // quarter of the width.
        picSize = getPictureParams(ctx, pictureBitmap, !isVivoIcon);
        ImageView imageView = new ImageView(ctx);
        imageView.setId(1);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(pictureBitmap);

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
        float screenHeight =  dm.heightPixels;

        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(picSize.width, picSize.height);
        imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Both branches set the same top margin of a quarter of the screen height, for example 480
        // px on a 1920 px tall screen.
        if (isVivoIcon) {
            imgParams.setMargins(0, (int)(screenHeight / 4), 0, 0);
        } else {
            imgParams.setMargins(0, (int)(screenHeight / 4), 0, 0);
        }

        if (splashRootView != null) {
            splashRootView.addView(imageView, imgParams);
        }

        TextView textTitle = new TextView(ctx);
        textTitle.setId(2);

        textTitle.setText(nativeData != null ? nativeData.getTitle() : "");
        textTitle.setTextSize(24);
        textTitle.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleParams.addRule(RelativeLayout.BELOW, imageView.getId());
        titleParams.setMargins(0, 30, 0, 20);
        if (splashRootView != null) {
            splashRootView.addView(textTitle, titleParams);
        }

        TextView textDesc = new TextView(ctx);
        textDesc.setText(nativeData != null ? nativeData.getDesc() : "");
        textDesc.setTextSize(14);
        textDesc.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textParams.addRule(RelativeLayout.BELOW, textTitle.getId());

        if (splashRootView != null) {
            splashRootView.addView(textDesc, textParams);
        }

        //立即点击按钮
        Button btnAction = new Button(ctx);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        btnParams.setMargins(0, 0, 0, 100);

        // The drawable is found by name through reflection on the app's R class, not by a
        // compile-time reference, and getIdByName returns -1 when the name is missing.
        int resID = getIdByName(ctx, "drawable", "btn_action");
        // Checked again after the reflective lookup, just before the Activity's resources are
        // read.
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }
        btnAction.setBackgroundDrawable(ctx.getResources().getDrawable(resID));
        if (splashRootView != null) {
            splashRootView.addView(btnAction, btnParams);
        }

        int[] defaultcolor = new int[]{
                Color.rgb(251, 127, 127),
                Color.rgb(251, 87, 87),
                Color.rgb(249, 56, 56)
        };

        int[] color1 = new int[]{
                Color.rgb(68, 151, 243),
                Color.rgb(49, 124, 417),
                Color.rgb(35, 101, 195)
        };

        int[] color2 = new int[]{
                Color.rgb(255, 129, 9),
                Color.rgb(254, 116, 25),
                Color.rgb(253, 106, 36)
        };

        int[] color3 = new int[]{
                Color.rgb(102, 205, 152),
                Color.rgb(78, 193, 139),
                Color.rgb(60, 185, 129)
        };

        // picks one of the four gradients, 1 keeps the default one
        int colorIndex = new Random().nextInt(4) + 1;
        switch (colorIndex) {

            case 2: {
                defaultcolor = color1;
                break;
            }

            case 3: {
                defaultcolor = color2;
                break;
            }

            case 4: {
                defaultcolor = color3;
                break;
            }
        }

        log(" d : "+colorIndex);

        // The three colours run as a top-to-bottom gradient behind the whole splash.
        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                defaultcolor);

        if (splashRootView != null) {
            splashRootView.setBackgroundDrawable(drawable);
        }

        DAUSplashConfig config = (DAUSplashConfig) adzConfig;
        // With skipBtn set to anything other than 1, no badge and no countdown timer are made, so
        // nothing in this class closes the splash on its own.
        if (config.skipBtn == 1) {
            showSkipButton();
        }

        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }

        TextView adView=new TextView(ctx);
        adView.setBackgroundColor(Color.argb(180, 30, 30, 30));
        adView.setTextColor(Color.WHITE);
        adView.setTextSize(9);
        adView.setText("广告");
        RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The small ad label always sits at the left. It goes to the top in landscape and to the
        // bottom in portrait, and for any other orientation value only the left rule applies.
        int orientation = ctx.getResources().getConfiguration().orientation;
        adViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        } else if(orientation ==Configuration.ORIENTATION_PORTRAIT){
            adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }

        adViewParams.setMargins(2, 0, 2, 0);

        if (splashRootView != null) {
            splashRootView.addView(adView, adViewParams);
        }

        // Exposure is passed to the SDK with the whole splash root view, after the show has been
        // reported.
        notifyShowAd();

        if (nativeData != null) {
            nativeData.exposure(splashRootView);
        }
    }

    //倒计时的跳过按钮
    private void showSkipButton() {
        // Builds the skip badge: the ic_ad_skip drawable at its own size, centred in a larger
        // clickable box at the top-right. The countdown number sits at its left and the bold skip
        // label at its right.
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }
        tv_countDown = new TextView(ctx);

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        float scaleDensity = dm.density;

        Drawable drawable = ctx.getResources().getDrawable(R.drawable.ic_ad_skip);
        RelativeLayout relativeLayout = new RelativeLayout(ctx);
        relativeLayout.setBackgroundDrawable(drawable);
        relativeLayout.setPadding(0, 0, 0, 0);
        int imgwidth = drawable.getIntrinsicWidth();
        int imgheight = drawable.getIntrinsicHeight();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                imgwidth, imgheight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // larger touch area around the skip button
        RelativeLayout skipLayout = new RelativeLayout(ctx);
        skipLayout.setOnClickListener(closeClick);
        // The touch area is the drawable plus 20 dp in width and 40 dp in height; at density 3 a
        // 150x60 px badge gets a 210x180 px box.
        RelativeLayout.LayoutParams relativeslayoutParams = new RelativeLayout.LayoutParams((int)(imgwidth + 20*scaleDensity),(int)(imgheight + 40*scaleDensity));
        relativeslayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        relativeslayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        skipLayout.addView(relativeLayout,layoutParams);
        relativeslayoutParams.setMargins(0, (int)(10*scaleDensity), (int)(20*scaleDensity), 0);
        if (splashRootView != null) {
            splashRootView.addView(skipLayout,relativeslayoutParams);
        }

        RelativeLayout.LayoutParams countDownParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        countDownParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        countDownParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // Each text is inset 15% of the badge width from its edge, for example 30 px on a 200 px
        // wide badge.
        int margins = (int) (imgwidth*0.15f);
        countDownParams.setMargins(margins, 0, 0, 0);


        tv_countDown.setText(Integer.toString(timeNumber));
        tv_countDown.setTextSize(16);
        relativeLayout.addView(tv_countDown,countDownParams);

        RelativeLayout.LayoutParams countSkipParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        countSkipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        countSkipParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        countSkipParams.setMargins(0, 0, margins, 0);

        // The first tick fires after 1 s and then one every second, on the Timer thread. The
        // decrement and the text update are posted to the UI thread. Starting from 5, the label
        // shows 4, 3, 2, 1, 0, and at 0 the timer is cancelled and closeAd runs about 5 seconds
        // after the splash appeared.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                if (ctx == null || ((Activity)ctx).isFinishing()) {
                    return;
                }
                ((Activity)ctx).runOnUiThread(new Runnable(){
                    public void run() {
                        timeNumber--;
                        // After onFinishClearCache clears tv_countDown, ticks still lower
                        // timeNumber but stop here, so they neither update the label nor close the
                        // splash.
                        if (tv_countDown == null) {
                            return;
                        }
                        tv_countDown.setText(String.valueOf(timeNumber));
                        if (timeNumber <= 0) {
                            timer.cancel();
                            closeAd();
                        }

                    }
                });

            }
        }, 1000, 1000);


        TextView textView = new TextView(ctx);
        TextPaint tp = textView.getPaint();
        tp.setFakeBoldText(true);
        textView.setText("跳过");
        textView.setTextSize(16);
        textView.setTextColor(Color.WHITE);
        relativeLayout.addView(textView,countSkipParams);
        // The label and the larger box around the badge share closeClick, so a tap on either one
        // closes the splash.
        textView.setOnClickListener(closeClick);

    }

    private View.OnClickListener closeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            log(" tv_skip onClick");
            closeAd();
        }
    };

    /**
     * Removes the splash from rootView and reports the close. It does nothing when initView never
     * built the splash, or while the Activity is finishing.
     */
    private void closeAd() {
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }
        if (splashRootView == null) {
            return;
        }
        rootView.removeView(splashRootView);
        log(" 关闭广告");
        notifyCloseAd();
    }

    /**
     * Loads "<package>.R", picks the nested class whose name after '$' equals className (for
     * example R$drawable) and reads the static int field called name. Any exception, such as a
     * missing class or field, is logged and -1 is returned.
     */
    public static int getIdByName(Context context, String className, String name) {
        int id = -1;
        try {
            String packageName = context.getPackageName();
            Class<?> r = Class.forName(packageName + ".R");

            Class<?>[] classes = r.getClasses();
            Class desireClass = null;

            for (int i = 0; i < classes.length; ++i) {
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }

            if (desireClass != null) {
                id = desireClass.getField(name).getInt(desireClass);
            }
        } catch (Exception e) {
            DAULogger.LogDByDebug(name+" is not exits");
        }
        return id;
    }

    /**
     * With isFullPicture true the bitmap is scaled to 80% of the screen width with its ratio kept,
     * e.g. a 600x300 bitmap on a 1080 px wide screen becomes 864x432. With false a square of a
     * quarter of the width is used, e.g. 270x270.
     */
    private Size getPictureParams(Context context, Bitmap bitmap, boolean isFullPicture) {
        int maxWidth ;
        float width = BaseActivityHelper.getScreenWidth(context);
        BaseActivityHelper.getScreenHeight(context);
        float bitWidth = bitmap.getWidth();
        float bitHeight = bitmap.getHeight();
        if (isFullPicture) {
            // The ratio can be above 1, so a bitmap narrower than 80% of the screen is scaled up.
            // The final int casts truncate the result.
            float ratio = width * 0.80F / bitWidth;
            bitWidth *= ratio;
            bitHeight *= ratio;
        } else {
            maxWidth = (int) (width * 0.25F);
            bitWidth = maxWidth;
            bitHeight = maxWidth;
        }

        Size size = new Size();
        size.width = (int) bitWidth;
        size.height = (int) bitHeight;
        return size;
    }

    @Override
    public void onFinishClearCache() {
        if (splashRootView != null) {
            splashRootView.removeAllViews();
            ViewParent viewParent = splashRootView.getParent();
            if (viewParent != null) {
                ((ViewGroup)viewParent).removeView(splashRootView);
            }
        }
        log(" onFinishClearCache mImgRequest ： "+mImgRequest);
        if (mImgRequest != null) {
            mImgRequest.cancel();
        }
        if (nativeData != null) {
            nativeData = null;
        }
        if (tv_countDown != null) {
            tv_countDown = null;
        }
    }

    @Override
    public void requestTimeOut() {
        // Timing out is handled by the base class's finish().
        log(" requestTimeOut");
        finish();
    }

    private void log(String msg){
        // TAG is static and rebuilt on each call with this adapter's platId, so all instances
        // share one prefix, and the failure message in onReadyAd reads the latest value.
        TAG = adPlatConfig.platId + "------Ali Native Splash ";
        DAULogger.LogDByDebug(TAG +  msg);
    }

    @Override
    public void onResume() {
        log(" onResume");
        super.onResume();
    }
}
