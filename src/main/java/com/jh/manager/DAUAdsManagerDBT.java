package com.jh.manager;

/**
 * The mediation manager the app registers (AdsClassLoader.getManagerClass): the one made last is
 * the instance.
 */
public class DAUAdsManagerDBT extends DAUAdsManagerBase {
    private static DAUAdsManagerDBT instance;

    public DAUAdsManagerDBT() {
        // Every construction overwrites the shared instance. getInstance is null before the first
        // one.
        instance = this;
    }

    public static DAUAdsManagerDBT getInstance() {
        return instance;
    }
}
