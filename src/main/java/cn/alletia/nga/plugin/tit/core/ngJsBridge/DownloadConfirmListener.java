/*
 * Handles the OK button of the non-Wi-Fi download confirmation dialog built by downloadApp.
 */
package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import android.content.DialogInterface;

import cn.alletia.nga.plugin.tit.core.BridgeHost;
import cn.alletia.nga.plugin.tit.download.DownloadCallback;
import cn.alletia.nga.plugin.tit.download.DownloadNotifier;
import cn.alletia.nga.plugin.tit.download.DownloadRecord;
import cn.alletia.nga.plugin.tit.download.AppDownloader;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {
    private DownloadRecord task;
    private BridgeHost host;
    private String pkgIcon;
    private DownloadCallback listener;

    DownloadConfirmListener(DownloadRecord task, BridgeHost host, String pkgIcon, DownloadCallback listener) {
        this.task = task;
        this.host = host;
        this.pkgIcon = pkgIcon;
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dismisses first, then starts the same download the Wi-Fi path starts at once, with a
        // DownloadNotifier carrying the icon and the AdDownloadListener; which button was pressed
        // is not checked.
        dialog.dismiss();
        AppDownloader.getInstance().startDownload(task, new DownloadNotifier(host.getContext(), pkgIcon, task, listener));
    }
}
