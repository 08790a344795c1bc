/*
 * Starts the NGA SDK once per process and passes the result to every adapter waiting for it. The
 * first init call sets isRequesting and starts sdk.init. Calls made while that request is running
 * only add their listener to the queue. On success or failure every queued listener gets the
 * matching callback and the queue is cleared, and once isInit is true later calls answer at once.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.NGASDKFactory;

import com.jh.utils.DAULogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AliSdkManager {

    private static final String TAG = "AliSdkManager";
    static long closeBannerTime;
    /**
     * Double-checked locking; volatile makes sure other threads see a fully built instance.
     */
    private static volatile AliSdkManager mSdkManager;

    private volatile boolean isRequesting = false;

    private List<OnAliInitListener> listenerList = new ArrayList<>();

    private volatile boolean isInit = false;

    public static AliSdkManager getInstance() {
        if (mSdkManager == null) {
            synchronized (AliSdkManager.class) {
                if (mSdkManager == null) {
                    mSdkManager = new AliSdkManager();
                }
            }
        }
        return mSdkManager;
    }

    public void init(Context context, String appid) {
        log("thread:" + Thread.currentThread());
        init(context, appid, null);
    }

    public void init(Context context, String appid, OnAliInitListener listener) {

        // A caller arriving while a request is running only queues its listener and is answered
        // when the running request completes.
        if (!isRequesting) {
            isRequesting = true;
            if (listener != null) {
                listenerList.add(listener);
            }
        } else {
            if (listener != null) {
                listenerList.add(listener);
            }
            return;
        }
        // Bad arguments clear the flag, but any listeners already queued stay in the list without
        // a callback until a later init completes.
        if (context == null || TextUtils.isEmpty(appid)) {
            isRequesting = false;
            return;
        }

        if (!isInit) {
            NGASDK sdk = NGASDKFactory.getNGASDK();
            Map<String, Object> params = new HashMap<>();
            params.put("appId", appid);
            params.put("debugMode", false);
            log(" appid : "+appid);
            sdk.init((Activity)context, params, new NGASDK.InitCallback() {
                @Override
                public void success() {
                    log("初始化成功");
                    isInit = true;
                    isRequesting = false;
                    for (OnAliInitListener l : listenerList) {
                        if (l != null) {
                            l.onInitSucceed();
                        }
                    }
                    listenerList.clear();
                }

                @Override
                public void fail(Throwable throwable) {
                    log("初始化失败");
                    isInit = false;
                    isRequesting = false;
                    for (OnAliInitListener l : listenerList) {
                        if (l != null) {
                            l.onInitFail();
                        }
                    }
                    listenerList.clear();
                }
            });
        } else {
            isRequesting = false;
            for (OnAliInitListener l : listenerList) {
                if (l != null) {
                    l.onInitSucceed();
                }
            }
            listenerList.clear();
        }
    }

    /**
     * Lets outside code set the flag, which decides whether the next init call starts the SDK
     * again.
     */
    public void setInit(boolean init) {
        isInit = init;
    }

    public boolean isInit() {
        return isInit;
    }

    private void log(String msg) {
        DAULogger.LogDByDebug(TAG + msg);
    }

    interface OnAliInitListener {
        void onInitSucceed();
        void onInitFail();
    }
}
