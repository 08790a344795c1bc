package cn.alletia.nga.properties;

import android.view.View;

import java.util.List;

/**
 * One self-rendered ad: the host draws it and reports its exposure.
 */
public interface NGANativeAdData {
    String getTitle();

    String getDesc();

    String getIconUrl();

    List<String> getImgList();

    /**
     * The host passes the view it drew this ad in.
     */
    void exposure(View view);
}
