package com.jh.listenser;

/**
 * What the mediation tells the app about its interstitial ads.
 */
public interface DAUInterstitialListener {
    /**
     * Success arrives once per platform that loads, not once per zone.
     */
    void onReceiveAdFailed(String error);

    void onReceiveAdSuccess();

    void onShowAd();

    void onClickAd();

    void onCloseAd();
}
