/*
 * Adapts splash SDK callbacks to the welcome properties. Each callback first logs a business stat
 * event through BizLogManager where it logs one, then calls the matching method on
 * properties.getListener(). Tick events skip logging and only forward the remaining milliseconds.
 */
package cn.alletia.nga.plugin.afp.gdtsplash;

import cn.alletia.nga.properties.NGAWelcomeProperties;
import cn.alletia.nga.stat.bizlog.BizLogManager;

import com.qq.e.ads.splash.SplashADListener;

final class GdtSplashListener implements SplashADListener {

    private NGAWelcomeProperties properties;

    GdtSplashListener(GdtSplashPlugin plugin, NGAWelcomeProperties properties) {
        this.properties = properties;
    }

    @Override
    public final void onADDismissed() {

        BizLogManager.getInstance().logBizStat(properties, "close");

        properties.getListener().onCloseAd();
    }

    @Override
    public final void onNoAD(int code) {
        // The stat detail joins the code and the message, e.g. code 5004 gives "5004_Receive Ad
        // Failed"; the listener gets the bare message.
        BizLogManager.getInstance().logBizStat(properties, "fetch_fail", code + "_" + "Receive Ad Failed");

        properties.getListener().onErrorAd(code, "Receive Ad Failed");
    }

    @Override
    public final void onADPresent() {
        BizLogManager.getInstance().logBizStat(properties, "fetch_success");
        BizLogManager.getInstance().logBizStat(properties, "imp");
        properties.getListener().onShowAd();
    }

    @Override
    public final void onADClicked() {
        BizLogManager.getInstance().logBizStat(properties, "click");
        properties.getListener().onClickAd();
    }

    @Override
    public final void onADTick(long millisUntilFinished) {
        properties.getListener().onTimeTickAd(millisUntilFinished);
    }
}
