package com.jh.config;

/**
 * One platform of an ad zone: which adapter (platId) serves it, its place in the order (priority,
 * percent), its ids on that platform ("appid,pid") and its daily limits ("req,fill,show,click",
 * 0 = no limit).
 */
public class DAUAdPlatDistribConfig {
    public int platId;
    public int priority;
    public double percent;
    public double retryTimes;
    public double reqInter;
    /**
     * Daily limits "req,fill,show,click". The default of all zeros sets no limit.
     */
    public String timesLimit = "0,0,0,0";
    public String adIdVals = "";
    public int clsbtnPosition;
    public String clsbtnSize = "";
}
