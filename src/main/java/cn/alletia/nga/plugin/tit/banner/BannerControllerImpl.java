/*
 * Controller handed to the host through onReadyAd; it shows or hides the BannerView2 that
 * BannerPlugin added to the container.
 */
package cn.alletia.nga.plugin.tit.banner;

import android.view.View;

import cn.alletia.nga.properties.NGABannerController;
import cn.alletia.nga.properties.NGABannerProperties;

final class BannerControllerImpl implements NGABannerController {

    private NGABannerProperties properties;
    private BannerView2 view;

    BannerControllerImpl(BannerPlugin plugin, NGABannerProperties properties, BannerView2 view) {
        this.properties = properties;
        this.view = view;
    }

    @Override
    public final void showAd() {
        // Shows the banner while the host container is VISIBLE.
        if (properties.getContainer().getVisibility() == View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void closeAd() {
        // Hides the view whatever the container's state; GONE also frees the banner's layout
        // space.
        view.setVisibility(View.GONE);
    }
}
