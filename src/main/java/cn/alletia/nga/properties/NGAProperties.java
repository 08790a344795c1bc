package cn.alletia.nga.properties;

import android.app.Activity;

/**
 * One ad request: where it shows (activity), whose it is (appId, positionId), who hears of it
 * (listener), and the SDK's own data for it (extraData, an AdConfig once loadAd ran).
 */
public abstract class NGAProperties<L extends NGAdListener> {
    private final Activity activity;
    private final String appId;
    private final String positionId;
    /**
     * Set after construction, and null until setListener is called.
     */
    private L listener;
    /**
     * Untyped here. The plugins read it through AdConfig.from.
     */
    private Object extraData;

    protected NGAProperties(Activity activity, String appId, String positionId) {
        this.activity = activity;
        this.appId = appId;
        this.positionId = positionId;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getAppId() {
        return appId;
    }

    public String getPositionId() {
        return positionId;
    }

    public L getListener() {
        return listener;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }
}
