package com.weltaria.common.ct;

import com.weltaria.common.UserApp;

/**
 * 资源URL助手：按名称取应用的资源id
 */
public class CtUrlHelper {
    public static final String RES_URL_PREFIX = "res://";

    /**
     * 按类型和名称取应用资源id，没有时为0
     */
    public static int getIdByName(String type, String name) {
        UserApp app = UserApp.curApp();
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    /**
     * "res://类型/名称" 形式的资源id，没有或格式不对时为0
     */
    public static int getAndroidResourceIdOfURL(String url) {
        if (url == null || !url.startsWith(RES_URL_PREFIX)) {
            return 0;
        }
        String[] parts = url.substring(RES_URL_PREFIX.length()).split("/");
        if (parts.length != 2) {
            return 0;
        }
        return getIdByName(parts[0], parts[1]);
    }
}
