/*
 * Lays out a native ad's prepared views inside cocos2dxAdsView for big ad slots, while the
 * small-slot methods only log an error. showOldBigAds sizes views from fixed fractions of the
 * inherited width and height, and showNewBigAds takes rectangles from gameRectUtils and colors
 * from gameColorUtil, shifting them into parent_view's coordinates. Both layouts end the same way:
 * parent_view is added at width by height, then trackShow and addAdsClickListener are called with
 * cocos2dxAdsView.
 */
package com.weltaria.game.feed.show;

import android.graphics.Color;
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
 * admob专属
 */
public class AdmobController extends BaseController{

	/**
	 * 小图广告
	 */
	@Override
	protected void showSmallAds(){
		
		// Only logs; no view is added for this slot.
		UserApp.LogE(TAG,"不支持小图广告位");
	}

	/**
	 * 豆腐块视频广告
	 */
	@Override
	protected void showSmallVideoAds(){

		UserApp.LogE(TAG,"不支持豆腐块视频广告位");
	}

 
	/*
	 * 大图
	 */
	@Override
	protected void showOldBigAds() {
		UserApp.LogD(TAG, "添加广告View, 开始重新布局Admob广告");
		ViewGroup media_view = info.media_view;
		View icon_view = info.icon_view;
		TextView title_view = info.title_view;
		TextView sub_title_view = info.sub_title_view;
		Button active_view = info.active_view;
		
		// AdMob ads put media in the top 80% and icon, title and button in the bottom 20%. For a
		// 1000x500 area with padding of 16 px, media is 1000x384 at top 16, and the icon is 184x84
		// at left 16, top 408.
		if (info.isCompanyAds("admob")) {
			int padding = CommonUtil.dip2px(ctx, 8);
			FrameLayout.LayoutParams adsLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			adsLayout.leftMargin = 0;
			adsLayout.topMargin = padding;
			adsLayout.width = this.width;
			adsLayout.height = (int) (this.height * 0.8f) - padding;
			adsLayout.gravity = Gravity.TOP | Gravity.LEFT;
			media_view.setLayoutParams(adsLayout);
 
			// icon, title
			if (icon_view != null) {
				FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				iconParams.leftMargin = padding;
				iconParams.topMargin = (int) (this.height * 0.8f) + padding / 2;
				iconParams.width = (int) (this.width * 0.2f) - padding;
				iconParams.height = (int) (this.height * 0.2f) - padding;
				iconParams.gravity = Gravity.LEFT;
				icon_view.setLayoutParams(iconParams);
			}
			if (title_view != null) {
				FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Without an icon, the title starts at the padding and spans 80% width minus
				// padding; with one, it starts at 20% and spans 60%, leaving room for the button
				// at 85%.
				if (icon_view == null) {
					titleParams.leftMargin = padding;
					titleParams.topMargin = (int) (this.height * 0.8f) + padding;
					titleParams.width = (int) (this.width * 0.8f) - padding;
					titleParams.height = (int) (this.height * 0.2f) - padding;
				} else {
					titleParams.leftMargin = (int) (this.width * 0.2f);
					titleParams.topMargin = (int) (this.height * 0.8f);
					titleParams.width = (int) (this.width * 0.6f);
					titleParams.height = (int) (this.height * 0.2f);
				}
				titleParams.gravity = Gravity.LEFT;
				title_view.setLayoutParams(titleParams);
				title_view.setTextColor(Color.parseColor("#444444"));
				title_view.setMaxEms(30);
				title_view.setEllipsize(TextUtils.TruncateAt.END);
				title_view.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
				title_view.setGravity(Gravity.CENTER_VERTICAL);
				title_view.setMaxLines(1);
			}
			if (active_view != null) {
				FrameLayout.LayoutParams adsLayoutAction = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  
				// The button sits at 85% of each side and measures 10% of each: in a 1000x500 area
				// it is 100x50 at 850, 425.
				adsLayoutAction.leftMargin = (int) (this.width * 0.85f);
				adsLayoutAction.topMargin = (int) (height * 0.85f);
				adsLayoutAction.width = (int) (this.width * 0.1f);
				adsLayoutAction.height = (int) (height * 0.1f);
				adsLayoutAction.gravity = Gravity.LEFT;
				active_view.setLayoutParams(adsLayoutAction);
			}
			if (sub_title_view != null) {
				// The old layout has no room for the subtitle, so it is hidden.
				sub_title_view.setVisibility(View.GONE);
			}
		} else if (info.company.toLowerCase().contains("vungle")) {
			FrameLayout.LayoutParams adsLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			adsLayout.leftMargin = 0;
			adsLayout.topMargin = 0;
			adsLayout.width = this.width;
			adsLayout.height = this.height;
			adsLayout.gravity = Gravity.TOP | Gravity.LEFT;
			media_view.setLayoutParams(adsLayout);
		}
		// Only the old layout paints the container white.
		this.cocos2dxAdsView.setBackgroundColor(Color.parseColor("#FFFFFF"));

		this.cocos2dxAdsView.addView(info.parent_view, new RelativeLayout.LayoutParams(this.width, this.height));
		info.trackShow(cocos2dxAdsView);
        this.addAdsClickListener(info,this.cocos2dxAdsView, this.cocos2dxAdsView);
	}

	/** 新布局 */
	@Override
	protected void showNewBigAds() {
		UserApp.LogD(TAG, "添加广告View, 开始重新布局Admob广告-新版本");
		ViewGroup media_view = info.media_view;
		View icon_view = info.icon_view;
		TextView title_view = info.title_view;
		TextView sub_title_view = info.sub_title_view;
		Button active_view = info.active_view;
		
		// The picture rectangle's offset becomes parent_view's padding, so every child margin
		// below subtracts it. With left 40 and top 120, an icon at 60, 700 is placed at 20, 580.
		FrameLayout.LayoutParams adsLayoutBK = gameRectUtils.getAdsViewLayoutParams(Cocos2dxAdsViewHelper.VNPicture);
		int left = adsLayoutBK.leftMargin;
		int top = adsLayoutBK.topMargin;
		info.parent_view.setPadding(left, top, 0, 0);
		
		if (info.isCompanyAds("admob")) {
			// adsLayout is the same object as adsLayoutBK, so subtracting the offset leaves its
			// margins at zero and the media starts at parent_view's padded origin.
			FrameLayout.LayoutParams adsLayout = adsLayoutBK;
			adsLayout.leftMargin -= left;
			adsLayout.topMargin -= top;
			media_view.setLayoutParams(adsLayout);
			this.addAdText(ctx,media_view);

			// showType 2 or 3 also adds icon, button, title and subtitle; any other value shows
			// the media only.
			if (info.showType == 2 || info.showType == 3) {
				FrameLayout.LayoutParams iconParams = gameRectUtils.getIconLayout(ctx);
				FrameLayout.LayoutParams adsLayoutAction = gameRectUtils.getActionLayout();

				// icon, title
				if (icon_view != null) {
					iconParams.leftMargin -= left;
					iconParams.topMargin -= top;
					icon_view.setLayoutParams(iconParams);
					// removeView is called first because addView requires a view with no parent.
					removeView(icon_view);
					info.parent_view.addView(icon_view);
				}
				if (active_view != null) {
					removeView(active_view);
					adsLayoutAction.leftMargin -= left;
					adsLayoutAction.topMargin -= top;
 
					// The button's background and text color come from the game's color settings,
					// and its label and size are reset here.
					active_view.setBackgroundDrawable(FeedAdsCommonFun.getActionBackground(gameColorUtil.getAdsViewRect(Cocos2dxAdsViewHelper.VBCAction)));
					active_view.setTextColor(gameColorUtil.getAdsViewRect(Cocos2dxAdsViewHelper.VCAction));
 					active_view.setPadding(0,0,0,0);
					active_view.setLayoutParams(adsLayoutAction);
					active_view.setText(info.getClickButtonTxt(ctx));
					active_view.setTextSize(10);
					info.parent_view.addView(active_view);
				}
				if (title_view != null) {
					// The title's width is derived from the icon width (0 without an icon) and the
					// button width, and it is moved 2 dp right of its computed margin.
					int iconWidth = icon_view == null ? 0 : iconParams.width;
					FrameLayout.LayoutParams titleParams = gameRectUtils.getTitleLayout(ctx,iconWidth , adsLayoutAction.width);
					titleParams.gravity = Gravity.LEFT;
					titleParams.leftMargin -= left;
					titleParams.leftMargin += CommonUtil.dip2px(ctx,2);
					titleParams.topMargin -= top;
 
					title_view.setLayoutParams(titleParams);
					title_view.setTextColor(gameColorUtil.getAdsViewRect(Cocos2dxAdsViewHelper.VCTitle));
					removeView(title_view);
					info.parent_view.addView(title_view);
					title_view.getPaint().setFakeBoldText(true);
					title_view.setSingleLine();
					title_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					title_view.setMaxEms(30);
					title_view.setEllipsize(TextUtils.TruncateAt.END);
					title_view.setMaxLines(1);
				}
				if (sub_title_view != null) {
					// The subtitle is placed the same way as the title and uses the title's color.
					int iconWidth = icon_view == null ? 0 : iconParams.width;
					FrameLayout.LayoutParams subTitleParams = gameRectUtils.getSubTitleLayout(ctx,iconWidth, adsLayoutAction.width);
					subTitleParams.gravity = Gravity.LEFT;
					subTitleParams.leftMargin -= left;
					subTitleParams.leftMargin += CommonUtil.dip2px(ctx,2);
					subTitleParams.topMargin -= top;
					sub_title_view.setLayoutParams(subTitleParams);
					sub_title_view.setTextColor(gameColorUtil.getAdsViewRect(Cocos2dxAdsViewHelper.VCTitle));
					removeView(sub_title_view);
					info.parent_view.addView(sub_title_view);
					sub_title_view.setSingleLine();
					sub_title_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					sub_title_view.setMaxEms(30);
					sub_title_view.setEllipsize(TextUtils.TruncateAt.END);
					sub_title_view.setMaxLines(1);
				}
			}
		} else if (info.isCompanyAds("vungle")) {
			FrameLayout.LayoutParams adsLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			adsLayout.leftMargin = 0;
			adsLayout.topMargin = 0;
			adsLayout.width = this.width;
			adsLayout.height = this.height;
			adsLayout.gravity = Gravity.TOP | Gravity.LEFT;
			media_view.setLayoutParams(adsLayout);
		}

		// Unlike the old layout, the background color is left unchanged here.
		this.cocos2dxAdsView.addView(info.parent_view, new RelativeLayout.LayoutParams(this.width, this.height));
		info.trackShow(cocos2dxAdsView);
        this.addAdsClickListener(info,this.cocos2dxAdsView, cocos2dxAdsView);
	}
}
