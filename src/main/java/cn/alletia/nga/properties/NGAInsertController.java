package cn.alletia.nga.properties;

/**
 * In InsertPlugin, cancelAd removes the overlay just as closeAd does.
 */
public interface NGAInsertController extends NGAdController {
    void cancelAd();
}
