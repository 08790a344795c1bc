package com.jh.adapters;

import android.view.View;

import com.jh.utils.AdsUtil;
import com.weltaria.ad.FeedAdsInfo;

/**
 * One native ad as the app gets it: its content (type, title, img_url ...) and the way back to
 * its adapter when the app shows, clicks or removes its view.
 */
public class DAUNativeAdsInfo extends FeedAdsInfo {

    public interface DAUNativeAdsInfoListener {
        void onShowNativeAd(View view);

        void onClickNativeAd(View view);

        void onRemoveNativeAd(View view);
    }

    private DAUNativeAdsInfoListener listener;

    /**
     * A null listener makes every callback below throw.
     */
    public DAUNativeAdsInfo(DAUNativeAdsInfoListener listener) {
        this.listener = listener;
    }

    /**
     * The listener does the reporting and counting for this ad.
     */
    public void onShowNativeAd(View view) {
        listener.onShowNativeAd(view);
    }

    public void onClickNativeAd(View view) {
        listener.onClickNativeAd(view);
    }

    /** The app took the ad's view away: the next native waits its zone's spaceTime. */
    public void onRemoveNativeAd(View view) {
        // The close time is recorded before the listener runs, so the wait applies even if the
        // listener throws.
        AdsUtil.getInstance().setNativeClose();
        listener.onRemoveNativeAd(view);
    }
}
