package cn.alletia.nga.properties;

/**
 * Adds no methods: a banner offers only show and close.
 */
public interface NGABannerController extends NGAdController {
}
