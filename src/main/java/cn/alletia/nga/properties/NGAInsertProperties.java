package cn.alletia.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * The container is kept, but InsertPlugin adds its overlay to the activity's content instead.
 */
public class NGAInsertProperties extends NGAProperties<NGAInsertListener> {
    private final ViewGroup container;

    public NGAInsertProperties(Activity activity, String appId, String positionId, ViewGroup container) {
        super(activity, appId, positionId);
        this.container = container;
    }

    public ViewGroup getContainer() {
        return container;
    }
}
