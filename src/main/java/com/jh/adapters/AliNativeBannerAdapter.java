/*
 * Builds a banner ad from a single native ad loaded through the NGA SDK, then hands the finished
 * view to the base adapter through addAdView. startRequestAd reads the config, stores the screen
 * density, creates the root layout and starts the load. The listener's onReadyAd checks the ad's
 * text and icon URL and queues a Volley image request. Its success callback reports success and
 * then calls initBannerView, which lays out the icon, title, description and label. The load,
 * image and error callbacks recheck isTimeOut and the activity state, so results that arrive after
 * a timeout or after the activity finishes are dropped.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.jh.config.DAUBannerConfig;
import com.jh.listenser.DAUBannerCoreListener;
import com.jh.utils.DAULogger;
import com.weltaria.common.UserApp;

import java.util.HashMap;
import java.util.Map;

public class AliNativeBannerAdapter extends DAUBannerAdapter {
    /**
     * log rewrites this on every call to add the platId prefix, so failure messages built from TAG
     * carry that prefix once anything has been logged.
     */
    private static String TAG = "------Ali Native Banner";

    public final static int ADPLAT_ID = 0;

    private VolleySingleton singleton;

    /**
     * Set in onReadyAd before the timeout check, so it is stored even when the result is then
     * ignored.
     */
    private NGANativeController mController;
    private NGANativeProperties mProperties;
    /**
     * The first ad of the controller's list; initBannerView reads its title and description again
     * when it builds the view.
     */
    private NGANativeAdData nativeData;

    /**
     * Created in startRequestAd, filled by initBannerView and emptied by onFinishClearCache.
     */
    private RelativeLayout bannerRootView = null;
    /**
     * Screen density from startRequestAd, used to turn the banner's 50 dp heights into pixels.
     */
    private float density = 0;

    public AliNativeBannerAdapter(ViewGroup viewGroup, Context context, DAUBannerConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUBannerCoreListener listener) {
        super(viewGroup, context, adzConfig, adPlatConfig, listener);

    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // adIdVals format: "appId,posId"
        String[] datas = adPlatConfig.adIdVals.split(",");
        String appId = "", pid = "";
        if (datas.length >= 2) {
            appId = datas[0];
            pid = datas[1];
        } else {
            return false;
        }
        log(" appid : " + appId);
        log(" pid : " + pid);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
            return false;
        }

        // ctx must be an Activity here and in every later callback, since it is cast without a
        // check.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        singleton = VolleySingleton.getInstance(UserApp.curApp());

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        density = dm.density;

        // The root exists before any callback runs, so initBannerView and onFinishClearCache can
        // both use it.
        bannerRootView = new RelativeLayout(ctx);

        Map<String, Object> map = new HashMap<>();
        map.put("key_ad_count", 1);
        map.put("appId", appId);
        map.put("posId", pid);

        // 创建NGANativeProperties对象
        mProperties = new NGANativeProperties((Activity) ctx, map);
        // 设置广告请求监听器
        mProperties.setListener(mAdListener);

        // Loading is asynchronous; onReadyAd or onErrorAd reports the result.
        NGASDKFactory.getNGASDK().loadAd(mProperties);

        return true;
    }

    private NGANativeListener mAdListener = new NGANativeListener() {

        @Override
        public void onAdStatusChanged(NGANativeAdData nativeAdData, int status, Map<String, String> extra) {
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
            log("onReadyAd");
            mController = (NGANativeController) controller;
            if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing()) {
                // Only the first ad in the list is rendered.
                nativeData = mController.getAdList().get(0);

                String url = (nativeData.getImgList() != null && !nativeData.getImgList().isEmpty()) ? nativeData.getImgList().get(0) : null;
                log(" request success getImgUrl : " + url);

                String title = nativeData.getTitle();
                log(" request success title : " + title);
                String desc = nativeData.getDesc();
                log(" request success desc : " + desc);

                String iconUrl = nativeData.getIconUrl();
                log(" request success url : " + iconUrl);

                // At least one of title or description is needed; if both are empty the request
                // fails at once.
                if (TextUtils.isEmpty(title) && TextUtils.isEmpty(desc)) {
                    log(" 文本为空，没法渲染");
                    notifyRequestAdFail(TAG + " 文本为空，没法渲染");
                    return;
                }

                // An icon is required, so an ad with no icon URL fails even when its text is
                // present.
                if (!TextUtils.isEmpty(iconUrl)) {
                    log(" 开始请求网络图片");
                    // A maximum width and height of 0 make Volley decode the icon at full size, in
                    // RGB_565.
                    ImageRequest imageRequest = new ImageRequest(iconUrl,
                            new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap response) {
                                    // The download finishes after onReadyAd returns, so timeout
                                    // and activity state are checked again here.
                                    if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                                        return;
                                    }

                                    if (response != null) {
                                        log(" 网络图片请求成功");

                                        // Success is reported before the view is built;
                                        // initBannerView checks the same conditions again before
                                        // touching views.
                                        notifyRequestAdSuccess();
                                        initBannerView(response);
                                    } else {
                                        log(" Icon请求失败");
                                        notifyRequestAdFail(TAG + " request failed");
                                    }

                                }
                            }, 0, 0,
                            ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565,
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                                        return;
                                    }
                                    log(" 网络图片请求失败");
                                    notifyRequestAdFail(TAG + " 网络图片请求失败");
                                }
                            });
                    singleton.addToRequestQueue(imageRequest);
                } else {
                    notifyRequestAdFail(TAG + " 网络图片url为空");
                }
            }
        }

        @Override
        public void onCloseAd() {
            log("onCloseAd");
        }

        @Override
        public void onClickAd() {
            log("onClickAd");
            // Clicks are forwarded with no timeout or activity check.
            notifyClickAd();
        }

        @Override
        public void onErrorAd(int code, String message) {
            log("onADError paramAdError---code:" + code + ",message:" + message);
            // SDK errors that arrive after a timeout, or once the activity is finishing, are
            // ignored.
            if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing()) {
                notifyRequestAdFail(message);
            }
        }
    };

    private void initBannerView(Bitmap bitmap) {
        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // Banner height is 50 dp rounded down, e.g. density 3 gives 3 * 100 / 2 + 0.5 = 150.5, so
        // 150 px.
        RelativeLayout.LayoutParams bannerRootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (density * 100 / 2 + 0.5f));
        bannerRootParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        if (bannerRootView != null) {
            bannerRootView.setLayoutParams(bannerRootParams);
        }
        RelativeLayout centerView = new RelativeLayout(ctx);
        centerView.setBackgroundColor(Color.WHITE);
        if (bannerRootView != null) {
            // The same params object is given to the white centre view, so it also fills the width
            // at banner height.
            bannerRootView.addView(centerView, bannerRootParams);
        }

        ImageView iconImageView = new ImageView(ctx);
        // A fixed id lets the title and description use RIGHT_OF to sit beside the icon.
        int imageId = 1;
        iconImageView.setId(imageId);
        iconImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        centerView.addView(iconImageView);

        if (bitmap != null) {
            RelativeLayout.LayoutParams iconViewParams = getPictureParams(ctx, bitmap, false);
            // The margin is in raw pixels, not dp, so it looks narrower on dense screens.
            iconViewParams.setMargins(12, 0, 0, 0);
            iconImageView.setImageBitmap(bitmap);
            iconImageView.setLayoutParams(iconViewParams);
        }

        String title = nativeData.getTitle();
        String desc = nativeData.getDesc();
        if (title != null && !title.isEmpty()) {
            TextView centerViewTitle = new TextView(ctx);
            centerViewTitle.setText(title);
            centerViewTitle.setTextSize(15);
            centerViewTitle.setSingleLine();
            centerViewTitle.setEllipsize(TextUtils.TruncateAt.END);
            centerViewTitle.setTextColor(0xff000000);
            centerViewTitle.getPaint().setFakeBoldText(true);
            // Each text row is 25 dp tall; the title aligns to the top and the description to the
            // bottom, so together they fill the 50 dp banner.
            RelativeLayout.LayoutParams centerViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    (int) (50 * density / 2 + 0.5f));
            centerViewParams.addRule(RelativeLayout.RIGHT_OF, iconImageView.getId());
            centerViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            centerViewTitle.setLayoutParams(centerViewParams);
            // Set after setLayoutParams but on the same object, so the margin still takes effect
            // at layout.
            centerViewParams.setMargins(12, 0, 0, 0);
            centerViewTitle.setGravity(Gravity.CENTER_VERTICAL);
            centerView.addView(centerViewTitle);
        }

        if (desc != null && !desc.isEmpty()) {
            TextView centerViewDesc = new TextView(ctx);
            centerViewDesc.setText(desc);
            centerViewDesc.setTextSize(10);
            centerViewDesc.setTextColor(0xff000000);
            centerViewDesc.setSingleLine();
            centerViewDesc.setEllipsize(TextUtils.TruncateAt.END);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    (int) (50 * density / 2 + 0.5f));
            params.addRule(RelativeLayout.RIGHT_OF, iconImageView.getId());
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.setMargins(12, 0, 0, 0);
            centerViewDesc.setLayoutParams(params);
            centerViewDesc.setGravity(Gravity.CENTER_VERTICAL);
            centerView.addView(centerViewDesc);
        }

        // Small grey label pinned to the bottom-right corner of the centre view.
        TextView adInfoView = new TextView(ctx);
        adInfoView.setBackgroundColor(Color.argb(180, 30,30, 30));
        adInfoView.setTextColor(Color.rgb(180, 180, 180));
        adInfoView.setTextSize(9);
        adInfoView.setText("广告");
        RelativeLayout.LayoutParams advertisementLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        advertisementLabelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        advertisementLabelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        centerView.addView(adInfoView, advertisementLabelParams);

        // The root view is only handed to the base adapter after all its children are added.
        addAdView(bannerRootView);

        try {
            // Exposure is reported on the centre view; any exception is logged and swallowed so
            // the banner still shows.
            nativeData.exposure(centerView);
        } catch (Exception e) {
            log("Exception e : " + e);
        }
    }

    /**
     * Scales the bitmap to the screen width unless that would exceed the banner height, in which
     * case it scales to the banner height. Example: screen 1080 px wide, icon 200x200, density 3:
     * scale 5.4 gives height 1080, over 150, so scale becomes 150.5 / 200 = 0.7525 and the result
     * is 150x150.
     */
    private RelativeLayout.LayoutParams getPictureParams(Context context, Bitmap bitmap, boolean isCenter) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        float mScreenWidth = dm.widthPixels;

        int mWidth = bitmap.getWidth();
        int mHeight = bitmap.getHeight();

        // scale to screen width, but never taller than the banner height
        float scale = mScreenWidth / (float) mWidth;
        // The comparison uses the truncated height (150) but the new scale uses the unrounded
        // 150.5.
        if (scale * (float) mHeight > (int) (dm.density * 100 / 2 + 0.5f)) {
            scale = (dm.density * 100 / 2 + 0.5f) / (float) mHeight;
        }
        RelativeLayout.LayoutParams pictureParams = new RelativeLayout.LayoutParams(
                (int) (mWidth * scale), (int) (mHeight * scale));
        pictureParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        return pictureParams;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // Removes the rendered views but keeps the root, which stays added wherever addAdView
        // placed it.
        if (bannerRootView != null) {
            bannerRootView.removeAllViews();
        }

        // After this the field is null, so a later startRequestAd would set a null listener.
        if (mAdListener != null) {
            mAdListener = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Uses adPlatConfig, so it must not be called before the base constructor has set it.
     */
    private void log(String msg) {
        TAG = adPlatConfig.platId + "------Ali Native Banner ";
        DAULogger.LogDByDebug(TAG + msg);
    }
}
