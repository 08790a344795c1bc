/*
 * Builds one banner per showBanner call. It resets the bid tracker from AdConfig, adds a
 * BannerView2 to the container, wires up the controller and listener, then starts loading.
 */
package cn.alletia.nga.plugin.tit.banner;

import cn.brivovia.library.log.core.Logger;
import cn.alletia.nga.config.AdConfig;
import cn.alletia.nga.plugin.banner.BannerBase;
import cn.alletia.nga.plugin.tit.bid.BidTracker;
import cn.alletia.nga.properties.NGABannerProperties;

public class BannerPlugin extends BannerBase {
    static final Logger LOG = Logger.getLogger(BannerPlugin.class.getName());
    /**
     * Replaced on every showBanner call; BannerEventListener reads and updates it through the
     * plugin.
     */
    BidTracker state;

    public final void showBanner(NGABannerProperties properties) {
        state = new BidTracker();
        state.loadBids(AdConfig.from(properties).getBids());

        BannerView2 view = new BannerView2(properties.getActivity(), properties);
        properties.getContainer().addView(view);
        BannerControllerImpl controller = new BannerControllerImpl(this, properties, view);
        BannerEventListener listener = new BannerEventListener(this, properties, controller);

        // The listener is attached before loadUrl, so results from the load reach it.
        view.setAdListener(listener);
        view.loadUrl();
    }
}
