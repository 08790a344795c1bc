/*
 * Starts a splash ad: it reports ready to the welcome listener, constructs a SplashAD wired to a
 * GdtSplashListener, then stores a new random request id.
 */
package cn.alletia.nga.plugin.afp.gdtsplash;

import cn.alletia.nga.config.AdConfig;
import cn.alletia.nga.plugin.splash.SplashBase;
import cn.alletia.nga.properties.NGAWelcomeProperties;

import com.qq.e.ads.splash.SplashAD;

import java.util.UUID;

public final class GdtSplashPlugin extends SplashBase {


    public final void showSplash(NGAWelcomeProperties properties) {
        GdtSplashListener dispatcher = new GdtSplashListener(this, properties);
        // Ready is reported with no controller, before the ad is requested.
        properties.getListener().onReadyAd(null);
        // the constructor fetches the splash ad and shows it in the container
        new SplashAD(
                properties.getActivity(),
                properties.getContainer(),
                properties.getSkipView(),
                AdConfig.from(properties).getPlatformAppId(),
                AdConfig.from(properties).getPlatformPositionId(),
                dispatcher,
                0);
        // This is set only after the SplashAD constructor returns, and each call stores a new
        // UUID.
        AdConfig.from(properties).setRequestId(UUID.randomUUID().toString());

    }
}
