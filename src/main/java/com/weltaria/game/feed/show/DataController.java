/*
 * Renders ads whose creative arrives as a ready-made picture_viewGroup. In the new big layout,
 * showType 2 or 3 adds the picture plus the icon, action button, title and subtitle at
 * helper-computed rectangles. showType 1 adds the picture alone, with the icon centred in it when
 * there is no picture. The old big layout fills a new root with the picture group, and the small
 * layout attaches the picture group itself as the root. Shows are always tracked, but the click
 * listener is skipped when the ad's company equals VIVO_NATE. The small-video placement is
 * unsupported.
 */
package com.weltaria.game.feed.show;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.game.feed.Cocos2dxAdsViewHelper;
import com.weltaria.game.feed.FeedAdsCommonFun;

public class DataController extends BaseController {
    /**
     * Company value for which none of the paths attach the base click listener.
     */
    private static String VIVO_NATE = "Vivo3601";

    @Override
    protected void showNewBigAds() {
        // The root is attached to the container at full size before any children are added, so it
        // is attached even when no branch below matches.
        info.ads_root_view = new FrameLayout(ctx);

        // 主View
        cocos2dxAdsView.addView(info.ads_root_view,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // showType values other than 1, 2 or 3 leave the empty root attached, with no tracking and
        // no listener.
        if (info.showType == 2 || info.showType == 3) {
            UserApp.LogD(TAG, "新版本信息流大图,主图  + 底图");
            // The root has no padding here, so helper rectangles are used as-is, without the
            // offset shift the Adtiming layout applies.
            info.ads_root_view.addView(info.picture_viewGroup, gameRectUtils.getAdsViewLayoutParams(Cocos2dxAdsViewHelper.VNPicture));
            // icon
            FrameLayout.LayoutParams iconLayout = gameRectUtils.getIconLayout(ctx);
            if (info.icon_view != null) {
                // A 4dp inset keeps the icon image off the edges of its rectangle.
                int padding = CommonUtil.dip2px(ctx, 4);
                info.icon_view.setPadding(padding, padding, padding, padding);
                info.ads_root_view.addView(info.icon_view, iconLayout);
            }
            // 设置行为;
            FrameLayout.LayoutParams actionLayout = gameRectUtils.getActionLayout();
            if (info.active_view != null) {
                int actionBackgroundColor = gameColorUtil.getAdsViewRect(Cocos2dxAdsViewHelper.VBCAction);
                int actionTextColor = gameColorUtil.getAdsViewRect(Cocos2dxAdsViewHelper.VCAction);
                Drawable adsActionBackground = FeedAdsCommonFun.getActionBackground(actionBackgroundColor);
                info.active_view.setBackgroundDrawable(adsActionBackground);
                info.active_view
                        .setTextColor(actionTextColor);
                info.ads_root_view
                        .addView(info.active_view, actionLayout);
            }
            // 主标题
            if (info.title_view != null) {
                // Text starts after the icon's width when there is an icon, and at 0 otherwise.
                int title_x = iconLayout.width;
                if (info.icon_view == null) {
                    title_x = 0;
                }
                int titleTextColor = gameColorUtil.getAdsViewRect(Cocos2dxAdsViewHelper.VCTitle);
                info.title_view
                        .setTextColor(titleTextColor);
                FrameLayout.LayoutParams titleLayout = gameRectUtils.getTitleLayout(ctx, title_x, actionLayout.width);
                info.ads_root_view
                        .addView(info.title_view, titleLayout);
            }
            // 副标题
            if (info.sub_title_view != null) {
                int sub_title_x = iconLayout.width;
                if (info.icon_view == null) {
                    sub_title_x = 0;
                }
                int titleTextColor = gameColorUtil.getAdsViewRect(Cocos2dxAdsViewHelper.VCTitle);
                info.sub_title_view
                        .setTextColor(titleTextColor);
                FrameLayout.LayoutParams subTitleLayout = gameRectUtils.getSubTitleLayout(ctx, sub_title_x, actionLayout.width);
                info.ads_root_view
                        .addView(info.sub_title_view, subTitleLayout);
            }
            // The show is tracked on the root, so the root also receives the click handling below.
            info.trackShow(info.ads_root_view);

            // TextUtils.equals treats two nulls as equal and one null as unequal, so a null
            // company still gets the listener.
            if (!TextUtils.equals(info.company, VIVO_NATE)) {
                addAdsClickListener(info, info.ads_root_view, info.ads_root_view);
            }
        } else if (info.showType == 1) {
            // Only the picture rectangle is used; there are no icon, title or button slots in this
            // mode.
            final FrameLayout.LayoutParams params = gameRectUtils.getAdsViewLayoutParams(Cocos2dxAdsViewHelper.VNPicture);
            UserApp.LogD(TAG, "新版本信息流广告,只有主图 ");
            // With no picture, the icon becomes the creative, centred with a 10dp inset; icon_view
            // must be set in this case, because it is used without a null check.
            if (info.hasPicture == false) {
                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                iconParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                int padding = CommonUtil.dip2px(ctx, 10);
                info.icon_view.setPadding(padding, padding, padding, padding);
                info.picture_viewGroup.addView(info.icon_view, iconParams);
            }
            info.ads_root_view.addView(info.picture_viewGroup, params);
            // Tracking and clicks target the picture group itself rather than the surrounding
            // root.
            info.trackShow(info.picture_viewGroup);

            if (!TextUtils.equals(info.company, VIVO_NATE)) {
                addAdsClickListener(info, info.picture_viewGroup, info.picture_viewGroup);
            }
        }
    }

    @Override
    protected void showOldBigAds() {
        info.ads_root_view = new FrameLayout(ctx);

        // 主View
        cocos2dxAdsView.addView(info.ads_root_view,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The picture group fills the root, which already fills the container.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        UserApp.LogD(TAG, "旧版本信息流广告 ");
        if (info.hasPicture == false) {
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            int padding = CommonUtil.dip2px(ctx, 10);
            info.icon_view.setPadding(padding, padding, padding, padding);
            info.picture_viewGroup.addView(info.icon_view, iconParams);
        }
        info.ads_root_view.addView(info.picture_viewGroup, params);
        // The show is tracked on the root that holds the picture group.
        info.trackShow(info.ads_root_view);
        if (!TextUtils.equals(info.company, VIVO_NATE)) {
            addAdsClickListener(info, info.ads_root_view, info.ads_root_view);
        }
    }

    @Override
    protected void showSmallAds() {
        // The picture group itself becomes the root, with no extra FrameLayout; unlike the big
        // paths, the fallback icon gets no padding.
        info.ads_root_view = info.picture_viewGroup;
        if (info.hasPicture == false) {
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            info.picture_viewGroup.addView(info.icon_view, iconParams);
        }
        // 主View
        cocos2dxAdsView.addView(info.ads_root_view,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Tracked on the picture group, which is also the root here.
        info.trackShow(info.ads_root_view);

        if (!TextUtils.equals(info.company, VIVO_NATE)) {
            addAdsClickListener(info, info.ads_root_view, info.ads_root_view);
        }
    }

    @Override
    protected void showSmallVideoAds() {
        // Nothing is attached or tracked for this placement.
        UserApp.LogE(TAG, "不支持豆腐块视频广告位");
    }
}
