/*
 * Turns a preload result into a "preloadVideo" business stat tagged with the loader's video
 * properties, then runs the optional finish callback. The cost time covers the span from the start
 * time given at construction to the moment the result arrives.
 */
package cn.alletia.nga.plugin.tit.video;

import java.util.HashMap;
import java.util.Map;

import cn.alletia.nga.stat.bizlog.BizLogManager;

/**
 * 预加载结果上报回调
 *
 */
final class PreloadReportListener implements VideoPreloader.PreloadCallback {
    private VideoAdLoader adLoader;

    private long startTime;

    private Runnable onFinish;

    PreloadReportListener(VideoAdLoader adLoader, long startTime, Runnable onFinish) {
        this.adLoader = adLoader;
        this.startTime = startTime;
        this.onFinish = onFinish;
    }

    @Override
    public final void onPreloadResult(String url, int preloadResult, long hasPreloadLength, long preloadLength, long contentLength) {
        Map<String, String> extras = new HashMap<>();
        extras.put("videoUrl", url);
        // The preload config is read at report time, so this reflects the current network rather
        // than the one at preload start.
        extras.put("enablePreload", String.valueOf(VideoPreloadConfig.isPreloadAllowed()));// 是否开启预加载
        extras.put("preloadResult", String.valueOf(preloadResult));// 预加载下载状态
        extras.put("hasPreloadSize", String.valueOf(hasPreloadLength));// 已预加载的文件大小
        extras.put("preloadSize", String.valueOf(preloadLength));// 本轮预加载的文件大小
        extras.put("fileSize", String.valueOf(contentLength));// 文件总大小
        extras.put("costTime", String.valueOf(System.currentTimeMillis() - startTime));// 预加载总耗时
        BizLogManager.getInstance().logBizStatWithExtras(adLoader.videoProperties, "preloadVideo", extras);
        // onFinish runs only after the stat has been logged; a null callback is skipped.
        if (onFinish != null) {
            onFinish.run();
        }
    }
}
