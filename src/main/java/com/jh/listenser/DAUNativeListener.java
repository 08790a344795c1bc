package com.jh.listenser;

import com.jh.adapters.DAUNativeAdsInfo;

import java.util.List;

/**
 * What the mediation tells the app about a native (feed) ad request.
 */
public interface DAUNativeListener {
    /**
     * The list holds the loaded ads; each content carries its parent_view to display.
     */
    void onReceiveAdFailed(String error);

    void onReceiveAdSuccess(List<DAUNativeAdsInfo> list);
}
