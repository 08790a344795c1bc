package com.jh.listenser;

import com.jh.adapters.DAUSplashAdapter;

/**
 * What a splash adapter tells its manager.
 */
public interface DAUSplashCoreListener {
    /**
     * Every callback names the adapter, so the manager can tell which platform sent it.
     */
    void onReceiveAdFailed(DAUSplashAdapter adapter, String error);

    void onReceiveAdSuccess(DAUSplashAdapter adapter);

    void onShowAd(DAUSplashAdapter adapter);

    void onClickAd(DAUSplashAdapter adapter);

    void onCloseAd(DAUSplashAdapter adapter);
}
