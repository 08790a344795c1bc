/*
 * Reports the end of an ad-driven app download back to the host as an ad event. downloadApp builds
 * one per download with the original JS parameters, URL, package name, icon and DownloadRecord,
 * and it reaches the downloader wrapped in a DownloadNotifier. Only completion and failure produce
 * events; preparation and progress are ignored.
 */
package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import cn.alletia.nga.plugin.ad.AdEventType;
import cn.alletia.nga.plugin.ad.AdResult;
import cn.alletia.nga.plugin.tit.core.BridgeHost;
import cn.alletia.nga.plugin.tit.download.DownloadCallback;
import cn.alletia.nga.plugin.tit.download.DownloadRecord;

import org.json.JSONObject;

/**
 * 广告应用下载监听器，将下载完成/失败作为广告事件上报
 */
final class AdDownloadListener implements DownloadCallback {
    private JSONObject adData;
    private String url;
    private String pkgName;
    private String pkgIcon;
    private DownloadRecord task;
    private BridgeHost host;

    AdDownloadListener(JSONObject adData, String url, String pkgName, String pkgIcon, DownloadRecord task, BridgeHost host) {
        this.adData = adData;
        this.url = url;
        this.pkgName = pkgName;
        this.pkgIcon = pkgIcon;
        this.task = task;
        this.host = host;
    }

    @Override
    public final void onPrepare() {

    }

    @Override
    public final void onProgress(long taskId, long current, long finish) {

    }

    @Override
    public final void onComplete(long taskId, long finish, int errorCode) {
        // The completion errorCode and byte count are not reported; appName is taken from the
        // record's fileName.
        AdResult result = new AdResult(AdEventType.AdDownloadComplete, adData);
        result.putExtra("a1", url);
        result.putExtra("pkgName", pkgName);
        result.putExtra("pkgIcon", pkgIcon);
        result.putExtra("appName", task.fileName);
        host.dispatchAdEvent(result);
    }

    @Override
    public final void onFail(long taskId, int errorCode) {
        AdResult result = new AdResult(AdEventType.AdDownloadFail, adData);
        result.putExtra("a1", url);
        // Failure adds the error code as text under a2, e.g. code 3 becomes "3".
        result.putExtra("a2", String.valueOf(errorCode));
        result.putExtra("pkgName", pkgName);
        result.putExtra("pkgIcon", pkgIcon);
        result.putExtra("appName", task.fileName);
        host.dispatchAdEvent(result);
    }
}
