/*
 * Polls the preload cache once per second until enough of the video is cached or the wait budget
 * runs out. It then reports one result code to the callback: -1 when the length is unknown, 1 when
 * preloaded, -2 on timeout.
 */
package cn.alletia.nga.plugin.tit.video;

import cn.brivovia.library.task.TaskExecutor;
import cn.brivovia.library.task.base.BaseTask;

final class PreloadTask extends BaseTask {

    private String url;
    private VideoPreloader.PreloadCallback callback;
    /**
     * Integer.MIN_VALUE marks the length as not yet fetched, so the network lookup runs only on
     * the first run and reposted runs reuse its result.
     */
    private long videoLength = Integer.MIN_VALUE;
    private long remainingWaitMs = VideoPreloadConfig.getPreloadTimeout();
    private String cacheFileName;

    PreloadTask(int type, String videoUrl, VideoPreloader.PreloadCallback preloadCallback, String cacheFileName) {
        super(type);
        url = videoUrl;
        callback = preloadCallback;
        this.cacheFileName = cacheFileName;
    }

    @Override
    public void run() {
        if (videoLength == Integer.MIN_VALUE) {
            videoLength = VideoPreloader.fetchVideoLength(url);
            VideoPreloader.LOG.debug("videoLength:%s", videoLength);
        }
        if(videoLength < 0){
            callback.onPreloadResult(url, -1, VideoPreloader.getCachedSize(cacheFileName), videoLength, videoLength);
        }else{
            // The target is capped at the video size, e.g. a 300000-byte video with a 500000-byte
            // configured length needs only 300000 bytes.
            long preloadLength = Math.min(videoLength, VideoPreloadConfig.getPreloadLength());
            if (VideoPreloader.isPreloaded(cacheFileName, preloadLength)) {
                callback.onPreloadResult(url, 1, VideoPreloader.getCachedSize(cacheFileName), preloadLength, videoLength);
            } else {
                // The budget is cut before the check, so a 5000 ms timeout reposts four times
                // (4000 down to 1000 ms left) and reports -2 on the fifth run.
                remainingWaitMs -= 1000;
                if (remainingWaitMs > 0) {
                    TaskExecutor.postDelayed(1000, this);
                } else {
                    callback.onPreloadResult(url, -2, VideoPreloader.getCachedSize(cacheFileName), preloadLength, videoLength);
                }
            }
        }
    }
}
