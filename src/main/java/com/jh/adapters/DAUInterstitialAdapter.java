/*
 * Serves as the base for interstitial adapters: it tracks a load state, a request timeout and
 * per-platform counters, and passes subclass events on to the core listener. startloadInter checks
 * the request cap and calls the subclass's startRequestAd. If that accepts, it arms a timeout
 * runnable that marks the load failed, and either notify result cancels it. Only the first show
 * after each successful load is reported, and notifyCloseAd starts the next load at once. stopLoad
 * blocks further loads and clears pending handler work; finish clears the subclass cache and drops
 * the listener.
 */
package com.jh.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;
import com.jh.utils.NumUtil;

/**
 * 插屏广告基础类
 *
 */
public abstract class DAUInterstitialAdapter extends DAUAdsAdapter {

    /**
     * Values stored in mInterState; they are non-final statics.
     */
    public static int STATE_START = 0;
    public static int STATE_SUCCESS = 1;
    public static int STATE_FAIL = 2;

    /**
     * Written by startloadInter, the notify methods and the timeout; isLoadFaile reads it.
     */
    protected int mInterState = 0;
    protected DAUInterstitialCoreListener coreListener;

    private Handler mHandler;
    /**
     * Timeout in milliseconds: reqOutTime is multiplied by 1000, so 2.5 becomes 2500, and intValue
     * drops any fraction left over.
     */
    private int mReqOutTime;
    /**
     * Set on success and cleared on the first show, so each load yields at most one show report.
     */
    private boolean canReportShow = false;

    /**
     * These defaults of 5 stay unless the platform config gives a positive value.
     */
    private double mReqInter = 5;
    private double mRetryTimes = 5;

    public DAUInterstitialAdapter(Context ctx, DAUInterstitialConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener listener) {
        this.ctx = ctx;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.coreListener = listener;
        // The handler uses the constructing thread's looper, so the timeout runs on that thread.
        this.mHandler = new Handler();
        mReqOutTime = new Double(adzConfig.reqOutTime * 1000).intValue() ;
        DAULogger.LogDByDebug("DAUInterstitialAdapter mReqOutTime : " + mReqOutTime);

        if (adPlatConfig.retryTimes > 0) {
            mRetryTimes = adPlatConfig.retryTimes;
        }
        if (adPlatConfig.reqInter > 0) {
            mReqInter = adPlatConfig.reqInter;
        }

        mStopLoad = false;
    }

    public int getAdPlatId() {
        return adPlatConfig.platId;
    }

    public double getAdPriorityPercent() {
        double previPercent = adPlatConfig.priority + adPlatConfig.percent;
        // Ranking value: priority 2, percent 0.3 and platId 654 give 2.3*100 + 0.000654 =
        // 230.000654; the platId fraction separates platforms with equal priority plus percent
        // while platId stays below 1000000.
        final double adPlatId = adPlatConfig.platId / 1000000.0;
        return previPercent * 100 + adPlatId;
    }

    public int getAdPriority() {
        return adPlatConfig.priority;
    }

    public double getAdPercent() {
        return adPlatConfig.percent;
    }

    public void startloadInter() {
        DAULogger.LogDByDebug("DAUInterstitialAdapter startloadInter");
        if(mStopLoad){
            return;
        }
        // Reset before the cap check, so a capped request leaves the state START rather than FAIL.
        mInterState = STATE_START;
        boolean canReq = canRequstAd();
        if (!canReq) {
            return;
        }
        boolean isPreload = startRequestAd();
        if (isPreload) {
            // The subclass may report success or failure inside startRequestAd; the state then is
            // no longer START and no timeout is armed.
            if (mInterState == STATE_START) {
                mHandler.postDelayed(TimeDownRunnable,mReqOutTime);
            }
            // The request report and the type 0 counter happen only when startRequestAd returned
            // true.
            reportRequestAd();
            setNumCount(0);
        }
    }

    private Runnable TimeDownRunnable = new Runnable() {
        @Override
        public void run() {
            DAULogger.LogDByDebug("TimeDownRunnable run inter");
            // A timeout is reported through reportTimeOutFail, not through the core listener.
            mInterState = STATE_FAIL;
            reportTimeOutFail();
        }

    };

    private boolean canRequstAd() {
        return NumUtil.getInstance().canReqMaxNum(adPlatConfig, 1);
    }

    private void setNumCount(int type) {
        // Parsed as type == 2 || (timesLimit set && not "0,0,0,0"), so shows are always counted
        // and other events only under a limit; platId 654 with type 1 uses key "1_654_1".
        if (type == 2 || adPlatConfig.timesLimit != null
                && !TextUtils.equals(adPlatConfig.timesLimit, "0,0,0,0")) {
            NumUtil.getInstance().setNumCount("1_" + adPlatConfig.platId + "_" + type);
        }
    }

    public Double getShowNumPercent() {
        DAULogger.LogDByDebug("adPlatConfig.percent : " + adPlatConfig.percent);
        double showNum = NumUtil.getInstance().getNumCount("1_" + adPlatConfig.platId + "_2");
        // Six shows at percent 0.3 give 20.0; a percent of 0 yields Infinity, or NaN when there
        // were no shows.
        return showNum / adPlatConfig.percent;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onShowDelay() {
    }

    @Override
    public void finish() {
        // Subclass cleanup runs first, and then the listener is dropped, so later notify calls
        // reach no one.
        onFinishClearCache();
        coreListener = null;
    }

    @Override
    public void notifyRequestAdFail(String msg) {
        mInterState = STATE_FAIL;
        // Cancels the pending timeout so it cannot mark the load failed afterwards.
        mHandler.removeCallbacks(TimeDownRunnable);
        DAULogger.LogD(getClass().getSimpleName() + " notifyRequestAdFail:" + msg);
        if (coreListener != null) {
            coreListener.onReceiveAdFailed(this,msg);
        }
    }

    @Override
    public void notifyRequestAdSuccess() {
        mInterState = STATE_SUCCESS;
        mHandler.removeCallbacks(TimeDownRunnable);
        DAULogger.LogD(getClass().getSimpleName() + " notifyRequestAdSuccess");
        if (coreListener != null) {
            coreListener.onReceiveAdSuccess(this);
        }
        reportRequestAdScucess();
        canReportShow = true;
        setNumCount(1);
    }

    @Override
    public void notifyShowAd() {
        DAULogger.LogD(getClass().getSimpleName() + " notifyShowAd");
        // Every show is counted, even those not reported because canReportShow is false.
        setNumCount(2);
        if (!canReportShow) {
            return;
        }
        canReportShow = false;
        reportShowAd();
        if (coreListener != null) {
            coreListener.onShowAd(this);
        }
    }

    @Override
    public void notifyClickAd() {
        DAULogger.LogD(getClass().getSimpleName() + " notifyClickAd");
        reportClickAd();
        if (coreListener != null) {
            coreListener.onClickAd(this);
        }
        setNumCount(3);
    }

    public void notifyCloseAd() {
        mInterState = STATE_START;
        DAULogger.LogD(getClass().getSimpleName() + " notifyCloseAd");
        if (coreListener != null) {
            coreListener.onCloseAd(this);
        }
        // Loading starts again right after the close, so the next interstitial is preloaded.
        startloadInter();
    }

    public boolean isLoadFaile() {
        return mInterState == STATE_FAIL;
    }
    
    private boolean mStopLoad = false;
    public void stopLoad(){
        mStopLoad = true;
        // Drops every pending callback, including the timeout, without changing mInterState.
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean reLoadByConfigChang() {
        // Returns false here; subclasses may override it.
        return false;
    }

    public abstract boolean isLoaded();


    public abstract boolean startRequestAd();

    public abstract void startShowAd();

    public abstract void onFinishClearCache();

    public void onPause(){
    }

    public void onResume(){
    }

    @Override
    public boolean handle(int status) {
        // The base adapter handles no status.
        return false;
    }
}
