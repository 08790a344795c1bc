package cn.alletia.nga.plugin.tit.download;

/**
 * Steps of one download keyed by taskId: onPrepare first, then any number of onProgress, then
 * either onComplete or onFail.
 */
public interface DownloadCallback {
    void onPrepare();

    void onProgress(long taskId, long current, long finish);

    void onComplete(long taskId, long finish, int errorCode);

    void onFail(long taskId, int errorCode);
}
