/*
 * Gives the host control of an interstitial ad: showAd displays it, closeAd dismisses its popup
 * window, and cancelAd has no effect.
 */
package cn.alletia.nga.plugin.afp.insert;

import cn.alletia.nga.properties.NGAInsertController;

import com.qq.e.ads.interstitial.InterstitialAD;

final class InsertController implements NGAInsertController {

    private InterstitialAD interstitialAd;

    InsertController(InsertAdapter adapter, InterstitialAD interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public final void showAd() {
        interstitialAd.show();
    }

    @Override
    public final void closeAd() {
        interstitialAd.closePopupWindow();
    }

    /**
     * Cancelling changes nothing; closeAd is the call that removes a showing ad.
     */
    @Override
    public final void cancelAd() {
        // do nothing
    }
}
