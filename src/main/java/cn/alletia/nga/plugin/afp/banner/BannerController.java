/*
 * Lets the host show or hide a banner view. showAd loads an ad and makes the view visible, while
 * closeAd only sets it GONE and leaves the view in its container.
 */
package cn.alletia.nga.plugin.afp.banner;

import android.view.View;

import cn.alletia.nga.properties.NGABannerController;

import com.qq.e.ads.banner.BannerView;

final class BannerController implements NGABannerController {

    private BannerView bannerView;

    BannerController(BannerAdapter adapter, BannerView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public final void showAd() {
        bannerView.loadAD();
        bannerView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void closeAd() {
        bannerView.setVisibility(View.GONE);
    }
}
