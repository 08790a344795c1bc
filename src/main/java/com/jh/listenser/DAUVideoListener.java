package com.jh.listenser;

/**
 * What the mediation tells the app about its rewarded videos.
 */
public interface DAUVideoListener {
    /**
     * Calls come in ad order: success, started, completed, rewarded, then close.
     */
    void onReceiveAdFailed(String error);

    void onReceiveAdSuccess();

    void onVideoStarted();

    void onVideoCompleted();

    void onVideoRewarded(String reward);

    void onCloseAd();
}
