package com.jh.listenser;

import com.jh.adapters.DAUBannerAdapter;

/**
 * What a banner adapter tells its manager.
 */
public interface DAUBannerCoreListener {
    /**
     * Every callback names the adapter, so the manager can ignore one that is no longer current.
     */
    void onReceiveAdFailed(DAUBannerAdapter adapter, String error);

    void onReceiveAdSuccess(DAUBannerAdapter adapter);

    void onShowAd(DAUBannerAdapter adapter);

    void onClickAd(DAUBannerAdapter adapter);

    void onCloseAd(DAUBannerAdapter adapter);
}
