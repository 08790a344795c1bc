package com.jh.config;

/**
 * Splash zone. parseAdzs keeps the defaults below when a key is absent.
 */
public class DAUSplashConfig extends DAUAdzBaseConfig {
    /** seconds the splash stays at most */
    public double showMaxTime = 5;
    /** 1: show a skip button */
    public int skipBtn = 1;
}
