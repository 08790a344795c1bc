package cn.alletia.nga.config;

/**
 * Url中心
 */
public final class SdkUrls {

    /**
     * baseurl
     */
    public static String baseUrl = "http://api.adserver.example/v3/";

    /**
     * Where the stat log is uploaded.
     */
    public static String statUploadUrl = baseUrl + "log";
}
