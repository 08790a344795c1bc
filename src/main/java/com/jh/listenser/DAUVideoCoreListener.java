package com.jh.listenser;

import com.jh.adapters.DAUVideoAdapter;

/**
 * What a video adapter tells its manager.
 */
public interface DAUVideoCoreListener {
    /**
     * Every call names its adapter. DBTApiVideoAdapter sends completed, then rewarded.
     */
    void onReceiveAdFailed(DAUVideoAdapter adapter, String error);

    void onReceiveAdSuccess(DAUVideoAdapter adapter);

    void onVideoStarted(DAUVideoAdapter adapter);

    void onVideoCompleted(DAUVideoAdapter adapter);

    /**
     * reward is the platform's reward text and may be empty.
     */
    void onVideoRewarded(DAUVideoAdapter adapter, String reward);

    void onCloseAd(DAUVideoAdapter adapter);
}
