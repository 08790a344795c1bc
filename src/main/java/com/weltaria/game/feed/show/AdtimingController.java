/*
 * Builds the on-screen layout for one ad's native views (media, icon, action button, title,
 * subtitle) inside a new FrameLayout and attaches it to the game's ad container, for big-picture
 * placements only; the two small placements just log an error. The new-style path takes every
 * rectangle from gameRectUtils and every colour from gameColorUtil. The old-style path computes
 * fixed fractions of the container width and height that BaseController measured. Both paths
 * finish by reporting a show and attaching a click listener to the container. Every method reads
 * ctx, info, width and height from the fields BaseController.showAds fills in, so they only work
 * when called from there.
 */
package com.weltaria.game.feed.show;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.game.feed.Cocos2dxAdsViewHelper;
import com.weltaria.game.feed.FeedAdsCommonFun;

/**
 * BaseController.showAds picks which of these four methods runs, based on the ad kind and on
 * whether gameRectUtils reports the new big layout.
 */
public class AdtimingController extends BaseController {
    @Override
    protected void showNewBigAds() {
        UserApp.LogD(TAG, "开始渲染Adtiming大图-新版本");
        /** 使用Cocos2dxView附加广告 */
        info.ads_root_view = new FrameLayout(ctx);
        // The picture rectangle anchors the whole layout; it is mutated below and reused at the
        // end only for its width and height.
        final FrameLayout.LayoutParams rect = gameRectUtils.getAdsViewLayoutParams(Cocos2dxAdsViewHelper.VNPicture);
        int left = rect.leftMargin;
        int top = rect.topMargin;
        // The root is padded by the picture's screen offset, and each child below subtracts the
        // same left/top. A FrameLayout places children inside its padding, so they land back at
        // their screen positions. For example, with the picture at (40,120) and the icon at
        // (40,500), the icon gets margins (0,380) and still appears at (40,500).
        info.ads_root_view.setPadding(left, top, 0, 0);
        ViewGroup media_view = info.media_view;
        // With the offset moved into the padding, the media view sits at margin (0,0), exactly on
        // the padded origin.
        rect.leftMargin -= left;
        rect.topMargin -= top;
        info.ads_root_view.addView(media_view, rect);
        // Overlays the small "ad" label in the media view's bottom-right corner.
        addAdText(ctx, media_view);
        // Only showType 2 or 3 adds the icon, button and title views; any other value shows the
        // media (plus the label and parent_view) alone.
        if (info.showType == 2 || info.showType == 3) {
            View icon_view = info.icon_view;
            TextView title_view = info.title_view;
            TextView sub_title_view = info.sub_title_view;
            Button active_view = info.active_view;

            FrameLayout.LayoutParams iconLayout = gameRectUtils.getIconLayout(ctx);
            // The action rectangle is fetched even when there is no button, because its width is
            // needed to size the title and subtitle.
            FrameLayout.LayoutParams actionLayout = gameRectUtils.getActionLayout();

            // icon
            if (icon_view != null) {
                iconLayout.leftMargin -= left;
                iconLayout.topMargin -= top;

                icon_view.setLayoutParams(iconLayout);
                // A View can have only one parent, and addView throws IllegalStateException
                // otherwise, so each view is detached from wherever the SDK put it before being
                // re-added here.
                removeView(icon_view);
                info.ads_root_view.addView(icon_view);
            }
            // 设置行为
            if (active_view != null) {
                actionLayout.leftMargin -= left;
                actionLayout.topMargin -= top;

                // The VBCAction colour is turned into the button background drawable, and VCAction
                // gives the text colour.
                Drawable adsActionBackground = FeedAdsCommonFun.getActionBackground(gameColorUtil.getAdsViewRect(Cocos2dxAdsViewHelper.VBCAction));
                int adsActionTextColor = gameColorUtil.getAdsViewRect(Cocos2dxAdsViewHelper.VCAction);
                active_view.setBackgroundDrawable(adsActionBackground);
                active_view.setTextColor(adsActionTextColor);

                // Padding is cleared so the label uses the full rectangle the helper computed.
                active_view.setPadding(0, 0, 0, 0);
                active_view
                        .setLayoutParams(actionLayout);
                active_view.setText(info.getClickButtonTxt(ctx));
                // The one-argument setTextSize is in sp, so this is 10sp.
                active_view.setTextSize(10);
                removeView(active_view);
                info.ads_root_view.addView(active_view);
            }
            // 主标题
            if (title_view != null) {
                // Titles start after the icon's width when there is an icon, and at 0 otherwise.
                // The width is unaffected by the margin shifts above.
                int title_x = iconLayout.width;
                if (icon_view == null) {
                    title_x = 0;
                }
                FrameLayout.LayoutParams titleLayout = gameRectUtils.getTitleLayout(ctx, title_x, actionLayout.width);
                titleLayout.gravity = Gravity.LEFT;
                titleLayout.leftMargin -= left;
                // Adds a 2dp gap between the icon and the text, after the shift into the root's
                // padded space.
                titleLayout.leftMargin += CommonUtil.dip2px(ctx, 2);
                titleLayout.topMargin -= top;
                title_view.setLayoutParams(titleLayout);
                int adsTitleTextColor = gameColorUtil.getAdsViewRect(Cocos2dxAdsViewHelper.VCTitle);
                title_view.setTextColor(adsTitleTextColor);
                removeView(title_view);
                info.ads_root_view.addView(title_view);

                // Bold is faked on the paint itself; together with single-line mode and end
                // ellipsizing, a long title is cut to one line ending in "…".
                TextPaint tp = title_view.getPaint();
                tp.setFakeBoldText(true);
                title_view.setSingleLine();
                title_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                title_view.setMaxEms(30);
                title_view.setEllipsize(TextUtils.TruncateAt.END);
                title_view.setMaxLines(1);
            }
            // 副标题
            if (sub_title_view != null) {
                int sub_title_x = iconLayout.width;
                if (icon_view == null) {
                    sub_title_x = 0;
                }
                FrameLayout.LayoutParams subTitleLayout = gameRectUtils.getSubTitleLayout(ctx, sub_title_x, actionLayout.width);
                subTitleLayout.gravity = Gravity.LEFT;
                subTitleLayout.leftMargin -= left;
                subTitleLayout.leftMargin += CommonUtil.dip2px(ctx, 2);

                subTitleLayout.topMargin -= top;
                sub_title_view.setLayoutParams(subTitleLayout);
                // The subtitle reuses the title colour (VCTitle); there is no separate subtitle
                // colour here.
                int adsTitleTextColor = gameColorUtil.getAdsViewRect(Cocos2dxAdsViewHelper.VCTitle);
                sub_title_view
                        .setTextColor(adsTitleTextColor);
                removeView(sub_title_view);
                info.ads_root_view.addView(sub_title_view);
                sub_title_view.setSingleLine();
                sub_title_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                sub_title_view.setMaxEms(30);
                sub_title_view.setEllipsize(TextUtils.TruncateAt.END);
                sub_title_view.setMaxLines(1);
            }
        }
        // 主View
        info.ads_root_view.addView(info.parent_view, new ViewGroup.LayoutParams(rect.width, rect.height));
        // The root wraps its content, so its size comes from the padding plus the children's
        // margins and sizes.
        cocos2dxAdsView.addView(info.ads_root_view,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Shows and clicks are reported against the whole game container rather than the root.
        info.trackShow(cocos2dxAdsView);
        addAdsClickListener(info, cocos2dxAdsView, cocos2dxAdsView);
    }

    @Override
    protected void showOldBigAds() {
        UserApp.LogD(TAG, "开始渲染Adtiming大图");
        /** 使用Cocos2dxView附加广告 */
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // 创建一个FrameLayout，用于包含自己做的View与封装的View
        info.ads_root_view = new FrameLayout(ctx);
        // Only parent_view is added to the root, filling it. The views below just get new layout
        // params, which take effect in whatever parent they already have.
        info.ads_root_view.addView(info.parent_view, params);

        ViewGroup media_view = info.media_view;
        View icon_view = info.icon_view;
        TextView title_view = info.title_view;
        TextView sub_title_view = info.sub_title_view;
        Button active_view = info.active_view;

        // The 8dp inset, converted to pixels, drives all the spacing below.
        int padding = CommonUtil.dip2px(ctx, 8);

        FrameLayout.LayoutParams mediaLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mediaLayoutParams.leftMargin = 0;
        mediaLayoutParams.topMargin = padding;
        mediaLayoutParams.width = width;
        // Media fills the top 80% below an inset. For example, with height 500 and padding 16, top
        // = 16 and height = 400 - 16 = 384, so it ends at y = 400.
        mediaLayoutParams.height = (int) (height * 0.8f) - padding;
        mediaLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        media_view.setLayoutParams(mediaLayoutParams);

        // icon
        if (icon_view != null) {
            FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            iconLayoutParams.leftMargin = padding;
            // The icon sits in the bottom 20% band. With width 600, height 500 and padding 16, it
            // starts at (16, 408) and measures (120-16) x (100-16) = 104 x 84.
            iconLayoutParams.topMargin = (int) (height * 0.8f) + padding / 2;
            iconLayoutParams.width = (int) (width * 0.2f) - padding;
            iconLayoutParams.height = (int) (height * 0.2f) - padding;
            iconLayoutParams.gravity = Gravity.LEFT;
            icon_view.setLayoutParams(iconLayoutParams);
        }
        // 主标题
        if (title_view != null) {
            FrameLayout.LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Without an icon the title takes its place, starting at the inset and spanning 80% of
            // the width; with one, it starts at 20% and spans 60%.
            if (icon_view == null) {
                titleLayoutParams.leftMargin = padding;
                titleLayoutParams.topMargin = (int) (height * 0.8f) + padding;
                titleLayoutParams.width = (int) (width * 0.8f) - padding;
                titleLayoutParams.height = (int) (height * 0.2f) - padding;
            } else {
                titleLayoutParams.leftMargin = (int) (width * 0.2f);
                titleLayoutParams.topMargin = (int) (height * 0.8f);
                titleLayoutParams.width = (int) (width * 0.6f);
                titleLayoutParams.height = (int) (height * 0.2f);
            }
            titleLayoutParams.gravity = Gravity.LEFT;
            title_view.setLayoutParams(titleLayoutParams);
            title_view.setTextColor(Color.parseColor("#444444"));
            title_view.setMaxEms(30);
            title_view.setEllipsize(TextUtils.TruncateAt.END);
            title_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            title_view.setGravity(Gravity.CENTER_VERTICAL);
            title_view.setMaxLines(1);
        }
        // 设置行为
        if (active_view != null) {
            FrameLayout.LayoutParams actionLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The button is a 10% x 10% box whose top-left corner is at 85% of the width and 85%
            // of the height.
            actionLayoutParams.leftMargin = (int) (width * 0.85f);
            actionLayoutParams.topMargin = (int) (height * 0.85f);
            actionLayoutParams.width = (int) (width * 0.1f);
            actionLayoutParams.height = (int) (height * 0.1f);
            actionLayoutParams.gravity = Gravity.LEFT;
            active_view.setLayoutParams(actionLayoutParams);
        }
        // 副标题
        if (sub_title_view != null) {
            // The old layout has no slot for the subtitle, so it is hidden and takes no space.
            sub_title_view.setVisibility(View.GONE);
        }

        // The container becomes opaque white behind the old layout.
        cocos2dxAdsView.setBackgroundColor(Color.parseColor("#FFFFFF"));

        // Unlike the new path, the root is given exactly the container's measured size.
        cocos2dxAdsView.addView(info.ads_root_view,
                new RelativeLayout.LayoutParams(width, height));
        info.trackShow(cocos2dxAdsView);
        addAdsClickListener(info, cocos2dxAdsView, cocos2dxAdsView);
    }

    @Override
    protected void showSmallAds() {
        // Nothing is attached or tracked for this placement.
        UserApp.LogE(TAG, "不支持小图广告位");
    }

    @Override
    protected void showSmallVideoAds() {
        // Nothing is attached or tracked for this placement.
        UserApp.LogE(TAG, "不支持豆腐块视频广告位");
    }
}
