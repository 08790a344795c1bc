package cn.alletia.nga.plugin.ad;

/**
 * Receives each ad event as an AdResult.
 */
public interface AdListener {
    public abstract void onAdResult(AdResult result);
}
