package com.weltaria.api.utils;

/**
 * Touch position of an ad click: raw coordinates and per-mille ratios of the view size.
 */
public class Position {
    public int down_x, down_y, up_x, up_y;
    /**
     * Ratios are per mille: a touch at x=540 in a 1080-wide view gives 500.
     */
    public int down_r_x, down_r_y, up_r_x, up_r_y;
}
