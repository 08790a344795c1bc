/*
 * Reports the host package name and an operating-system name and version, falling back to fixed
 * values when a lookup throws. The static OS helpers read the http.agent system property, report
 * YunOS when it contains that marker, and otherwise report Android with Build.VERSION.RELEASE.
 */
package cn.alletia.nga.common;

import android.content.Context;
import android.os.Build;

import cn.brivovia.library.log.core.Logger;

public class AppInfo {

    private static final Logger logger = Logger.getLogger(AppInfo.class.getName());

    private Context context;

    /**
     * Only the context is kept, and getPackageName relies on it.
     */
    public AppInfo(String applicationName, Context context) {
        this.context = context;
    }

    /**
     * Returns an empty string if the lookup throws, including when the context passed in was null.
     */
    public final String getPackageName() {
        String app_pkg;
        try {
            app_pkg = this.context.getPackageName();
        } catch (Exception e) {
            logger.error(e);
            app_pkg = "";
        }

        return app_pkg;
    }

    public static String getOsName() {
        String os;
        try {
            String agent = System.getProperty("http.agent");
            // A null http.agent makes contains throw, which the catch turns into "Android".
            if (agent.contains("YunOS")) {
                os = "YunOS";
            } else {
                os = "Android";
            }
        } catch (Exception e) {
            logger.error(e);
            os = "Android";
        }
        return os;
    }

    public static String getOsVersion() {
        String os_version;
        try {
            String agent = System.getProperty("http.agent");
            // The version is the three characters that start one past the end of "YunOS": for
            // "YunOS 3.1.2" this yields "3.1". An agent too short after the marker throws, and the
            // result becomes "".
            if (agent.contains("YunOS")) {
                // 从 http.agent 中截取 YunOS 版本号
                os_version = agent.substring(agent.indexOf("YunOS") + 6, agent.indexOf("YunOS") + 9);
            } else {
                os_version = Build.VERSION.RELEASE;
            }
        } catch (Exception e) {
            logger.error(e);
            os_version = "";
        }
        return os_version;
    }
}
