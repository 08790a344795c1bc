/*
 * Builds a banner ad view on top of BaseView: a strip as wide as the parent and 100 density-scaled
 * units high, filled with an image, an icon plus text, or text only. addImages sizes an image with
 * SDKCommonFunc.getBannerSize. In portrait, an image whose banner width is at most half the screen
 * is rebuilt as an image-text ad through doImageTxt. doImageTxt fetches the icon with Volley when
 * no bitmap is given, and a null or failed response drops to doTxt. addText picks a one- or
 * two-line layout, adds the logo, ads label and close button, and sets the success or failure
 * status that ends every text path.
 */
package com.weltaria.api.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.weltaria.api.base.BaseView;
import com.weltaria.api.utils.AdSize;
import com.weltaria.api.utils.DBTDelegate;
import com.weltaria.api.utils.Logger;
import com.weltaria.api.utils.RequestUtil;
import com.weltaria.api.utils.SDKCommonFunc;

public class BannerView extends BaseView {
    /**
     * Adapter type handed to BaseView and used as the log tag; addIcon also compares against it.
     */
    private final static String ADAPTERTYPE = "ban";
    /**
     * Read only by getCloseButtomType; it stays false until showClose(true) is called, so by
     * default the close button is hidden.
     */
    private boolean showClose = false;

    public BannerView(Context context, int apiId, String positionType,
            String reqAdType, DBTDelegate dbtDelegate) {
        super(context, ADAPTERTYPE, apiId, positionType, reqAdType, dbtDelegate);
    }

    @Override
    protected void addRootView(RelativeLayout layout) {
        // A view can have only one parent, and addView throws IllegalStateException if rootView is
        // still attached elsewhere, so it is detached first.
        if (rootView.getParent() != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
        //计算100的密度值
        int changeDensity = RequestUtil.changeDensity(ctx, 100);
        // The height is the density-scaled value of 100 from RequestUtil.changeDensity, the same
        // height that getHtmlLayoutParams gives HTML ads.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, changeDensity);
        addView(rootView, rlp);
    }

    @Override
    protected RelativeLayout.LayoutParams getHtmlLayoutParams() {

        // Portrait HTML ads span the full screen width. In landscape (width greater than height)
        // the width is replaced by the density-scaled 720, whatever the real screen width is.
        int width = RequestUtil.getDeviceSceenWidth(ctx);
        //横屏时宽度使用720的密度值
        if (width > RequestUtil.getDeviceSceenHeight(ctx)) {
            width = RequestUtil.changeDensity(ctx, 720);
        }
        //计算100的密度值
        int height = RequestUtil.changeDensity(ctx, 100);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                width,
                height);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rlp.setMargins(0, 0, 0, 0);
        Logger.LogD(ADAPTERTYPE, "html webview size:" + width + "-" + "100");
        return rlp;
    }

    @Override
    protected void addImages(Bitmap bitmap) {
        // ctx must be an Activity or the cast throws. The early return keeps views from being
        // added to a screen that is already finishing.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // Clears earlier content so that a reload does not stack a second image on the first.
        rootView.removeAllViews();

        //图片广告
        int imageWidth = bitmap.getWidth();
        int imageHeigth = bitmap.getHeight();

        // One computed size serves both the portrait fallback test and the ImageView's layout
        // params.
        AdSize adSize = SDKCommonFunc.getBannerSize(ctx, imageWidth, imageHeigth);
        //竖屏情况下，宽度不超过屏幕一半的图片转为图文广告
        if (RequestUtil.getDeviceSceenWidth(ctx) < RequestUtil.getDeviceSceenHeight(ctx)) {
            // Example: on a 1080-wide portrait screen the limit is 540. A banner sized 540 wide or
            // less has its type rewritten to img_txt, and doImageTxt(null) then fetches the icon
            // URL instead of reusing this bitmap.
            if (adSize.width <= RequestUtil.getDeviceSceenWidth(ctx) / 2) {
                Logger.LogD(ADAPTERTYPE, String.format("当前Banner图片宽高:(%d, %d), 不适合作为Banenr, 转为图文广告处理。", imageWidth, imageHeigth));
                data.setAdType("img_txt");
                doImageTxt(null);
                return;
            }
        }

        Logger.LogD(ADAPTERTYPE, "图片广告获取成功,开始填充图片广告");

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(adSize.width, adSize.height);

        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rlp.setMargins(0, 0, 0, 0);

        ImageView iv = new ImageView(ctx);
        iv.setImageBitmap(bitmap);
        iv.setScaleType(ScaleType.FIT_XY);
        iv.setId(100);
        iv.setPadding(0, 0, 0, 0);
        rootView.addView(iv, rlp);

        // The logo goes on only when getDbtApiResponse is false. The ads label and close button
        // are added in both cases, anchored to the image.
        if (!data.getDbtApiResponse()) {
            // 添加logo
            addLogo(iv);
        }

        // 添加ads字样
        addAdsFont();

        // 添加关闭按钮
        addCloseButton(iv);

        // Touches are taken on the image itself, not on the whole root view.
        iv.setOnTouchListener(onTouchListener);

        // BaseView's addImages runs last, once every child view is in place, and receives null
        // rather than the bitmap.
        super.addImages(null);
    }

    @Override
    protected void doImageTxt(Bitmap bitmap) {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        rootView.removeAllViews();
        Logger.LogD(ADAPTERTYPE, "开始处理图文广告");
        if (bitmap == null) {
            String adIcon = data.getIconUrl();
            Logger.LogD(ADAPTERTYPE, "图文广告URL:" + adIcon);

            // In Volley's ImageRequest, a max width and height of 0 mean the icon is not
            // downscaled by the request; it is decoded as RGB_565, and the result goes to
            // doIconSuccess or doIconFail.
            ImageRequest imgRequest = new ImageRequest(adIcon, doIconSuccess, 0, 0, ScaleType.FIT_XY, Config.RGB_565, doIconFail);
            volleySingleton.addToRequestQueue(imgRequest);
        } else {
            addIcon(bitmap);
        }
    }

    /**
     * The response arrives later, so the Activity is checked again before any views are touched. A
     * null bitmap falls back to a text-only ad.
     */
    private Listener<Bitmap> doIconSuccess = new Listener<Bitmap>() {
        @Override
        public void onResponse(Bitmap response) {
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            if (response == null) {
                Logger.LogW(ADAPTERTYPE, "图文广告bitmap为空,转为文字广告处理.");
                doTxt();
            } else {
                addIcon(response);
            }
        }
    };

    /**
     * A network or decode error also falls back to text, so an image-text request still ends in
     * addText's success or failure status.
     */
    private ErrorListener doIconFail = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            Logger.LogW(ADAPTERTYPE, "图文广告bitmap为空,转为文字广告处理." + "请求错误:" + error.getMessage());
            doTxt();
        }
    };

    @Override
    protected void doTxt() {
        Logger.LogD(ADAPTERTYPE, "开始处理文本广告");
        // With a null anchor the text helpers clear rootView first, then lay the text out from the
        // left edge.
        addText(null, data.getTitle(), data.getText());
        rootView.setOnTouchListener(onTouchListener);
    }

    @Override
    protected void addIcon(Bitmap bitmap) {
        if (!ADAPTERTYPE.equals("ban")) {
            Logger.LogW(ADAPTERTYPE, "图文广告只适配banner广告位。");
            data.setAdType("txt");
            setAdStatus(AdStatus.RequestFail);
            return;
        }

        // The icon is resized with a target of 100, and its resulting pixel width and height are
        // then each passed through changeDensity again for the layout params.
        Bitmap nBitmap = SDKCommonFunc.resizeImage(ctx, bitmap, 100);

        int iconWidth = nBitmap.getWidth();
        int iconHeight = nBitmap.getHeight();

        Logger.LogD(ADAPTERTYPE, "图文广告获取成功,开始填充图文广告");

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RequestUtil.changeDensity(ctx, iconWidth),
                RequestUtil.changeDensity(ctx, iconHeight));
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Pinned to the left edge with a raw 10 px left margin; setMargins does not scale by
        // density.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        rlp.setMargins(10, 0, 0, 0);

        ImageView iv = new ImageView(ctx);
        iv.setImageBitmap(nBitmap);
        iv.setScaleType(ScaleType.FIT_XY);
        iv.setId(100);
        iv.setPadding(0, 0, 0, 0);
        rootView.addView(iv, rlp);
        // The icon is passed as the anchor so the text sits to its right. addText, not this
        // method, reports the final ad status.
        addText(iv, data.getTitle(), data.getText());

        rootView.setOnTouchListener(onTouchListener);
    }

    @Override
    protected void addText(View view, String title, String text) {
        // At least one of title or text must be non-empty, or the request fails with a message.
        // When it passes, exactly one inner branch applies: both strings, title only, or text
        // only.
        if ((title != null && title.length() != 0)
                || (text != null && text.length() != 0)) {
            //有标题和描述
            if ((title != null && title.length() != 0) && (text != null && text.length() > 0)) {
                setTextTwoLine(view, title, text);
            } else if ((title != null && title.length() != 0)
                    && (text == null || text.length() == 0)) {
                //有标题
                setTextOnlyOneLine(view, title);
            } else if ((title == null || title.length() == 0)
                    && (text != null && text.length() != 0)) {
                //有描述
                setTextOnlyOneLine(view, text);
            }
            // 添加logo
            addLogo(null);
            // 添加ads字样
            addAdsFont();
            // 添加关闭按钮
            addCloseButton(null);

            // The status is set only after the logo, label and close button have been added.
            rootView.setBackgroundColor(Color.WHITE);
            setAdStatus(AdStatus.RequestSuccess);
        } else {
            setAdStatus(AdStatus.RequestFail, "文本(图文)广告请求错误,文本内容为空");
        }
    }

    /**
     * Shows a single string in bold at size 16 across at most two lines, ending in an ellipsis,
     * centred vertically in the strip.
     */
    private void setTextOnlyOneLine(View view, String str) {
        TextView tv = new TextView(ctx);
        tv.setText(str);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.getPaint().setFakeBoldText(true);
        tv.setEllipsize(TruncateAt.END);
        tv.setMaxLines(2);
        tv.setTextColor(Color.parseColor("#333333"));

        // An id of -1 means there is no anchor, and rootView is cleared. With an anchor (the icon
        // from addIcon), the existing views are kept and the text is placed RIGHT_OF that id.
        int id = -1;
        if (view != null) {
            id = view.getId();
        } else {
            rootView.removeAllViews();
        }
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (id != -1) {
            rlp.addRule(RelativeLayout.RIGHT_OF, id);
        }

        rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        rlp.setMargins(15, 2, 0, 0);

        rootView.addView(tv, rlp);
    }

    /**
     * Title in bold at size 16 and text at size 12, each on a single ellipsized line. If text is
     * empty, the title is shown in both.
     */
    private void setTextTwoLine(View view, String title, String text) {
        TextView tv1 = new TextView(ctx);
        tv1.setText(title);
        tv1.setTextSize(16);
        tv1.setGravity(Gravity.CENTER_VERTICAL);
        tv1.getPaint().setFakeBoldText(true);
        tv1.setEllipsize(TruncateAt.END);
        tv1.setSingleLine();
        tv1.setTextColor(Color.parseColor("#333333"));

        TextView tv2 = new TextView(ctx);
        tv2.setTextSize(12);
        if (text == null || text.length() == 0) {
            text = title;
        }
        tv2.setText(text);
        tv2.setGravity(Gravity.CENTER_VERTICAL);

        tv2.setEllipsize(TruncateAt.END);
        tv2.setSingleLine();
        tv2.setTextColor(Color.parseColor("#333333"));

        int id = -1;
        if (view != null) {
            id = view.getId();
        } else {
            rootView.removeAllViews();
        }
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (id != -1) {
            rlp.addRule(RelativeLayout.RIGHT_OF, id);
        }
        // The title is pinned to the top of the strip and the text to the bottom, each kept 2 px
        // off its edge by its margin.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rlp.setMargins(15, 2, 0, 0);

        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (id != -1) {
            rlp1.addRule(RelativeLayout.RIGHT_OF, id);
        }
        rlp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rlp1.setMargins(15, 0, 0, 2);

        rootView.addView(tv1, rlp);
        rootView.addView(tv2, rlp1);
    }

    @Override
    protected CloseButtomType getCloseButtomType() {
        // Hidden unless showClose(true) was called; otherwise the close button is drawn inside the
        // ad view.
        if (!showClose) {
            return CloseButtomType.CLOSEBUTTONTYPE_HIDDEN;
        }
        return CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW;
    }

    public void showClose(boolean show) {
        showClose = show;
    }

    @Override
    protected RelativeLayout.LayoutParams getGifParams(byte[] gifData) {
        // Decodes the bytes only to read their dimensions. It returns null when they cannot be
        // decoded, so callers must handle a null result.
        Bitmap bitmap = BitmapFactory.decodeByteArray(gifData, 0, gifData.length);
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int heigth = bitmap.getHeight();
        Logger.LogD(ADAPTERTYPE, "width : " + width + " height : " + heigth);

        // Same banner sizing as addImages, but without the portrait switch to image-text.
        AdSize adSize = SDKCommonFunc.getBannerSize(ctx, width, heigth);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(adSize.width, adSize.height);

        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rlp.setMargins(0, 0, 0, 0);

        return rlp;
    }
}
