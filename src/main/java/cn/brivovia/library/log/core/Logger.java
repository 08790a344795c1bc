package cn.brivovia.library.log.core;

import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * The library's logger over android.util.Log. A config file (NGLog.conf, java properties) may set
 * keys for the SDK (e.g. ServerHttpUrl) and "Debug=true" to log debug lines.
 */
public final class Logger {

    /**
     * Shared by every Logger. Each successful load adds its keys and overwrites keys already
     * present, keeping the rest.
     */
    private static final Properties config = new Properties();
    /**
     * Volatile, so a config load on one thread turns debug output on or off for loggers used on
     * other threads.
     */
    private static volatile boolean debug;
    private final String tag;

    private Logger(String name) {
        // The tag is the text after the last dot: "a.b.Foo" gives "Foo". A name without a dot is
        // used whole.
        int dot = name.lastIndexOf('.');
        this.tag = dot < 0 ? name : name.substring(dot + 1);
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    /**
     * Loads the config file at path; false when it cannot be read.
     */
    public static synchronized boolean loadConfig(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            config.load(in);
            // Only "true", in any case, enables debug. A file without the key turns debug off
            // again.
            debug = "true".equalsIgnoreCase(config.getProperty("Debug"));
            return true;
        } catch (Exception e) {
            // An unreadable file leaves the debug flag as it was.
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    public static String getConfigValue(String key) {
        return config.getProperty(key);
    }

    public boolean isDebug() {
        return debug;
    }

    public void debug(String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public void debug(String format, Object... args) {
        if (debug) {
            // Locale.US keeps numbers in the same form on every device locale. A bad format string
            // throws here.
            Log.d(tag, String.format(Locale.US, format, args));
        }
    }

    public void debug(Throwable tr) {
        if (debug) {
            Log.d(tag, "", tr);
        }
    }

    public void debugException(Throwable tr) {
        debug(tr);
    }

    /**
     * Written whatever the debug flag is, like info, warn and error.
     */
    public void log(String format, Object... args) {
        Log.i(tag, String.format(Locale.US, format, args));
    }

    public void info(String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public void warn(String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public void warn(Throwable tr) {
        Log.w(tag, tr);
    }

    public void warnException(Throwable tr) {
        warn(tr);
    }

    public void error(Throwable tr) {
        Log.e(tag, "", tr);
    }

    public void logException(Throwable tr) {
        error(tr);
    }
}
