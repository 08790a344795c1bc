package cn.alletia.nga.properties;

public interface NGAVideoController extends NGAdController {
    /**
     * Adds a cache check and destroy to show and close.
     */
    boolean hasCacheAd();

    void destroyAd();
}
