package cn.alletia.nga.plugin.video;

/**
 * Empty marker base for video plugins; it declares no members.
 */
public abstract class VideoBase {
}
