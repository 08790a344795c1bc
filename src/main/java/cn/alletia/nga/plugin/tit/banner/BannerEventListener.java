/*
 * Receives every AdResult forwarded by BannerView2 and tags it with impression and bid data. It
 * then hands the result to AdEventDispatcher and turns it into calls on the banner listener. The
 * plugin's BidTracker is shared across results, so the ready, error and show callbacks depend on
 * what earlier results recorded.
 */
package cn.alletia.nga.plugin.tit.banner;

import cn.alletia.nga.config.AdConfig;
import cn.alletia.nga.plugin.ad.AdEventType;
import cn.alletia.nga.plugin.ad.AdListener;
import cn.alletia.nga.plugin.ad.AdResult;
import cn.alletia.nga.plugin.tit.event.AdEventDispatcher;
import cn.alletia.nga.properties.NGABannerController;
import cn.alletia.nga.properties.NGABannerProperties;

final class BannerEventListener implements AdListener {

    private BannerPlugin bannerPlugin;
    private NGABannerProperties properties;
    private NGABannerController controller;


    BannerEventListener(BannerPlugin bannerPlugin, NGABannerProperties properties, NGABannerController controller) {
        this.bannerPlugin = bannerPlugin;
        this.properties = properties;
        this.controller = controller;
    }

    @Override
    public final void onAdResult(AdResult result) {
        // The impression id is recorded only when the extra data is an AdConfig; other extra data
        // is left untouched.
        if (this.properties.getExtraData() instanceof AdConfig) {
            ((AdConfig) this.properties.getExtraData()).setImpId(AdConfig.AdPlatform.TIT, result.getImpId());
        }
        if (result.getType() != AdEventType.AdLoadFail && result.getType() != AdEventType.AdReady) {
            // The tag is added before dispatch, so the dispatcher sees adIndex; load-fail and
            // ready results carry none.
            result.putExtra("adIndex", String.valueOf(bannerPlugin.state.findBidIndex(result.getImpId(), false)));
        }

        AdEventDispatcher.getInstance().dispatchEvent(properties, result);

        switch (result.getType()) {
            case AdLoadFail:
                // These defaults apply when the result has no JSON; with JSON, the result's own
                // code and message are used.
                int errorCode = 10002;
                String msg = "Receive Ad Failed";
                if (result.getJson() != null) {
                    errorCode = result.getCode();
                    msg = result.getMsg();
                }
                BannerPlugin.LOG.warn("AdEvent.Paras error for Banner(" + result + ")");
                bannerPlugin.state.markFailed(AdConfig.from(properties).getBidId());
                // The bid is marked failed first, and the error reaches the host only if
                // allNotInvalid() then holds.
                if (bannerPlugin.state.allNotInvalid()) {
                    properties.getListener().onErrorAd(errorCode, msg);
                }
                break;
            case AdReady:
                bannerPlugin.state.markWon(AdConfig.from(properties).getBidId());
                if (bannerPlugin.state.hasWonBid()) {
                    properties.getListener().onReadyAd(controller);
                }
                break;
            case AdClick:
                properties.getListener().onClickAd();
                break;
            case AdShow:
                // Checked before markShown, so the first AdShow notifies the host and later ones
                // do not.
                if (!bannerPlugin.state.hasShownBid()) {
                    properties.getListener().onShowAd();
                }
                bannerPlugin.state.markShown(AdConfig.from(properties).getBidId());
                break;
            case AdClose:
                properties.getListener().onCloseAd();
                break;
            default:
        }

    }
}
