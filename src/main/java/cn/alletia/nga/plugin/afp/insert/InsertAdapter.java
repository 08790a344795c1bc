/*
 * Creates an interstitial ad for the configured app and slot, wires a controller and listener
 * around it and starts the fetch immediately. Unlike the banner path, the host receives the
 * controller only once InsertListener sees the ad arrive.
 */
package cn.alletia.nga.plugin.afp.insert;

import cn.alletia.nga.config.AdConfig;
import cn.alletia.nga.plugin.video.VideoBase;
import cn.alletia.nga.properties.NGAInsertController;
import cn.alletia.nga.properties.NGAInsertProperties;

import com.qq.e.ads.interstitial.InterstitialAD;

public final class InsertAdapter extends VideoBase {

    public final void loadInsert(NGAInsertProperties properties) {
        final InterstitialAD interstitialAd = new InterstitialAD(
                properties.getActivity(),
                AdConfig.from(properties).getAppId(),
                AdConfig.from(properties).getPosId());
        final NGAInsertController controller = new InsertController(this, interstitialAd);
        // The listener is set before loadAD so the receive or failure callback has a target.
        interstitialAd.setADListener(new InsertListener(this, properties, controller));
        interstitialAd.loadAD();
    }

}
