package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUNativeConfig;
import com.jh.listenser.DAUNativeCoreListener;
import com.weltaria.ad.FeedAdsType;
import com.weltaria.api.view.NativeAds;
import com.weltaria.common.utils.TypeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Native (feed) video ad of the self-served ad SDK: the ad view with its title and subtitle.
 * adIdVals: "apiId,appId,locationId".
 */
public class DBTApiNativeAdapter extends DAUNativeAdapter {
    /**
     * Read by reflection in DAUAdsManagerBase.newAdapter. The splash and video adapters carry the
     * same id 801, so the kind ("native", "splash", "video") is what tells them apart.
     */
    public final static int ADPLAT_ID = 801;

    private NativeAds nativeAds;

    public DBTApiNativeAdapter(Context ctx, DAUNativeConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUNativeCoreListener listener) {
        super(ctx, adzConfig, adPlatConfig, listener);
    }

    @Override
    public boolean startRequestAd(int operateType) {
        String[] vals = adPlatConfig.adIdVals.split(",");
        // The request is refused unless there are at least three comma-separated values and a live
        // activity. The cast means ctx must be an Activity.
        if (vals.length < 3 || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        nativeAds = new NativeAds(ctx, TypeUtil.ObjectToIntDef(vals[0], 0), vals[1], vals[2], new DBTApiBannerAdapter.DBTApiDelegate() {
            @Override
            void onUi(String event, String error) {
                // Only load results are handled here. Show and click are reported through the
                // DAUNativeAdsInfo listener instead.
                if ("success".equals(event)) {
                    notifyRequestAdSuccess(adsInfo());
                } else if ("failed".equals(event)) {
                    notifyRequestAdFail(error);
                }
            }
        });
        nativeAds.load();
        return true;
    }

    /**
     * One ad per request: the list always holds exactly one info.
     */
    private List<DAUNativeAdsInfo> adsInfo() {
        // The listeners capture this local, so they keep reaching the ad after onFinishClearCache
        // nulls the field.
        final NativeAds ad = nativeAds;
        Bundle bundle = ad.getBundle();
        HashMap<String, Object> content = new HashMap<String, Object>();
        // the SDK draws the ad itself (DATA_VIEW): the app shows its parent, which holds the ad view
        FrameLayout parent = new FrameLayout(ctx);
        parent.addView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        content.put("type", FeedAdsType.DATA_VIEW);
        content.put("title", bundle.getString("title"));
        content.put("sub_title", bundle.getString("subtitle"));
        content.put("parent_view", parent);
        DAUNativeAdsInfo info = new DAUNativeAdsInfo(new DAUNativeAdsInfo.DAUNativeAdsInfoListener() {
            public void onShowNativeAd(View view) {
                ad.show();
                notifyShowAd();
            }

            public void onClickNativeAd(View view) {
                ad.click();
                notifyClickAd();
            }

            public void onRemoveNativeAd(View view) {
                // Removing the ad is where it gets destroyed.
                ad.onDestroy();
            }
        });
        info.setContent(content);
        List<DAUNativeAdsInfo> list = new ArrayList<DAUNativeAdsInfo>();
        list.add(info);
        return list;
    }

    @Override
    public void requestTimeOut() {
        finish();
    }

    @Override
    public void onFinishClearCache() {
        // This drops the reference only. Destroying the ad is left to onRemoveNativeAd.
        nativeAds = null;
    }
}
