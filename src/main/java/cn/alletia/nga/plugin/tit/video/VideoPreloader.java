/*
 * Fetches the first part of an ad video into the Apollo player's on-disk cache ahead of playback
 * and reports how that went. initApollo sets up the library. preload then either answers at once
 * (2 when already cached, 0 when preloading is disabled) or queues the URL with PreLoader and
 * starts a PreloadTask. That task polls the cache through isPreloaded, getCachedSize and
 * fetchVideoLength. Cache state is read only from files under cacheDir, named by CacheKeyGenerator
 * from the URL.
 */
package cn.alletia.nga.plugin.tit.video;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.brivovia.library.log.core.Logger;
import cn.brivovia.library.task.TaskExecutor;
import cn.brivovia.library.task.base.TaskPriority;
import cn.alletia.nga.config.AdConfig2;
import cn.alletia.nga.util.CacheKeyGenerator;

import com.UCMobile.Apollo.Apollo;
import com.UCMobile.Apollo.MediaPreload;
import com.uc.apollo.Initializer;
import com.uc.apollo.Settings;
import com.uc.apollo.Statistic;
import com.uc.apollo.preload.PreLoader;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <p>视频预加载器，该类提供了两个类方法，分别为视频预加载器的初始化方法和视频预加载方法，在<br>
 * VideoAdLoader 构造时会自动调用{@link VideoPreloader#initApollo()}初始化<br>
 * 预加载器，使用时可以无需调用此方法。</p/>
 *
 * <p>该类使用的是UC视频SDK对视频进行预加载，采用的是首段预加载方法，即预加载视频资源一段指定的长度，预加载的缓<br>
 * 存资源可以在指定的ucdownloads目录下视频播放器获取使用。</p/>
 */
 public final class VideoPreloader {

    static final Logger LOG = Logger.getLogger(VideoAdLoader.class.getName());

    /**
     * preloadResult codes used here are 2 already cached, 1 preloaded, 0 disabled, -1 length
     * unknown and -2 timed out. The sizes are in bytes.
     */
    interface PreloadCallback {
        void onPreloadResult(String videoUrl, int preloadResult, long cacheSize, long preloadAmount, long videoFileLength);
    }

    /**
     * Built once from the external storage directory when the class is loaded.
     */
    private static final String cacheDir = Environment.getExternalStorageDirectory() + "/UCDownloads/video/.apolloCache/";

    /**
     * 初始化预加载器，在使用视频预加载功能时，需要先调用阿波罗初始化方法启动UC视频输出引擎
     */
    public static void initApollo() {
        logApolloState("initApolloSdk#start");
        Context context = AdConfig2.getInstance().getContext();
        // The statistic hook (a VideoStatistic) and the library-path setup run only while the
        // library is not yet loading from the app lib path, so repeat calls skip them.
        // Initializer.init runs on every call.
        if(!Apollo.isLoadLibraryFromAppLibPath()){
            Statistic.setVideoStatistic(statistic);
            Settings.setOption(Settings.USE_DEFAULT_CONTROLLER, false);
            Apollo.setLoadLibraryFromAppLibPath(true);
            Apollo.updateAppLibPath(context);
        }
        Initializer.init(context);                //初始化阿波罗插件、阿波罗视频解码
        if(VideoPreloadConfig.isPreloadAllowed()){
            PreLoader.a("rw.instance.ap_pl_bytes", String.valueOf(VideoPreloadConfig.getPreloadLength()));
        }
        logApolloState("initApolloSdk#end");
    }

    /**
     * 对指定url的视频资源进行预加载，同时需要实现预加载回调接口，接口会返回预加载的结果
     *
     * @param videoUrl        预加载视频资源地址
     * @param preloadCallback 预加载结果回调接口
     */
    public static void preload(final String videoUrl, final PreloadCallback preloadCallback) {
        // An empty URL returns without ever calling the callback.
        if(!TextUtils.isEmpty(videoUrl)){
            LOG.debug("PreLoader#isEnable():%s", VideoPreloadConfig.isPreloadAllowed());
            if(VideoPreloadConfig.isPreloadAllowed()){
                final String cacheFileName = CacheKeyGenerator.generate(videoUrl);
                // A file that already reaches the configured length, less the threshold, gives
                // code 2, with the cached size reported as both cache size and file length.
                if (isPreloaded(cacheFileName, VideoPreloadConfig.getPreloadLength())) {
                    LOG.debug("PreLoader#hasPreload():%s", cacheFileName);
                    if(preloadCallback != null){
                        preloadCallback.onPreloadResult(videoUrl, 2, getCachedSize(cacheFileName), VideoPreloadConfig.getPreloadLength(), getCachedSize(cacheFileName));
                    }
                } else {
                    PreLoader.add(videoUrl,videoUrl,null,null);
                    if(preloadCallback != null){
                        String fileName = CacheKeyGenerator.generate(videoUrl);
                        // The poll task starts only when there is a callback, since PreloadTask
                        // calls it without a null check.
                        TaskExecutor.execute(new PreloadTask(TaskPriority.NORMAL, videoUrl, preloadCallback, fileName));
                    }
                }
            }else{
                if(preloadCallback != null){
                    // With preloading turned off, every amount is reported as 0.
                    preloadCallback.onPreloadResult(videoUrl, 0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * 获取网络视频资源总长度
     *
     * @param videoUrl 视频地址
     * @return 视频总长度
     */
    static long fetchVideoLength(String videoUrl) {
        long videoLength;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(videoUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(3000);
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            // A two-byte range request keeps the download tiny. Only a 206 answer is used, so a
            // server that ignores Range and sends 200 gives -1, as does any I/O error.
            urlConnection.setRequestProperty("Range", "bytes=0-1");
            urlConnection.setRequestMethod("GET");
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                videoLength = parseContentLength(urlConnection);
            } else {
                videoLength = -1;
            }
        } catch (IOException e) {
            e.printStackTrace();
            videoLength = -1;
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return videoLength;
    }

    private static long parseContentLength(HttpURLConnection connection) throws IOException {
        long contentLength = 0;
        String contentRange = connection.getHeaderField("Content-Range");
        if (contentRange != null) {
            try {
                // Takes the total after the last slash, e.g. "bytes 0-1/734003" gives 734003. A
                // non-number such as "*" throws an IOException, which fetchVideoLength turns into
                // -1, and a missing header gives 0.
                contentLength = Long.parseLong(contentRange.substring(contentRange.lastIndexOf('/') + 1));
            } catch (Exception e) {
                throw new IOException("Content-Range parse " + contentLength);
            }
        }
        return contentLength;
    }

    /*
        UC播放器SDK默认的统计实例
     */
    private static Statistic.IVideoViewStatistic statistic = new VideoStatistic();


    /**
     * 通过本地缓存文件来判断视频是否预加载过
     *
     * @param videoCacheFileName 已缓存视频文件名
     * @param preloadLength      视频预加载长度
     * @return true 已预加载，false 未预加载
     */
    static boolean isPreloaded(String videoCacheFileName, long preloadLength) {
        File videoCacheFile = new File(cacheDir + videoCacheFileName);
        if (videoCacheFile.exists()) {
            LOG.debug("hasPreload:%s", videoCacheFile.length());
        }
        // Preloaded means the file exists and is no shorter than preloadLength minus the
        // threshold, e.g. 1000000 and 100000 accept any file of 900000 bytes or more.
        return videoCacheFile.exists() && !(videoCacheFile.length() < preloadLength - VideoPreloadConfig.getPreloadSizeThreshold());
    }

    /**
     * 查询已缓存视频的长度
     *
     * @param videoCacheFileName 缓存文件名
     * @return 视频缓存长度
     */
    static long getCachedSize(String videoCacheFileName) {
        File videoCacheFile = new File(cacheDir + videoCacheFileName);
        // A missing file counts as 0 bytes.
        return videoCacheFile.exists() ? videoCacheFile.length() : 0;
    }

    private static void logApolloState(String tag) {
        LOG.debug("%s Apollo.isInitSoLoaded():%s", tag, Apollo.isInitSoLoaded());
        LOG.debug("%s Apollo.isPlaySoInMemory():%s", tag, Apollo.isPlaySoInMemory());
        LOG.debug("%s Apollo.isLoadLibraryFromAppLibPath():%s", tag, Apollo.isLoadLibraryFromAppLibPath());
        LOG.debug("%s Apollo.MediaPreload.GetOption(\"rw.instance.ap_pl_bytes\"):%s", tag, MediaPreload.GetOption("rw.instance.ap_pl_bytes"));
    }

}
