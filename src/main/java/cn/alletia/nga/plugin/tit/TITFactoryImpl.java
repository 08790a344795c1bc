/*
 * Singleton PluginFactory that serves banner, insert and video requests. For each request it
 * creates a new plugin or loader object and passes the properties straight through. init does
 * nothing.
 */
package cn.alletia.nga.plugin.tit;

import android.app.Application;

import cn.alletia.nga.plugin.PluginFactory;
import cn.alletia.nga.plugin.tit.banner.BannerPlugin;
import cn.alletia.nga.plugin.tit.insert.InsertPlugin;
import cn.alletia.nga.plugin.tit.video.VideoAdLoader;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAFeedProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeProperties;

public class TITFactoryImpl implements PluginFactory {
    /**
     * Created eagerly at class load; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static final PluginFactory INSTANCE = new TITFactoryImpl();

    public static PluginFactory getInstance() {
        return INSTANCE;
    }

    private TITFactoryImpl() {
    }

    @Override
    public void init(Application application) {

    }


    @Override
    public void generateBanner(NGABannerProperties parameterWrapper) {
        // A fresh BannerPlugin is made per call, so each banner gets its own BidTracker state.
        new BannerPlugin().showBanner(parameterWrapper);
    }

    @Override
    public void generateWelcome(NGAWelcomeProperties properties) {
        throw new RuntimeException("not_implemented");

    }

    @Override
    public void generateInsert(NGAInsertProperties parameterWrapper) {
        new InsertPlugin().showInsert(parameterWrapper);
    }

    @Override
    public void generateFeed(NGAFeedProperties properties) {
        throw new RuntimeException("not_implemented");
    }

    @Override
    public void generateVideo(NGAVideoProperties properties) {
        // As with banner and insert, a new VideoAdLoader is built for every request.
        new VideoAdLoader().load(properties);
    }

}
