/*
 * PluginFactory for the AFP ad source, which FactoryLoader reaches through the static getInstance.
 * Banner, welcome and insert calls each build a fresh adapter or plugin and pass it the caller's
 * properties, which start the ad flow for that format. Video requests throw a RuntimeException.
 */
package cn.alletia.nga.plugin.afp;

import android.app.Application;

import cn.alletia.nga.plugin.PluginFactory;
import cn.alletia.nga.plugin.afp.banner.BannerAdapter;
import cn.alletia.nga.plugin.afp.feed.FeedAdapter;
import cn.alletia.nga.plugin.afp.gdtsplash.GdtSplashPlugin;
import cn.alletia.nga.plugin.afp.insert.InsertAdapter;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAFeedProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeProperties;

public class AFPFactoryImpl implements PluginFactory {

    /**
     * Eagerly created singleton; the private constructor keeps other code from creating more
     * instances through new.
     */
    private static final PluginFactory INSTANCE = new AFPFactoryImpl();

    /**
     * FactoryLoader looks this method up by the name getInstance with no parameters, so renaming
     * it or adding parameters breaks loading.
     */
    public static PluginFactory getInstance() {
        return INSTANCE;
    }

    private AFPFactoryImpl() {
    }

    @Override
    public void init(Application application) {
    }

    @Override
    public void generateBanner(NGABannerProperties properties) {
        BannerAdapter adapter = new BannerAdapter();
        adapter.loadBanner(properties);
    }

    @Override
    public void generateWelcome(NGAWelcomeProperties properties) {
        GdtSplashPlugin splashPlugin = new GdtSplashPlugin();
        splashPlugin.showSplash(properties);
    }

    @Override
    public void generateInsert(NGAInsertProperties properties) {
        InsertAdapter adapter = new InsertAdapter();
        adapter.loadInsert(properties);
    }

    @Override
    public void generateFeed(NGAFeedProperties properties) {
        FeedAdapter adapter = new FeedAdapter();
    }

    @Override
    public void generateVideo(NGAVideoProperties properties) {
        // AFP暂时没有视屏广告
        throw new RuntimeException("not_implemented");
    }
}
