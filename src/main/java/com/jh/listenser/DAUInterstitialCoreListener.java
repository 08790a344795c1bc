package com.jh.listenser;

import com.jh.adapters.DAUInterstitialAdapter;

/**
 * What a interstitial adapter tells its manager.
 */
public interface DAUInterstitialCoreListener {
    /**
     * Every call names its adapter. The manager forwards all but failures, which it only logs.
     */
    void onReceiveAdFailed(DAUInterstitialAdapter adapter, String error);

    void onReceiveAdSuccess(DAUInterstitialAdapter adapter);

    void onShowAd(DAUInterstitialAdapter adapter);

    void onClickAd(DAUInterstitialAdapter adapter);

    void onCloseAd(DAUInterstitialAdapter adapter);
}
