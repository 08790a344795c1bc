package cn.alletia.nga.properties;

/**
 * Banners add no callbacks to the common set.
 */
public interface NGABannerListener extends NGAdListener {
}
