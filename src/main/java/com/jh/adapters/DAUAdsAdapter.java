package com.jh.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.jh.sdk.DAUConstant;
import com.jh.utils.DAULogger;
import com.jh.utils.NumUtil;

/**
 * Base of every platform adapter: one ad zone (adzConfig) served by one platform (adPlatConfig).
 * A request (handle) is counted against the platform's daily limits, reported to the DAU server
 * and bounded by the zone's reqOutTime; past it the request fails (isTimeOut) and requestTimeOut
 * lets the adapter go.
 */
public abstract class DAUAdsAdapter {

    protected Context ctx;
    protected DAUAdzBaseConfig adzConfig;
    protected DAUAdPlatDistribConfig adPlatConfig;
    /**
     * Set only by the timeout runnable and cleared by canRequest, so it covers the current request
     * only.
     */
    protected boolean isTimeOut = false;

    private Handler timeHandler;
    /**
     * True when the request already has an answer. It can arrive inside startRequestAd, before
     * startTimeDown, and then no timer is started.
     */
    private boolean requestDone;

    public abstract void requestTimeOut();

    public void finish() {
    }

    public void notifyRequestAdFail(String msg) {
    }

    public void notifyRequestAdSuccess() {
    }

    public void notifyShowAd() {
    }

    public void notifyClickAd() {
    }

    /**
     * Starts a request on this platform (status: the count asked for, where a type has one).
     * True when it went out; it then ends in a notify or the timeout.
     */
    public boolean handle(int status) {
        return false;
    }

    /** Called by handle before the platform's own request. */
    protected boolean canRequest() {
        // Both flags are reset before the daily-limit check, so a refused request does not carry
        // over old state.
        isTimeOut = false;
        requestDone = false;
        return NumUtil.getInstance().canReqMaxNum(adPlatConfig, adzConfig.adzType);
    }

    /** Called by handle once the platform's request went out. */
    protected void startTimeDown() {
        // The request is reported and counted even when the timeout is off.
        reportRequestAd();
        addNumCount(0);
        // reqOutTime is in seconds; 3.5 gives 3500 ms. The cast drops fractions of a millisecond.
        // Zero or less means no timeout.
        int outTime = (int) (adzConfig.reqOutTime * 1000);
        if (requestDone || outTime <= 0) {
            return;
        }
        if (timeHandler == null) {
            // The timeout runs on the main thread, the same thread the SDK callbacks use.
            timeHandler = new Handler(Looper.getMainLooper());
        }
        timeHandler.postDelayed(timeDownRunnable, outTime);
    }

    /** The request has an answer: no timeout any more. */
    protected void stopTimeDown() {
        requestDone = true;
        if (timeHandler != null) {
            timeHandler.removeCallbacks(timeDownRunnable);
        }
    }

    private Runnable timeDownRunnable = new Runnable() {
        @Override
        public void run() {
            DAULogger.LogDByDebug(getClass().getSimpleName() + " request time out");
            reportTimeOutFail();
            // The failure goes to the listener first. isTimeOut is then set, so a late success is
            // dropped. requestTimeOut comes last so the adapter can release itself.
            notifyRequestAdFail("time out");
            isTimeOut = true;
            requestTimeOut();
        }
    };

    /** Counts req(0)/fill(1)/show(2)/click(3) for the daily limits, when the platform has any. */
    protected void addNumCount(int type) {
        // Shows are always counted. Other types are counted only when the platform has a
        // timesLimit other than "0,0,0,0". The key is adzType_platId_type, for example
        // "..._801_2".
        if (type == 2 || adPlatConfig.timesLimit != null
                && !TextUtils.equals(adPlatConfig.timesLimit, "0,0,0,0")) {
            NumUtil.getInstance().setNumCount(adzConfig.adzType + "_" + adPlatConfig.platId + "_" + type);
        }
    }

    protected void reportRequestAd() {
        report("req");
    }

    protected void reportRequestAdScucess() {
        report("fill");
    }

    protected void reportShowAd() {
        report("show");
    }

    protected void reportClickAd() {
        report("click");
    }

    protected void reportTimeOutFail() {
        report("timeout");
    }

    private void report(String act) {
        DAUConstant constant = DAUConstant.getInstance();
        // The server gets the zone and platform params plus the act, for example "&act=fill".
        constant.reportSever(constant.getParam(adzConfig.adzType, adPlatConfig.platId, adzConfig.adzId) + "&act=" + act);
    }
}
