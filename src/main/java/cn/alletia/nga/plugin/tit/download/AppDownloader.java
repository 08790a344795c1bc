package cn.alletia.nga.plugin.tit.download;

import cn.alletia.nga.config.AdConfig2;
import cn.alletia.nga.net.NetworkSender;
import cn.brivovia.library.task.TaskExecutor;
import cn.brivovia.library.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads an ad's APK into FileUtil.getApkDir in the background. Error codes: 1 HTTP status not
 * 200, 2 I/O failure, 3 size differs from the ad's fileLength.
 */
public final class AppDownloader {

    private static final AppDownloader INSTANCE = new AppDownloader();

    private AppDownloader() {
    }

    public static AppDownloader getInstance() {
        return INSTANCE;
    }

    public void startDownload(final DownloadRecord record, final DownloadCallback callback) {
        // The task id is the package id, which is also the notification key in DownloadNotifier.
        final long taskId = record.pkgId;
        // onPrepare runs on the caller's thread. Every later callback comes from the worker
        // thread.
        callback.onPrepare();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File apk = new File(FileUtil.getApkDir(AdConfig2.getInstance().getContext()), record.fileName);
                HttpURLConnection conn = null;
                try {
                    conn = NetworkSender.open(record.url);
                    // Any status other than 200 fails with code 1 before the file is opened.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        callback.onFail(taskId, 1);
                        return;
                    }
                    // This is -1 when the server sends no length, and onProgress then gets that -1
                    // as its total.
                    long total = conn.getContentLength();
                    long done = 0;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(apk);
                    try {
                        byte[] buf = new byte[8192];
                        // read returns -1 at end of stream, and a 0 would also end the loop.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            done += n;
                            // Called once per chunk of up to 8192 bytes. The notifier only redraws
                            // when the percent changes.
                            callback.onProgress(taskId, done, total);
                        }
                    } finally {
                        FileUtil.closeQuietly(out);
                        FileUtil.closeQuietly(in);
                    }
                    // The size is only checked when the ad gave one, so a fileLength of 0 or less
                    // accepts any size. For example, fileLength 1000 with 998 bytes read deletes
                    // the file and fails with code 3.
                    if (record.fileLength > 0 && done != record.fileLength) {
                        apk.delete();
                        callback.onFail(taskId, 3);
                        return;
                    }
                    // errorCode is 0 on success.
                    callback.onComplete(taskId, done, 0);
                } catch (Exception e) {
                    // Any exception removes the partial file, including one thrown from a callback
                    // during the transfer.
                    apk.delete();
                    callback.onFail(taskId, 2);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
