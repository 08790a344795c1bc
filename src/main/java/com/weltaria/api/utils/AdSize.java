package com.weltaria.api.utils;

/**
 * Mutable pair; both fields stay 0 until set.
 */
public class AdSize {
    public int width;
    public int height;
}
