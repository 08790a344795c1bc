package cn.alletia.nga.plugin.tit.download;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;

import cn.alletia.nga.config.AdConfig2;
import cn.brivovia.library.util.FileUtil;
import cn.brivovia.library.util.NotificationUtil;

import java.io.File;

/**
 * Shows a download in the notification bar (progress, done, failed), passes each step on, and
 * when the APK is in, opens the installer.
 */
public class DownloadNotifier implements DownloadCallback {

    private final Context context;
    private final String pkgIcon;
    private final DownloadRecord record;
    private final DownloadCallback callback;
    /**
     * Starts at -1 so the first onProgress always posts.
     */
    private int lastPercent = -1;

    public DownloadNotifier(Context context, String pkgIcon, DownloadRecord record, DownloadCallback callback) {
        this.context = context;
        this.pkgIcon = pkgIcon;
        this.record = record;
        this.callback = callback;
    }

    private void show(String text, int progress) {
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(record.appName)
                .setContentText(text);
        // A negative progress leaves the bar off, which is how the done and failed states are
        // shown.
        if (progress >= 0) {
            builder.setProgress(100, progress, false);
        }
        // Keyed by the package id, so each step replaces the same notification instead of adding
        // one.
        NotificationUtil.showNotification(record.pkgId, builder.build());
    }

    @Override
    public void onPrepare() {
        show("0%", 0);
        callback.onPrepare();
    }

    @Override
    public void onProgress(long taskId, long current, long finish) {
        // An unknown length (finish of 0 or less) reads as 0%. For example, 2500 of 10000 bytes
        // gives 25.
        int percent = finish > 0 ? (int) (current * 100 / finish) : 0;
        // Posts only when the whole percent changes, so there are at most about 101 updates per
        // download.
        if (percent != lastPercent) {
            lastPercent = percent;
            show(percent + "%", percent);
        }
        callback.onProgress(taskId, current, finish);
    }

    @Override
    public void onComplete(long taskId, long finish, int errorCode) {
        show("100%", -1);
        callback.onComplete(taskId, finish, errorCode);
        // The installer needs an activity to start for a result. With any other context the APK is
        // downloaded but not opened.
        if (context instanceof Activity) {
            // This is the same directory and name AppDownloader wrote to.
            ApkInstaller.install((Activity) context, new File(FileUtil.getApkDir(AdConfig2.getInstance().getContext()), record.fileName));
        }
    }

    @Override
    public void onFail(long taskId, int errorCode) {
        show("failed " + errorCode, -1);
        callback.onFail(taskId, errorCode);
    }
}
