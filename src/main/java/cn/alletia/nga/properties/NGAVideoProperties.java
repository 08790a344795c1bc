package cn.alletia.nga.properties;

import android.app.Activity;

/**
 * Video requests carry only the common fields.
 */
public class NGAVideoProperties extends NGAProperties<NGAVideoListener> {
    public NGAVideoProperties(Activity activity, String appId, String positionId) {
        super(activity, appId, positionId);
    }
}
