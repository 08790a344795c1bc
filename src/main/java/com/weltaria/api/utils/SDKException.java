package com.weltaria.api.utils;

/**
 * Error answer of the ad server (any status other than "success"), carrying its message.
 */
public class SDKException extends Exception {

    /**
     * msg is the server's message and becomes getMessage().
     */
    public SDKException(String msg) {
        super(msg);
    }
}
