package cn.alletia.nga.properties;

/**
 * Adds no callbacks to the common set.
 */
public interface NGAInsertListener extends NGAdListener {
}
