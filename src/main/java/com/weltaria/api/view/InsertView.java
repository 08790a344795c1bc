/*
 * Builds an interstitial ad as an overlay that fills the parent and swallows touches, with the ad
 * centred inside it. Image, GIF and non-video HTML ads are scaled with their aspect ratio kept, to
 * fit within 80% of the screen width and height; image-text and text ads are refused with
 * RequestFail. Video ads go through VideoController: doVideo loads the video and reports success
 * or failure. showView packs the controller's data into a Bundle and starts VideoAct, and
 * onActivityResult turns the returned click and complete flags into statuses before closing. The
 * position and width set by setClsBtn only take effect when the close-button getters are called
 * after it.
 */
package com.weltaria.api.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltaria.api.act.VideoAct;
import com.weltaria.api.base.BaseView;
import com.weltaria.api.utils.DBTDelegate;
import com.weltaria.api.utils.Logger;
import com.weltaria.api.utils.RequestUtil;
import com.weltaria.api.video.VideoController;
import com.weltaria.common.UserApp;

/**
 * @Description 插屏广告
 */
public class InsertView extends BaseView {
    private final static String ADAPTERTYPE = "itst";
    /**
     * Any value other than 1 or 2, including the default 0, leaves the close-button type to
     * BaseView.
     */
    private int mClsPosition = 0;// 关闭按钮位置 1 广告内，2 广告外
    /**
     * Used as the width only when it is greater than 10; it also drives the height for positions 1
     * and 2.
     */
    private int mWidth = 0;// 关闭按钮宽度，位置为1时高度和宽度一样
    private VideoController mVideoController;

    public InsertView(Context context, int apiId, String positionType,
            String reqAdType, DBTDelegate dbtDelegate) {
        super(context, ADAPTERTYPE, apiId, positionType, reqAdType, dbtDelegate);
    }

    @Override
    protected void addRootView(RelativeLayout layout) {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView.setBackgroundColor(0xB0000000);
        // Returning true consumes every touch on the backdrop, so taps never reach the screen
        // beneath the interstitial. Ad clicks are handled by the image's own listener.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        addView(rootView, rlp);
    }

    @Override
    protected RelativeLayout.LayoutParams getHtmlLayoutParams() {
        // Video ads keep BaseView's layout params and skip the scaling below.
        if (data.getIsVideoAd()) {
            return super.getHtmlLayoutParams();
        }

        int width = data.getWidth();
        int height = data.getHeight();

        // A missing or non-positive declared size falls back to 480 by 700, so the scale division
        // always has a positive divisor.
        if (width <= 0 || height <= 0) {
            width = 480;
            height = 700;
        }

        // 按比例缩放到屏幕宽高的80%以内
        float scale = (int) (RequestUtil.getDeviceSceenWidth(ctx) * 0.8) / (float) width;
        float maxHeight = (int) (RequestUtil.getDeviceSceenHeight(ctx) * 0.8);
        if (!(scale * height < maxHeight)) {
            scale = maxHeight / height;
        }
        width = (int) (width * scale);
        height = (int) (height * scale);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                width,
                height);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rlp.setMargins(0, 0, 0, 0);
        Logger.LogD(ADAPTERTYPE, "html webview size:" + width + "-" + height);
        return rlp;
    }

    @Override
    protected void addImages(Bitmap bitmap) {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        Logger.LogD(ADAPTERTYPE, "图片广告获取成功,开始填充图片广告");
        // bitmap must be non-null here. It is scaled the same way as HTML ads but has no default
        // size to fall back to.
        int imageWidth = bitmap.getWidth();
        int imageHeigth = bitmap.getHeight();

        // 按比例缩放到屏幕宽高的80%以内
        float scale = (int) (RequestUtil.getDeviceSceenWidth(ctx) * 0.8) / (float) imageWidth;
        float maxHeight = (int) (RequestUtil.getDeviceSceenHeight(ctx) * 0.8);
        // Written as not-less-than, so a height exactly equal to the 80% limit also switches to
        // height-based scaling.
        if (!(scale * imageHeigth < maxHeight)) {
            scale = maxHeight / imageHeigth;
        }

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                (int) (imageWidth * scale),
                (int) (imageHeigth * scale));

        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rlp.setMargins(0, 0, 0, 0);

        ImageView iv = new ImageView(ctx);
        iv.setImageBitmap(bitmap);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setId(100);
        iv.setPadding(0, 0, 0, 0);
        rootView.addView(iv, rlp);

        if (!data.getDbtApiResponse()) {
            // 添加logo
            addLogo(iv);
        }

        // 添加ads字样
        addAdsFont();

        // 添加关闭按钮
        addCloseButton(iv);

        iv.setOnTouchListener(onTouchListener);

        super.addImages(null);
    }

    @Override
    protected void doImageTxt(Bitmap bitmap) {
        // Interstitials do not support assembled image-text ads, so this fails at once.
        setAdStatus(AdStatus.RequestFail, "插屏暂不支持使用图文拼装广告");
    }

    @Override
    protected void doTxt() {
        setAdStatus(AdStatus.RequestFail, "插屏暂不支持使用文本拼装广告");
    }

    public void setClsBtn(int pos, int width) {
        mClsPosition = pos;
        mWidth = width;
    }

    @Override
    protected CloseButtomType getCloseButtomType() {
        if (mClsPosition == 1) {
            return CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW;
        } else if (mClsPosition == 2) {
            return CloseButtomType.CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW;
        } else {
            return super.getCloseButtomType();
        }
    }

    /**
     * 获取关闭按钮宽度
     */
    @Override
    protected int getCloseBtnWidth() {
        // Widths of 10 or less, including the unset 0, fall back to BaseView's width.
        if (mWidth > 10) {
            return mWidth;
        }
        return super.getCloseBtnWidth();
    }

    /**
     * 获取关闭按钮高度
     */
    @Override
    protected int getCloseBtnHeight() {
        // Position 1 gives a square button. Position 2 gives a height of mWidth*53/32 in integer
        // division, e.g. 64 gives 106. Any other position uses BaseView's height.
        if (mClsPosition == 1) {
            return mWidth;
        } else if (mClsPosition == 2) {
            return mWidth * 53 / 32;
        }
        return super.getCloseBtnHeight();
    }

    @Override
    protected RelativeLayout.LayoutParams getGifParams(byte[] gifData) {
        // Decodes only to read the dimensions and returns null when the bytes cannot be decoded,
        // then applies the same 80% fit as addImages.
        Bitmap bitmap = BitmapFactory.decodeByteArray(gifData, 0, gifData.length);
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int heigth = bitmap.getHeight();
        Logger.LogD(ADAPTERTYPE, "width : " + width + " height : " + heigth);

        // 按比例缩放到屏幕宽高的80%以内
        float scale = (int) (RequestUtil.getDeviceSceenWidth(ctx) * 0.8) / (float) width;
        float maxHeight = (int) (RequestUtil.getDeviceSceenHeight(ctx) * 0.8);
        if (!(scale * heigth < maxHeight)) {
            scale = maxHeight / heigth;
        }

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                (int) (width * scale),
                (int) (heigth * scale));

        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rlp.setMargins(0, 0, 0, 0);

        return rlp;
    }

    @Override
    public void doVideo() {
        Logger.LogD(ADAPTERTYPE, "开始处理视频做插屏广告");

        // Each call makes a new controller, replacing any earlier one. The status is set later,
        // when the load callback reports its result.
        mVideoController = new VideoController(ctx);
        mVideoController.setVideoData(data);
        mVideoController.setVideoStateListener(new VideoController.VideoStateListener() {
            @Override
            public void LoadSuccess(Boolean isSuccess) {
                setAdStatus(isSuccess ? AdStatus.RequestSuccess : AdStatus.RequestFail);

            }
        });
        mVideoController.load();
    }

    @Override
    public void showView() {
        Logger.LogD(ADAPTERTYPE, "showView");
        // doVideo must have run first, or mVideoController is null. Every value the controller
        // holds is passed to VideoAct under these keys.
        Bundle bundle = new Bundle();
        bundle.putString("videoPath", mVideoController.getFilePath());
        bundle.putInt("videoDura", mVideoController.getVideoDura());
        bundle.putSerializable("videoPgtMap", mVideoController.getPgtMap());
        bundle.putSerializable("videoEvtMap", mVideoController.getEvtMap());

        //视频上下层CAD
        bundle.putString("cadStart", mVideoController.getCadStartFile());
        bundle.putString("cadEnd", mVideoController.getCadEndFile());

        //视频跳转链接
        bundle.putString("dpUrl", mVideoController.getDeepLink());
        bundle.putInt("urlAtt", mVideoController.getUrlAtt());
        bundle.putString("urlAtu", mVideoController.getUrlAtu());
        bundle.putInt("clickPosType", mVideoController.getClickPosType());
        bundle.putSerializable("trackMap", mVideoController.getTrackMap());
        //视频关闭退出判断
        bundle.putString("positionType", positionType);
        bundle.putInt("apiId", mApiID);

        bundle.putString("dlpkg", mVideoController.getDlPkg());
        bundle.putInt("keep", mVideoController.getKeepTime());
        bundle.putString("icon", mVideoController.getIconFile());
        bundle.putString("title", mVideoController.getTitle());
        bundle.putString("subtitle", mVideoController.getSubhead());

        UserApp.startActivityForResult(ctx, VideoAct.class, false, bundle);

        super.showView();
    }

    @Override
    public void removeVideo() {
        Logger.LogD(ADAPTERTYPE, "removeVideo");

        super.removeVideo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.LogD(ADAPTERTYPE, "onActivityResult  requestCode : " + requestCode + "  resultCode : " + resultCode + "  data : " + data);
        // data must be non-null. The result is acted on only when it is RESULT_OK, the api_id
        // matches mApiID and position_type equals this adapter type; any other result is ignored
        // and the ad stays open.
        int api_id = data.getIntExtra("api_id", -1);
        String pos_type = data.getStringExtra("position_type");
        if (resultCode == Activity.RESULT_OK && mApiID == api_id && TextUtils.equals(pos_type, ADAPTERTYPE)) {
            Boolean click = data.getBooleanExtra("video_click", false);
            // A click is reported before completion, and close() runs after both checks for every
            // matched result.
            if (click) {
                setAdStatus(AdStatus.ClickAPI, "");
            }
            Boolean complete = data.getBooleanExtra("video_complete", false);
            if (complete) {
                setAdStatus(AdStatus.Complete);
            }
            close();
        }
    }

}
