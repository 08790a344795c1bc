package cn.alletia.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * A banner request that also carries the view group passed in as its container.
 */
public class NGABannerProperties extends NGAProperties<NGABannerListener> {
    private final ViewGroup container;

    public NGABannerProperties(Activity activity, String appId, String positionId, ViewGroup container) {
        super(activity, appId, positionId);
        this.container = container;
    }

    public ViewGroup getContainer() {
        return container;
    }
}
