/*
 * Hosts the banner's AdWebView, obtained from a BridgeHost, inside a RelativeLayout. loadUrl
 * builds the ad URL from the t_url SDK setting plus app, placement, type and pid parameters, and
 * hands it to the BridgeHost. The BridgeHost reports back through onAdResult. On load success that
 * method sizes and attaches the web view; on ready, failure and close it hides the layout. It then
 * forwards every result to the listener set by setAdListener. Making the layout visible again
 * fires an onWebViewShown event into the page's JS bridge.
 */
package cn.alletia.nga.plugin.tit.banner;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.brivovia.library.log.core.Logger;
import cn.alletia.nga.config.AdConfig;
import cn.alletia.nga.config.AdConfig2;
import cn.alletia.nga.config.SdkSetting;
import cn.alletia.nga.plugin.ad.AdListener;
import cn.alletia.nga.plugin.ad.AdResult;
import cn.alletia.nga.plugin.tit.core.AdWebView;
import cn.alletia.nga.plugin.tit.core.BridgeHost;
import cn.alletia.nga.plugin.tit.core.ngJsBridge.JSBridgeProvider;
import cn.alletia.nga.properties.NGABannerProperties;

public class BannerView2 extends RelativeLayout implements AdListener {
    private static final Logger LOG = Logger.getLogger(BannerView2.class.getName());
    private AdWebView webContainer;
    private BridgeHost webCore;

    /**
     * Blocks re-entry into loadUrl; the finally block clears it, so it only covers the call
     * itself.
     */
    private boolean loading = false;
    private AdListener listener;
    private final String appId;
    private final String positionId;
    private NGABannerProperties properties;
    /**
     * Stays 0 unless the screen is wider than 621 dp.
     */
    private int adWidth = 0;
    private int adHeight = 0;


    public BannerView2(Context context, NGABannerProperties properties) {
        super(context);
        this.properties = properties;
        this.appId = properties.getAppId();
        this.positionId = properties.getPositionId();
        this.webCore = new BridgeHost(context);
        // Results pass through this view's onAdResult before they reach the outer listener.
        this.webCore.setAdListener(this);
        this.webCore.setBridgeConfig(AdConfig2.getInstance().getBridgeConfig());
        this.webCore.setWebConfig(AdConfig2.getInstance().getWebConfig());
        this.webContainer = this.webCore.getWebView();
        this.webContainer.applyConfig(AdConfig.from(properties).getWebViewConfig());
        // Starts hidden with a zero-size layout until AdLoadSucc gives it real dimensions.
        setVisibility(GONE);
        setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        // 50 dp, e.g. 150 px at density 3.0.
        adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, context.getResources().getDisplayMetrics());

    }

    @Override
    public final void onAdResult(AdResult result) {
        LOG.debug(result.getType().toString());
        switch (result.getType()) {
            case AdLoadSucc:
                DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
                // screen width in dp
                int width = (int) ((float) metrics.widthPixels / metrics.density);
                // E.g. 1080 px at density 3.0 is 360 dp, below 621, so the web view matches the
                // parent; 1600 px at density 2.0 is 800 dp and gives an adWidth of 1600 px.
                if (width > 621) {
                    adWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) width, this.getContext().getResources().getDisplayMetrics());
                    this.webContainer.setLayoutParams(new ViewGroup.LayoutParams(adWidth, adHeight));
                } else {
                    this.webContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, adHeight));
                }

                setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                this.addView(this.webContainer, new LayoutParams(LayoutParams.MATCH_PARENT, adHeight));
                break;
            case AdReady:
                // Ready only keeps the layout hidden; BannerControllerImpl.showAd is what makes it
                // visible.
                this.setVisibility(GONE);
                break;
            case AdLoadFail:
                this.setVisibility(GONE);
                break;
            case AdClose:
                this.setVisibility(GONE);
                // Close also clears loading, so a later loadUrl can run.
                this.loading = false;
                break;
            case AdClick:
                break;
            case AdShow:
                break;
        }

        // Forwarded after local handling, for every result type, including click and show.
        if (this.listener != null) {
            this.listener.onAdResult(result);
        }

    }


    public final void loadUrl() {
        if (!this.loading && this.webContainer != null) {
            try {
                this.loading = true;
                SdkSetting sdkSetting = AdConfig2.getInstance().getSdkSetting();
                StringBuilder builder = new StringBuilder(sdkSetting.get("t_url"));
                builder.append(builder.indexOf("?") > 0 ? "&" : "?").append("appkey=").append(this.appId);
                builder.append("&placementId=").append(this.positionId);
                builder.append("&type=").append(AdConfig.AdType.BANNER.getValue());
                builder.append("&pid=").append(AdConfig.from(properties).getPid());
                builder.append("&hasClose=1");
                LOG.debug("BannerURL=:" + builder);
                this.webCore.loadUrl(builder.toString());
            } catch (Throwable pe) {
                LOG.error(pe);
            } finally {
                this.loading = false;
            }

        }
    }


    @Override
    public void setVisibility(int visibility) {
        // The JS bridge gets onWebViewShown only on a real change to VISIBLE, and before super
        // applies the change.
        if (this.getVisibility() != visibility) {
            if (visibility == VISIBLE) {
                JSBridgeProvider.callbackByEvent(this.webCore.getJsBridge(), "onWebViewShown", null);
            }
        }

        super.setVisibility(visibility);
    }

    @Override
    public final void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
    }

    public final void setAdListener(AdListener listener) {
        this.listener = listener;
    }

}
