package cn.alletia.nga.properties;

/**
 * Adds the reward callback to the common set.
 */
public interface NGAVideoListener extends NGAdListener {
    /**
     * The video was watched to its end: the reward is due.
     */
    void onCompletedAd();
}
