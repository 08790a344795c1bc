package cn.alletia.nga.plugin.tit.download;

/**
 * One app download an ad asked for. fileName is the name the APK is saved under.
 */
public class DownloadRecord {
    public final int pkgId;
    public final String appName;
    public final String url;
    public final long fileLength;
    public final String headMd5;
    public final String tailCrc;
    /**
     * Not final, so the downloader and the notifier must see the same value when it is changed
     * after construction.
     */
    public String fileName;

    public DownloadRecord(int pkgId, String appName, String url, long fileLength, String headMd5, String tailCrc) {
        this.pkgId = pkgId;
        this.appName = appName;
        this.url = url;
        this.fileLength = fileLength;
        this.headMd5 = headMd5;
        this.tailCrc = tailCrc;
        this.fileName = appName + ".apk";
    }
}
