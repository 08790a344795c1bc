package com.jh.config;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad zone (adz) of the mediation config: its type and id, its timing rules and the platforms
 * it is distributed to. Times: reqOutTime and spaceTime in seconds, delayTime in minutes of play.
 */
public class DAUAdzBaseConfig {
    public String adzId = "";
    public int adzType;
    /** interstitial level: 0 general, 1 "home" */
    public int level;
    public double reqOutTime;
    public double spaceTime;
    public double delayTime;
    /**
     * Starts empty, so a zone without "plats" gets an empty list rather than null. parseAdzs keeps
     * the file's order.
     */
    public List<DAUAdPlatDistribConfig> adPlatDistribConfigs = new ArrayList<>();
}
