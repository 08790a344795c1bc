package com.jh.config;

/**
 * Banner zone. banCloseTime is kept as the config's string.
 */
public class DAUBannerConfig extends DAUAdzBaseConfig {
    /** seconds a closed banner keeps new requests away */
    public String banCloseTime = "0";
}
