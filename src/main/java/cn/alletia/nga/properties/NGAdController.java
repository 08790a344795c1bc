package cn.alletia.nga.properties;

/**
 * What the host may do with a ready ad.
 */
public interface NGAdController {
    void showAd();

    void closeAd();
}
