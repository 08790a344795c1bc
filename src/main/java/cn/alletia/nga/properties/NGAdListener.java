package cn.alletia.nga.properties;

/**
 * Callbacks every ad type gives its host: request, ready (with the controller), show, click, close
 * and error.
 */
public interface NGAdListener {
    void onRequestAd();

    <T extends NGAdController> void onReadyAd(T controller);

    void onShowAd();

    void onClickAd();

    void onCloseAd();

    void onErrorAd(int errorCode, String msg);
}
