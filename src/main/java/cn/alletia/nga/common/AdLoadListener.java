package cn.alletia.nga.common;

/**
 * Listener to monitor the loading conditions of an ad.
 */
public interface AdLoadListener {

    /**
     * This method is invoked when an ad is successfully loaded.
     */
    void onLoadSuccess();

    /**
     * This method is invoked when an ad fails to load.
     *
     * @param e The exception thrown.
     */
    void onLoadFailure(Throwable e);

}
