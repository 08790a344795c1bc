package cn.alletia.nga.plugin;

import android.app.Application;

import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAFeedProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeProperties;

/**
 * An ad platform plugin (AFP, TIT): set up once by the init chain, then asked to serve each ad the
 * ad server routed to it.
 */
public interface PluginFactory {
    void init(Application application);

    /**
     * NGASDKImpl calls these on the main thread, with the request's AdConfig already in its
     * extraData. A RuntimeException thrown here reaches the listener as 10003.
     */
    void generateBanner(NGABannerProperties properties);

    void generateWelcome(NGAWelcomeProperties properties);

    void generateInsert(NGAInsertProperties properties);

    void generateFeed(NGAFeedProperties properties);

    void generateVideo(NGAVideoProperties properties);
}
