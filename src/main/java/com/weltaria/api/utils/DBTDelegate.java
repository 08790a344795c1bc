package com.weltaria.api.utils;

import android.view.View;

/**
 * Events of one ad view, handed to the host that placed it.
 */
public interface DBTDelegate {

    void onSpreadPrepareClosed();

    /**
     * Each callback gets the ad view that raised it, so one host can serve several views.
     */
    void onRecieveSuccess(View view);

    void onRecieveFailed(View view, String error);

    void onDisplayed(View view);

    void onClosedAd(View view);

    void onClicked(View view);

    void onCompleted(View view);
}
