package com.weltaria.game.feed.show;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.weltaria.common.UserApp;
import com.weltaria.game.feed.Cocos2dxAdsViewHelper;
import com.weltaria.game.feed.FeedAdsCommonFun;

/**
 * 广告SDK自己渲染的View（DATA_VIEW）：parent_view 即广告View，标题、副标题、按钮由 RequestFeedAdsGame 生成
 */
public class DataViewController extends BaseController {

    /**
     * 新版大图：广告View放在 picture 区域，图标、按钮、标题、副标题按 footer 区域排列（同 DataController）
     */
    @Override
    protected void showNewBigAds() {
        UserApp.LogD(TAG, "新版本信息流大图, SDK广告View + 底图");
        FrameLayout root = new FrameLayout(ctx);
        cocos2dxAdsView.addView(root,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Detached first because addView fails on a view that still has a parent.
        removeView(info.parent_view);
        root.addView(info.parent_view, gameRectUtils.getAdsViewLayoutParams(Cocos2dxAdsViewHelper.VNPicture));

        FrameLayout.LayoutParams iconLayout = gameRectUtils.getIconLayout(ctx);
        // Titles start at the left edge, or after the icon's width when an icon is shown.
        int textLeft = 0;
        if (info.icon_view != null) {
            removeView(info.icon_view);
            root.addView(info.icon_view, iconLayout);
            textLeft = iconLayout.width;
        }
        FrameLayout.LayoutParams actionLayout = gameRectUtils.getActionLayout();
        // Button background and text colours come from the game's colour settings.
        info.active_view.setBackgroundDrawable(FeedAdsCommonFun.getActionBackground(gameColorUtil.getAdsViewRect(Cocos2dxAdsViewHelper.VBCAction)));
        info.active_view.setTextColor(gameColorUtil.getAdsViewRect(Cocos2dxAdsViewHelper.VCAction));
        root.addView(info.active_view, actionLayout);
        if (info.title_view != null) {
            info.title_view.setTextColor(gameColorUtil.getAdsViewRect(Cocos2dxAdsViewHelper.VCTitle));
            // Title and subtitle fill the space between the icon and the action button.
            root.addView(info.title_view, gameRectUtils.getTitleLayout(ctx, textLeft, actionLayout.width));
        }
        if (info.sub_title_view != null) {
            info.sub_title_view.setTextColor(gameColorUtil.getAdsViewRect(Cocos2dxAdsViewHelper.VCTitle));
            root.addView(info.sub_title_view, gameRectUtils.getSubTitleLayout(ctx, textLeft, actionLayout.width));
        }
        // Impressions are tracked on the whole root, not just the SDK view.
        info.trackShow(root);
        addAdsClickListener(info, root, info.parent_view);
    }

    @Override
    protected void showOldBigAds() {
        UserApp.LogD(TAG, "旧版本信息流广告, SDK广告View");
        showParentView();
    }

    @Override
    protected void showSmallAds() {
        showParentView();
    }

    /**
     * 豆腐块视频：广告View铺满，右下角是 "play" 按钮
     */
    @Override
    protected void showSmallVideoAds() {
        showParentView();
        // active_view goes inside parent_view after parent_view is attached, anchored to the
        // bottom-right corner.
        info.parent_view.addView(info.active_view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));
    }

    private void showParentView() {
        removeView(info.parent_view);
        cocos2dxAdsView.addView(info.parent_view,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Here the SDK view itself is both the tracked and the clicked view.
        info.trackShow(info.parent_view);
        addAdsClickListener(info, info.parent_view, info.parent_view);
    }
}
