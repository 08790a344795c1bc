package cn.alletia.nga.plugin.tit.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.alletia.nga.plugin.tit.video.SpinnerView;
import cn.brivovia.library.common.AdManager;
import cn.brivovia.library.util.DensityUtil;

/**
 * The video ad screen: the video, the countdown at the top right, and a spinner while it loads.
 */
public class VideoAdLayout extends FrameLayout {

    private final FrameLayout videoContainer;
    private final TextView countdownView;
    private final SpinnerView loadingView;

    public VideoAdLayout(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        videoContainer = new FrameLayout(context);
        // Added first so the countdown and the spinner draw above the video.
        addView(videoContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 8dp is the base spacing: the countdown gets 8dp padding at the sides and 4dp at top and
        // bottom.
        int pad = DensityUtil.dipToPx(context, 8);
        countdownView = new TextView(context);
        countdownView.setTextColor(Color.WHITE);
        countdownView.setPadding(pad, pad / 2, pad, pad / 2);
        // A rounded, translucent black background keeps the white text readable over any frame.
        countdownView.setBackgroundDrawable(AdManager.createRoundedBackground(12, "#99000000"));
        LayoutParams countdownParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        // The margins keep the countdown 8dp off the top and end edges.
        countdownParams.setMargins(pad, pad, pad, pad);
        addView(countdownView, countdownParams);

        // Added last, so the 48dp centred spinner draws above the video and the countdown.
        loadingView = new SpinnerView(context);
        loadingView.setImageDrawable(AdManager.loadDrawable("loading.png"));
        int size = DensityUtil.dipToPx(context, 48);
        addView(loadingView, new LayoutParams(size, size, Gravity.CENTER));
    }

    public ViewGroup getVideoContainer() {
        return videoContainer;
    }

    public TextView getCountdownView() {
        return countdownView;
    }

    public View getLoadingView() {
        return loadingView;
    }
}
