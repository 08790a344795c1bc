/*
 * Signals that a loaded video ad is ready. It first dispatches AdReady through the loader, which
 * logs fetch_success, then hands the controller to the listener's onReadyAd.
 */
package cn.alletia.nga.plugin.tit.video;

import cn.alletia.nga.plugin.ad.AdEventType;
import cn.alletia.nga.plugin.ad.AdResult;
import cn.alletia.nga.properties.NGAVideoController;

final class ReadyNotifier implements Runnable {
    private VideoAdLoader adLoader;
    private NGAVideoController videoController;
    ReadyNotifier(VideoAdLoader adLoader, NGAVideoController videoController) {
        this.adLoader = adLoader;
        this.videoController = videoController;
    }
    
    @Override
    public final void run() {
        AdResult adResult = new AdResult(AdEventType.AdReady);
        adLoader.dispatchAdEvent(adResult);
        adLoader.videoProperties.getListener().onReadyAd(videoController);
    }
}
