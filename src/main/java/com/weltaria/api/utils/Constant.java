package com.weltaria.api.utils;

public class Constant {

    /** Label of the splash skip button. */
    public static final String Ln_Skip = "\u8df3\u8fc7";
}
