/*
 * Starts the system package installer for a downloaded APK and writes the installer's answer to
 * the business log. install gives each call its own request code, counting up from 0x0800, and
 * keeps the file name under that code. onInstallResult takes the entry out again and logs it with
 * the result code. Both are synchronized on the class, so the counter and the pending map change
 * together.
 */
package cn.alletia.nga.plugin.tit.download;

import android.app.Activity;
import android.content.Intent;

import cn.alletia.nga.stat.bizlog.BizLogManager;
import cn.brivovia.library.util.ApkFileProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the system installer for a downloaded APK (request codes from 0x0800) and logs what the
 * installer answered.
 */
public final class ApkInstaller {

    private static final Map<Integer, String> pending = new HashMap<>();
    private static int nextCode = 0x0800;

    private ApkInstaller() {
    }

    static synchronized void install(final Activity activity, final File apk) {
        final int code = nextCode++;
        pending.put(code, apk.getName());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(ApkFileProvider.getUri(activity, apk), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    activity.startActivityForResult(intent, code);
                } catch (Exception e) {
                    // Starting the installer threw, so the code is closed at once as cancelled and
                    // does not stay in pending; this runs on the UI thread and takes the class
                    // lock again inside onInstallResult.
                    onInstallResult(code, Activity.RESULT_CANCELED, null);
                }
            }
        });
    }

    public static synchronized void onInstallResult(int requestCode, int resultCode, Intent data) {
        String apk = pending.remove(requestCode);
        if (apk != null) {
            BizLogManager.getInstance().logStat("install", apk, String.valueOf(resultCode));
        }
    }
}
