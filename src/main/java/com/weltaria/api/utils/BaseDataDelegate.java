package com.weltaria.api.utils;

import java.util.List;

/**
 * Result of an ad data request: one ad, a list of feed ads, or the failure message.
 */
public abstract class BaseDataDelegate {

    public abstract void onRecieveSuccess(ResponseData data);

    /**
     * Feed results. The default does nothing, so single-ad delegates need not override it.
     */
    public void onRecieveSuccess(List<ResponseData> list) {
    }

    public abstract void onRecieveFailed(String error);
}
