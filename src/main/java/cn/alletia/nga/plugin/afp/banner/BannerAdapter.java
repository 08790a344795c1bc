/*
 * Builds a banner view for the configured app and slot, puts it in the host container and hands
 * the host a controller at once. The fetch itself starts only when the controller's showAd calls
 * loadAD, and view events then flow to BannerListener.
 */
package cn.alletia.nga.plugin.afp.banner;

import cn.alletia.nga.config.AdConfig;
import cn.alletia.nga.plugin.banner.BannerBase;
import cn.alletia.nga.properties.NGABannerController;
import cn.alletia.nga.properties.NGABannerProperties;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerView;

public final class BannerAdapter extends BannerBase {

    public final void loadBanner(NGABannerProperties properties) {
        final BannerView bannerView = new BannerView(properties.getActivity(),
                ADSize.BANNER,
                AdConfig.from(properties).getAppId(),
                AdConfig.from(properties).getPosId());
        properties.getContainer().addView(bannerView);
        // Asks the view to refresh the banner with an interval of 30 and to show its close button.
        bannerView.setRefresh(30);
        bannerView.setShowClose(true);
        bannerView.setADListener(new BannerListener(this, properties));
        NGABannerController controller = new BannerController(this, bannerView);
        properties.getListener().onReadyAd(controller);
    }


}
