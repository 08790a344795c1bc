package cn.alletia.nga.plugin.tit.insert;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.alletia.nga.config.AdConfig;
import cn.alletia.nga.config.AdConfig2;
import cn.alletia.nga.plugin.ad.AdEventType;
import cn.alletia.nga.plugin.ad.AdListener;
import cn.alletia.nga.plugin.ad.AdResult;
import cn.alletia.nga.plugin.insert.InsertBase;
import cn.alletia.nga.plugin.tit.bid.BidTracker;
import cn.alletia.nga.plugin.tit.core.AdWebView;
import cn.alletia.nga.plugin.tit.core.BridgeHost;
import cn.alletia.nga.plugin.tit.core.ngJsBridge.JSBridgeProvider;
import cn.alletia.nga.plugin.tit.event.AdEventDispatcher;
import cn.alletia.nga.properties.NGAInsertController;
import cn.alletia.nga.properties.NGAInsertProperties;

/**
 * TIT interstitial: the ad template page (type INSERT) in a dimmed layer over the activity,
 * hidden until the host shows it through the controller. The page's ad events are tracked per
 * seat bid as for banners; the host hears ready once a bid won.
 */
public class InsertPlugin extends InsertBase {

    /**
     * Fields, not locals: a later showInsert on the same plugin replaces them, and remove() then
     * acts on the newest overlay.
     */
    private BidTracker state;
    private FrameLayout overlay;

    public final void showInsert(final NGAInsertProperties properties) {
        state = new BidTracker();
        state.loadBids(AdConfig.from(properties).getBids());

        BridgeHost host = new BridgeHost(properties.getActivity());
        host.setBridgeConfig(AdConfig2.getInstance().getBridgeConfig());
        host.setWebConfig(AdConfig2.getInstance().getWebConfig());
        final AdWebView webView = host.getWebView();
        webView.applyConfig(AdConfig.from(properties).getWebViewConfig());

        overlay = new FrameLayout(properties.getActivity());
        // Alpha 0x99 is 153 of 255, a dim layer about 60% opaque.
        overlay.setBackgroundColor(0x99000000);
        // A 300dp square page in pixels; at density 3.0 that is 900 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
                properties.getActivity().getResources().getDisplayMetrics());
        overlay.addView(webView, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        // Stays hidden until the host calls showAd on the controller.
        overlay.setVisibility(View.GONE);
        // Added over the activity's existing content and stretched to fill it.
        properties.getActivity().addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final NGAInsertController controller = new NGAInsertController() {
            @Override
            public void showAd() {
                overlay.setVisibility(View.VISIBLE);
                // Tells the page through the bridge that it is now visible.
                JSBridgeProvider.callbackByEvent(webView, "onWebViewShown", null);
            }

            @Override
            public void closeAd() {
                // Close and cancel only detach the layer; the host hears onCloseAd only for the
                // page's own AdClose event.
                remove();
            }

            @Override
            public void cancelAd() {
                remove();
            }
        };
        host.setAdListener(new AdListener() {
            @Override
            public void onAdResult(AdResult result) {
                // This result's impId is stored for TIT before the event is dispatched and before
                // the host is told.
                AdConfig.from(properties).setImpId(AdConfig.AdPlatform.TIT, result.getImpId());
                AdEventDispatcher.dispatchEvent(properties, result);
                switch (result.getType()) {
                    case AdLoadFail:
                        state.markFailed(AdConfig.from(properties).getBidId());
                        // After this bid is marked failed, the error reaches the host only while
                        // state.allNotInvalid() holds.
                        if (state.allNotInvalid()) {
                            properties.getListener().onErrorAd(result.getCode(), result.getMsg());
                        }
                        break;
                    case AdReady:
                        state.markWon(AdConfig.from(properties).getBidId());
                        // The host gets the controller as soon as any bid has won.
                        if (state.hasWonBid()) {
                            properties.getListener().onReadyAd(controller);
                        }
                        break;
                    case AdShow:
                        properties.getListener().onShowAd();
                        break;
                    case AdClick:
                        properties.getListener().onClickAd();
                        break;
                    case AdClose:
                        // The layer is removed before onCloseAd, so it is already gone when the
                        // host hears of the close.
                        remove();
                        properties.getListener().onCloseAd();
                        break;
                    default:
                }
            }
        });

        StringBuilder url = new StringBuilder(AdConfig2.getInstance().getSdkSetting().get("t_url"));
        url.append(url.indexOf("?") > 0 ? "&" : "?").append("appkey=").append(properties.getAppId());
        url.append("&placementId=").append(properties.getPositionId());
        url.append("&type=").append(AdConfig.AdType.INSERT.getValue());
        url.append("&pid=").append(AdConfig.from(properties).getPid());
        url.append("&hasClose=1");
        host.loadUrl(url.toString());
    }

    private void remove() {
        // Only when attached, so a second close or cancel does nothing.
        if (overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }
}
