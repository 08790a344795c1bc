package cn.alletia.nga.plugin.tit.insert;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;

import cn.alletia.nga.config.AdConfig;
import cn.alletia.nga.config.AdConfig2;
import cn.alletia.nga.plugin.ad.AdEventType;
import cn.alletia.nga.plugin.ad.AdListener;
import cn.alletia.nga.plugin.ad.AdResult;
import cn.alletia.nga.plugin.insert.InsertBase;
import cn.alletia.nga.plugin.tit.bid.BidTracker;
import cn.alletia.nga.plugin.tit.core.AdWebView;
import cn.alletia.nga.plugin.tit.core.BridgeHost;
import cn.alletia.nga.plugin.tit.event.AdEventDispatcher;
import cn.alletia.nga.properties.NGAInsertController;
import cn.alletia.nga.properties.NGAInsertProperties;

/**
 * TIT interstitial: the ad template page (type INSERT) in a popup dialog. The page's ad events
 * are tracked per seat bid as for banners; the host hears ready once a bid won, and shows the
 * popup through the controller.
 */
public class InsertPlugin extends InsertBase {

    private BidTracker state;
    private Dialog dialog;

    public final void showInsert(final NGAInsertProperties properties) {
        state = new BidTracker();
        state.loadBids(AdConfig.from(properties).getBids());

        BridgeHost host = new BridgeHost(properties.getActivity());
        host.setBridgeConfig(AdConfig2.getInstance().getBridgeConfig());
        host.setWebConfig(AdConfig2.getInstance().getWebConfig());
        AdWebView webView = host.getWebView();
        webView.applyConfig(AdConfig.from(properties).getWebViewConfig());

        dialog = new Dialog(properties.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
                properties.getActivity().getResources().getDisplayMetrics());
        dialog.setContentView(webView, new ViewGroup.LayoutParams(size, size));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final NGAInsertController controller = new NGAInsertController() {
            @Override
            public void showAd() {
                dialog.show();
            }

            @Override
            public void closeAd() {
                dialog.dismiss();
            }

            @Override
            public void cancelAd() {
                dialog.cancel();
            }
        };
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                properties.getListener().onCloseAd();
            }
        });
        host.setAdListener(new AdListener() {
            @Override
            public void onAdResult(AdResult result) {
                AdConfig.from(properties).setImpId(AdConfig.AdPlatform.TIT, result.getImpId());
                AdEventDispatcher.dispatchEvent(properties, result);
                switch (result.getType()) {
                    case AdLoadFail:
                        state.markFailed(AdConfig.from(properties).getBidId());
                        if (state.allNotInvalid()) {
                            properties.getListener().onErrorAd(result.getCode(), result.getMsg());
                        }
                        break;
                    case AdReady:
                        state.markWon(AdConfig.from(properties).getBidId());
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
                        dialog.dismiss();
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
}
