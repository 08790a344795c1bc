package cn.alletia.nga.config;

/**
 * Who uses the SDK: the host app's id, channel and version, and the clock difference to the ad
 * server.
 */
public class ClientInfo {
    private final String appId;
    private final String channel;
    private final String version;
    /**
     * The only mutable field; it stays 0 until set.
     */
    private long timeDiff;

    /**
     * Built by AdConfig2.setup; a failed package lookup there leaves channel and version empty.
     */
    public ClientInfo(String appId, String channel, String version) {
        this.appId = appId;
        this.channel = channel;
        this.version = version;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public String getVersion() {
        return version;
    }

    public long getTimeDiff() {
        return timeDiff;
    }

    public void setTimeDiff(long timeDiff) {
        this.timeDiff = timeDiff;
    }
}
