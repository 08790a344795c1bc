package cn.brivovia.library.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import cn.brivovia.library.setting.EnvSetting;
import cn.brivovia.library.log.core.Logger;

/**
 * Notification 的帮助类
 */
public class NotificationUtil {

    private static final Logger LOG = Logger.getLogger(NotificationUtil.class.getName());

    /**
     * Runtime failures, such as an uninitialised environment or a missing service, are logged and
     * not propagated.
     */
    public static void showNotification(int id, Notification notification) {
        try {
            EnvSetting.getInstance();
            NotificationManager manager = (NotificationManager) EnvSetting.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(id, notification);
        } catch (RuntimeException e) {
            LOG.error(e);
        }
    }
}
