package cn.alletia.nga.properties;

import android.app.Activity;

/**
 * Feed requests use the plain listener and carry only the common fields.
 */
public class NGAFeedProperties extends NGAProperties<NGAdListener> {
    public NGAFeedProperties(Activity activity, String appId, String positionId) {
        super(activity, appId, positionId);
    }
}
