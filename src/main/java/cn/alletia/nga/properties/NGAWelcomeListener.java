package cn.alletia.nga.properties;

public interface NGAWelcomeListener extends NGAdListener {
    /**
     * A countdown tick, where leftTime is the time still to go.
     */
    void onTimeTickAd(long leftTime);
}
