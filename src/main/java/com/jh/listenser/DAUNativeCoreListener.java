package com.jh.listenser;

import com.jh.adapters.DAUNativeAdapter;
import com.jh.adapters.DAUNativeAdsInfo;

import java.util.List;

/**
 * What a native adapter tells its manager.
 */
public interface DAUNativeCoreListener {
    /**
     * The adapter names itself. DBTApiNativeAdapter always sends a list of one.
     */
    void onReceiveAdFailed(DAUNativeAdapter adapter, String error);

    void onReceiveAdSuccess(DAUNativeAdapter adapter, List<DAUNativeAdsInfo> list);
}
