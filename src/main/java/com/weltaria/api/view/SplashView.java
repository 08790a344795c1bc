/*
 * Shows a full-screen splash ad on top of BaseView. The root container, HTML content and GIF
 * content are all set to fill the screen. addImages chooses between two image layouts based on
 * data.getDbtApiResponse(). One is a full-screen image with an optional centered sub-image scaled
 * to fit the screen, plus the ad label and a close button. The other is a full-screen image with a
 * logo, the ad label and a close button. Image-text and text-only creatives are rejected with a
 * RequestFail status.
 */
package com.weltaria.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltaria.api.base.BaseView;
import com.weltaria.api.utils.DBTDelegate;
import com.weltaria.api.utils.Logger;
import com.weltaria.common.BaseActivityHelper;

public class SplashView extends BaseView {
    /**
     * Passed to BaseView as the adapter type and used as the log tag.
     */
    private final static String ADAPTERTYPE = "splash";
    
    public SplashView(Context ctx, int id, String type, String unionId, DBTDelegate dbtDelegate) {
        super(ctx, ADAPTERTYPE, id, type,unionId, dbtDelegate);
    }


    @Override
    protected void addRootView(RelativeLayout r) {
        // The root container fills this view over a semi-transparent black background (alpha
        // 0xb0).
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setBackgroundColor(0xb0000000);
        addView(rootView, layoutParams);
    }

    @Override
    protected LayoutParams getHtmlLayoutParams() {
        // HTML ads take the whole screen, centered, with no margins.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.setMargins(0, 0, 0, 0);
        return params;
    }


    @Override
    protected void addImages(Bitmap bitmap) {
        Logger.LogD(ADAPTERTYPE, "图片广告获取成功,开始填充图片广告");

        // The return keeps the standard layout from also being added when the response path
        // applies.
        if(data.getDbtApiResponse()){
            addDbtView(bitmap);
            // Both branches call super.addImages with null after building their own views here.
            super.addImages(null);
            return;
        }

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.setMargins(0, 0, 0, 0);
        ImageView imageView = new ImageView(ctx);
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Both image layouts give the main image id 100.
        imageView.setId(100);
        imageView.setPadding(0, 0, 0, 0);
        rootView.addView(imageView,params);
        // The logo, ad label and close button are added relative to the main image, and only then
        // is the touch listener attached.
        addLogo(imageView);
        addAdsFont();
        addCloseButton(imageView);
        imageView.setOnTouchListener(onTouchListener);
        super.addImages(null);
    }

    private void addDbtView(Bitmap bitmap){
        // The main image goes in first. The sub-image is added only when data provides one, so it
        // is drawn on top. No logo is added in this path.
        addDbtImages(bitmap);
        Bitmap subImageView = data.getsubImgView();
        if (subImageView != null){
            addDbtSubImg(subImageView);
        }
        addAdsFont();
    }

    private void addDbtImages(Bitmap bitmap){
        Logger.LogD(ADAPTERTYPE," addDbtImages");
        ImageView imageView = new ImageView(ctx);
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setId(100);
        imageView.setPadding(0, 0, 0, 0);
        imageView.setOnTouchListener(onTouchListener);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.addView(imageView, params);
        addCloseButton(imageView);
    }

    private void addDbtSubImg(Bitmap bitmap){
        Logger.LogD(ADAPTERTYPE," addDbtSubImg");
        // The sub-image is wrap-content and centered, so its size comes entirely from
        // resizeSubImage.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        ImageView imageView = new ImageView(ctx);
        bitmap = resizeSubImage(bitmap);
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setPadding(0, 0, 0, 0);
        imageView.setOnTouchListener(onTouchListener);
        rootView.addView(imageView, params);
    }

    @Override
    protected void doImageTxt(Bitmap bitmap) {
        // Splash ads do not take image-text creatives, so the request is marked failed with a
        // message.
        setAdStatus(AdStatus.RequestFail,"开屏暂不支持使用图文拼装广告");
    }

    @Override
    protected void doTxt() {
        setAdStatus(AdStatus.RequestFail,"开屏暂不支持使用文本拼装广告");
    }

    /**
     * Fits the bitmap inside the screen at 90% of the limiting scale, keeping the aspect ratio.
     * Example: a 1080×1920 screen and a 600×400 bitmap give ratios of 1.8 and 4.8. Taking 1.8 ×
     * 0.9 = 1.62 yields a 972×648 image.
     */
    private Bitmap resizeSubImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Logger.LogD(ADAPTERTYPE,"resizeSubImage width : " + width + " height : " + height);

        int screenWidth = BaseActivityHelper.getScreenWidth(ctx);
        int screenHeight = BaseActivityHelper.getScreenHeight(ctx);

        int scaleWidth = screenWidth;
        int scaleHeight = screenHeight;

        float withRadio = (float) scaleWidth / width;
        float heightRadio = (float) scaleHeight / height;

        // 取较小的比例并缩到90%，使图片完整显示在屏幕内
        float ratio;
        // When the two ratios are equal, the else branch runs and gives the same result.
        if (withRadio < heightRadio) {
            ratio = (float) (withRadio *0.9);
        } else {
            ratio = (float) (heightRadio * 0.9);
        }
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        Bitmap imgZoom = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        Logger.LogD(ADAPTERTYPE,"resizeSubImage getWidth : " + imgZoom.getWidth() + " getHeight : " + imgZoom.getHeight());
        return imgZoom;
    }

    @Override
    protected LayoutParams getGifParams(byte[] gifByte) {
        // GIF ads are always full screen and centered. The GIF bytes do not affect the layout.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.setMargins(0, 0, 0, 0);
        return params;
    }
}
