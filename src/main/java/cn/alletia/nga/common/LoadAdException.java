/*
 * Unchecked exception: code "E1" and msg "timeout" give the message
 * "LoadAdException`code=E1`msg=timeout".
 */
package cn.alletia.nga.common;

public final class LoadAdException extends RuntimeException {
    public LoadAdException(String code, String msg) {
        super("LoadAdException`code=" + code + "`msg=" + msg);
    }
}
