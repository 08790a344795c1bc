package com.jh.listenser;

/**
 * What the mediation tells the app about its splash ads.
 */
public interface DAUSplashListener {
    /**
     * Fired once per splash: success, show and click, then close.
     */
    void onReceiveAdFailed(String error);

    void onReceiveAdSuccess();

    void onShowAd();

    void onClickAd();

    void onCloseAd();
}
