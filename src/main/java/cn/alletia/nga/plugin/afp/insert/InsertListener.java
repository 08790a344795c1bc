/*
 * Turns interstitial ad events into statistics logged through BizLogManager and into calls on the
 * host's listener. Receipt is the point where the host gets the controller, after a fresh random
 * request id is stored in the request's AdConfig and fetch_success is logged.
 */
package cn.alletia.nga.plugin.afp.insert;

import cn.alletia.nga.config.AdConfig;
import cn.alletia.nga.properties.NGAInsertController;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.stat.bizlog.BizLogManager;

import com.qq.e.ads.interstitial.InterstitialADListener;

import java.util.UUID;

final class InsertListener implements InterstitialADListener {

    private NGAInsertProperties properties;
    /**
     * Held only to be passed to onReadyAd once the ad has arrived.
     */
    private NGAInsertController controller;

    InsertListener(InsertAdapter adapter, NGAInsertProperties properties, NGAInsertController controller) {
        this.properties = properties;
        this.controller = controller;
    }

    @Override
    public final void onADReceive() {
        AdConfig.from(properties).setRequestId(UUID.randomUUID().toString());
        BizLogManager.getInstance().logBizStat(properties, "fetch_success");
        properties.getListener().onReadyAd(controller);
    }

    @Override
    public final void onNoAD(int code) {
        // A failure is logged with the code joined to a fixed text, so code 3 becomes "3_Receive
        // Ad Failed", and the host gets the same code and text.
        BizLogManager.getInstance().logBizStat(properties, "fetch_fail", "" + code + "_" + "Receive Ad Failed");
        properties.getListener().onErrorAd(code, "Receive Ad Failed");
    }

    @Override
    public final void onADOpened() {
        // do nothing
    }

    @Override
    public final void onADExposure() {
        // Unlike the banner listener, this one logs and reports every exposure without checking
        // any view's visibility.
        BizLogManager.getInstance().logBizStat(properties, "imp");
        properties.getListener().onShowAd();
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
    public final void onADClosed() {
        BizLogManager.getInstance().logBizStat(properties, "close");
        properties.getListener().onCloseAd();
    }
}
