/*
 * Shared base for per-source ad renderers. showAds stores the context, container, ad info and the
 * layout and colour helpers into protected fields and measures the container. If the activity is
 * alive and the size is known, it dispatches to one of four abstract show methods by ad kind.
 * Subclasses read these fields instead of taking parameters, so the show methods only make sense
 * after showAds. The class also provides helpers for click wiring, detaching views and adding an
 * "ad" label.
 */
package com.weltaria.game.feed.show;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weltaria.common.UserApp;
import com.weltaria.game.R;
import com.weltaria.game.feed.FeedAdsGameColorUtil;
import com.weltaria.game.feed.FeedAdsGameInfo;
import com.weltaria.game.feed.FeedAdsGameRectUtils;
import com.weltaria.game.feed.GameAdsBtnType;

public abstract class BaseController {
    /**
     * TAG is static and is overwritten by every constructor, so all instances log under the simple
     * name of the most recently constructed subclass.
     */
    protected static String TAG = "";
    protected FeedAdsGameInfo info;
    protected ViewGroup cocos2dxAdsView;
    protected FeedAdsGameRectUtils gameRectUtils;
    protected FeedAdsGameColorUtil gameColorUtil;
    protected Context ctx;
    protected int width = 0;
    protected int height = 0;

    public BaseController() {
        TAG = "DBT-Feed-" + this.getClass().getSimpleName();
    }

    private void initData(Context ctx, ViewGroup cocos2dxAdsView, FeedAdsGameInfo info, FeedAdsGameRectUtils gameRectUtils, FeedAdsGameColorUtil gameColorUtil) {
        this.ctx = ctx;
        this.info = info;
        this.cocos2dxAdsView = cocos2dxAdsView;
        this.gameRectUtils = gameRectUtils;
        this.gameColorUtil = gameColorUtil;
        // Before the container has been laid out, getWidth and getHeight return 0. The code then
        // falls back to the layout-params size, which comes through as a negative constant if it
        // is MATCH_PARENT or WRAP_CONTENT.
        width = cocos2dxAdsView.getWidth();
        height = cocos2dxAdsView.getHeight();
        if (width == 0 || height == 0) {
            width = cocos2dxAdsView.getLayoutParams().width;
            height = cocos2dxAdsView.getLayoutParams().height;

        }
    }

    public void showAds(Context ctx, ViewGroup cocos2dxAdsView, FeedAdsGameInfo info, FeedAdsGameRectUtils gameRectUtils, FeedAdsGameColorUtil gameColorUtil) {
        // Fields are filled before the checks below, so they are overwritten even when nothing is
        // shown. ctx must be an Activity, because it is cast before isFinishing is called.
        initData(ctx, cocos2dxAdsView, info, gameRectUtils, gameColorUtil);

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            UserApp.LogD(TAG, "ctx为空");
            return;
        }
        if (width == 0 || height == 0) {
            UserApp.LogD(TAG, "添加广告View, 布局广告时宽高为空，直接返回了。");
            return;
        }
        UserApp.LogE(TAG, "开始展示" + info.gameAdsBtnType + "广告");
        // Big ads choose the new or old layout; for other ads, only OVER_SCENE_VIDEO goes to the
        // small-video method.
        if (info.isBigGameAds()) {
            if (isNewBigAds()) {
                showNewBigAds();
            } else {
                showOldBigAds();
            }
        } else {
            if (info.gameAdsBtnType.equals(GameAdsBtnType.OVER_SCENE_VIDEO)) {
                showSmallVideoAds();
            } else {
                showSmallAds();
            }
        }
    }

    /**
     * 展示大图广告
     */
    protected abstract void showNewBigAds();

    /**
     * 展示大图广告
     */
    protected abstract void showOldBigAds();

    /**
     * 展示小图广告
     */
    protected abstract void showSmallAds();

    /**
     * 展示豆腐块视频广告
     */
    protected abstract void showSmallVideoAds();

    protected boolean isNewBigAds() {
        // True only when the helper reports the new big layout and the ad is a big one.
        return gameRectUtils.newBigAds() && info.isBigGameAds();
    }

    /**
     * 广告点击等处理
     *
     * @param info
     * @param container
     * @param feedBackView
     */
    protected void addAdsClickListener(final FeedAdsGameInfo info, ViewGroup container, final ViewGroup feedBackView) {
        // setOnClickListener replaces any listener already on the container; each click reports
        // against feedBackView, which may differ from the clicked view.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserApp.LogD(TAG, String.format("点击%d号广告", info.index));

                info.trackClick(feedBackView);
            }
        });
    }

    protected void removeView(View view) {
        // Safe to call on a view with no parent, which is left unchanged.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    protected void addAdText(Context ctx, ViewGroup layout) {
        // Adds a 9sp label with a translucent dark background (alpha 180 of 255). Its RIGHT|BOTTOM
        // gravity only takes effect when the target lays children out as a FrameLayout.
        String adText = ctx.getResources().getString(R.string.api_ad);
        TextView textView = new TextView(ctx);
        textView.setText(adText);
        textView.setBackgroundColor(Color.argb(180, 30, 30, 30));
        textView.setTextColor(Color.rgb(180, 180, 180));
        textView.setTextSize(9);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        params.setMargins(0, 0, 0, 0);
        layout.addView(textView, params);
    }
}
