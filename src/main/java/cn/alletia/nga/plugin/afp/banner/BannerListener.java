/*
 * Turns banner view events into statistics logged through BizLogManager and into calls on the
 * host's listener. Each received ad gets a fresh random request id in the request's AdConfig
 * before fetch_success is logged. The host hears nothing on receipt, because it already got its
 * controller from BannerAdapter.
 */
package cn.alletia.nga.plugin.afp.banner;

import android.view.View;

import cn.alletia.nga.config.AdConfig;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.stat.bizlog.BizLogManager;

import com.qq.e.ads.banner.BannerADListener;

import java.util.UUID;

final class BannerListener implements BannerADListener {

    private NGABannerProperties properties;

    BannerListener(BannerAdapter adapter, NGABannerProperties properties) {
        this.properties = properties;
    }

    @Override
    public final void onADReceiv() {
        AdConfig.from(properties).setRequestId(UUID.randomUUID().toString());
        BizLogManager.getInstance().logBizStat(properties, "fetch_success");
    }

    @Override
    public final void onNoAD(int code) {
        // The failure detail joins the code to a fixed text, so code 3 is logged as "3_Receive Ad
        // Failed"; the host gets the same code and text.
        BizLogManager.getInstance().logBizStat(properties, "fetch_fail", "" + code + "_" + "Receive Ad Failed");
        properties.getListener().onErrorAd(code, "Receive Ad Failed");
    }

    @Override
    public final void onADExposure() {
        // Exposures are logged and reported only while the container exists and is VISIBLE; with a
        // hidden or missing container, the event is dropped silently.
        boolean visibility = properties.getContainer() != null && properties.getContainer().getVisibility() == View.VISIBLE;
        if (visibility) {
            BizLogManager.getInstance().logBizStat(properties, "imp");
            properties.getListener().onShowAd();
        }
    }

    @Override
    public final void onADClicked() {
        BizLogManager.getInstance().logBizStat(properties, "click");
        properties.getListener().onClickAd();
    }

    @Override
    public final void onADLeftApplication() {
        // do nothing
    }

    @Override
    public final void onADOpenOverlay() {
        // do nothing
    }

    @Override
    public final void onADCloseOverlay() {
        // do nothing
    }

    @Override
    public final void onADClosed() {
        BizLogManager.getInstance().logBizStat(properties, "close");
        properties.getListener().onCloseAd();
    }
}
