package cn.alletia.nga.properties;

import java.util.List;

public interface NGANativeController extends NGAdController {
    /**
     * The ads of one ready load, for the host to draw itself.
     */
    List<NGANativeAdData> getAdList();
}
