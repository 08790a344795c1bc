package cn.alletia.nga.plugin;

/**
 * A plugin factory could not be loaded.
 */
public class PluginException extends RuntimeException {
    public PluginException(String message) {
        super(message);
    }

    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
