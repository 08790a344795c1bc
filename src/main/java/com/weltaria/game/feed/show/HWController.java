package com.weltaria.game.feed.show;

import android.widget.RelativeLayout;

import com.weltaria.common.UserApp;

/**
 * 华为原生广告（DATA_VIEW_ADMOB, company "huawei"）：SDK 的 parent_view 已含媒体、图标、标题和按钮，只支持大图
 */
public class HWController extends BaseController {

    @Override
    protected void showSmallAds() {
        // Small slots only log an error; nothing is added to the view.
        UserApp.LogE(TAG, "不支持小图广告位");
    }

    @Override
    protected void showSmallVideoAds() {
        UserApp.LogE(TAG, "不支持豆腐块视频广告位");
    }

    @Override
    protected void showOldBigAds() {
        showParentView();
    }

    @Override
    protected void showNewBigAds() {
        showParentView();
    }

    private void showParentView() {
        removeView(info.parent_view);
        // Sized to this controller's width and height rather than matching the parent.
        cocos2dxAdsView.addView(info.parent_view, new RelativeLayout.LayoutParams(this.width, this.height));
        // Impressions and clicks use the container, not the SDK view.
        info.trackShow(cocos2dxAdsView);
        addAdsClickListener(info, cocos2dxAdsView, cocos2dxAdsView);
    }
}
