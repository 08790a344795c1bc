package com.jh.listenser;

/**
 * What the mediation tells the app about its banner ads.
 */
public interface DAUBannerListener {
    /**
     * Also reports a missing banner config, as "no banner config".
     */
    void onReceiveAdFailed(String error);

    void onReceiveAdSuccess();

    void onShowAd();

    void onClickAd();

    void onCloseAd();
}
