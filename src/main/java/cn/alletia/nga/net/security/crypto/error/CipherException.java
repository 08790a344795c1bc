package cn.alletia.nga.net.security.crypto.error;

/**
 * Checked, unlike PluginException, so callers must handle or declare it.
 */
public class CipherException extends Exception {
    public CipherException(String message) {
        super(message);
    }

    public CipherException(String message, Throwable cause) {
        super(message, cause);
    }
}
