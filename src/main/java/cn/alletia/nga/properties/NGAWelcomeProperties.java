package cn.alletia.nga.properties;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class NGAWelcomeProperties extends NGAProperties<NGAWelcomeListener> {
    private final ViewGroup container;
    /**
     * Optional, and unlike the container it can be set after construction.
     */
    private View skipView;

    public NGAWelcomeProperties(Activity activity, String appId, String positionId, ViewGroup container) {
        super(activity, appId, positionId);
        this.container = container;
    }

    public ViewGroup getContainer() {
        return container;
    }

    /**
     * The host's own skip button, or null for the platform's.
     */
    public View getSkipView() {
        return skipView;
    }

    public void setSkipView(View skipView) {
        this.skipView = skipView;
    }
}
