/*
 * Loads a video ad. load keeps the properties, builds a VideoAdController and calls preloadVideo.
 * preloadVideo takes the first video URL from the first seatbid of the bid JSON, puts that JSON
 * into a static cache shared by all loaders, logs the preload start and hands the URL to
 * VideoPreloader with a PreloadReportListener that carries the start time and a ReadyNotifier. Any
 * failure on that path becomes an AdLoadFail event. dispatchAdEvent is the one event path: each
 * event first goes to AdEventDispatcher for logging and trackers, then selected types reach the
 * app's listener.
 */
package cn.alletia.nga.plugin.tit.video;

import android.text.TextUtils;

import cn.brivovia.library.log.core.Logger;
import cn.alletia.nga.config.AdConfig;
import cn.alletia.nga.message.ListenerRegistry;
import cn.alletia.nga.message.MessageListener;
import cn.alletia.nga.plugin.ad.AdEventType;
import cn.alletia.nga.plugin.ad.AdResult;
import cn.alletia.nga.plugin.tit.event.AdEventDispatcher;
import cn.alletia.nga.properties.NGAVideoController;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.stat.bizlog.BizLogManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

public class VideoAdLoader {

    static final Logger LOG = Logger.getLogger(VideoAdLoader.class.getName());

    /**
     * Must be set by load before any event is dispatched, since dispatchAdEvent reads its
     * listener.
     */
    NGAVideoProperties videoProperties;

    /**
     * 广告请求返回的json数据缓存池，最多缓存5条
     */
    static BlockingDeque<JSONObject> adCache = new LinkedBlockingDeque<JSONObject>(5);

    /**
     * 构造时初始化视频预加载器
     */
    public VideoAdLoader() {
        super();
        // Runs the player setup for every new loader; initApollo itself skips the library-path
        // steps once they are in place.
        VideoPreloader.initApollo();
    }

    MessageListener messageListener = new AdMessageHandler(this);

    /**
     * Identifies this loader on the message bus. AdMessageHandler forwards only messages whose
     * arg1 equals this value, and showAd passes it to the ad activity as videoId.
     */
    int handlerId = hashCode();

    public static boolean hasCachedAd() {
        return adCache.isEmpty() ? false : true;
    }

    /**
     * 广告事件分发
     *
     * @param adResult 广告事件对象
     */
    void dispatchAdEvent(AdResult adResult) {
        AdEventDispatcher.getInstance().dispatchEvent(this.videoProperties, adResult);
        // Uses the same defaults as AdEventDispatcher, so the listener callback and the log entry
        // agree on code and message.
        switch (adResult.getType()) {
            case AdLoadFail:
                int code = 10002;
                String msg = "Receive Ad Failed";
                if (adResult.getJson() != null) {
                    code = adResult.getCode();
                    msg = adResult.getMsg();
                }
                ListenerRegistry.getInstance().unregister(messageListener);
                videoProperties.getListener().onErrorAd(code, msg);
                break;
            // 广告播放、关闭、点击等接口回调
            case AdVideoPlay:
                videoProperties.getListener().onShowAd();
                break;
            case AdVideoPlayComplete:
                videoProperties.getListener().onCompletedAd();
                break;
            case AdClose:
                ListenerRegistry.getInstance().unregister(messageListener);
                videoProperties.getListener().onCloseAd();
                break;
            case AdClick:
                videoProperties.getListener().onClickAd();
                break;
            default:
                break;
        }
    }

    /**
     * load : 加载方法。
     * 说明：load方法将对广告数据中的视频做预加载，并通过核心参数中的 Listener 监听接口返回{@link NGAVideoController}
     *
     * @param properties 视频广告核心参数
     */
    public final void load(NGAVideoProperties properties) {
        this.videoProperties = properties;

        properties.getListener();
        NGAVideoController videoController = new VideoAdController(this);
        preloadVideo(new ReadyNotifier(this, videoController));
    }

    private synchronized boolean preloadVideo(final Runnable readyNotifier) {
        try {
            // The extra data must be an AdConfig whose JSON holds data.seatbids[0].videos[0].url.
            // A missing key, a wrong element type or a failed cast throws and is reported through
            // the catch below.
            JSONObject json = ((AdConfig) videoProperties.getExtraData()).getJsonData();
            if(json == null) {
                throw new IllegalArgumentException("jsondata is null");
            }
            // 解析获取视频地址
            String videoUrl = ((JSONObject) ((JSONObject) json.getJSONObject("data").getJSONArray("seatbids")
                    .get(0)).getJSONArray("videos").get(0))
                    .optString("url");
            if(TextUtils.isEmpty(videoUrl)) {
                throw new IllegalArgumentException("videoUrl is empty");
            }

            // 把json对象放入缓存，以给播放页使用
            if(adCache.size() < 5) {
                // New entries go to the head, and each showAd later moves the head to the tail.
                adCache.offerFirst(json);
            } else {
                // With five entries held, take drops the current head so the bounded deque has
                // room again. offerFirst on a full LinkedBlockingDeque would return false rather
                // than wait.
                adCache.take();
                adCache.offerFirst(json);
            }
            // 异步进行预加载视频操作
            final long start = System.currentTimeMillis();
            // 记录视频预加载开始
            Map<String, String> extras = new HashMap<String, String>();
            extras.put("videoUrl", videoUrl);
            extras.put("enablePreload", String.valueOf(VideoPreloadConfig.isPreloadAllowed()));
            BizLogManager.getInstance().logBizStatWithExtras(this.videoProperties, "startPreloadVideo", extras);
            VideoPreloader.preload(videoUrl, new PreloadReportListener(this, start, readyNotifier));

            return true;
        } catch(Exception e) {
            // The exception message becomes the failure message, e.g. "videoUrl is empty". A null
            // or empty message falls back to "Receive Ad Failed".
            notifyLoadFailed(10002, !TextUtils.isEmpty(e.getMessage()) ?
                    e.getMessage() : "Receive Ad Failed");
            LOG.error(e);
            return false;
        }
    }

    final void notifyLoadFailed(int code, String msg) {
        AdResult adResult = new AdResult(AdEventType.AdLoadFail);
        adResult.putField("code", String.valueOf(code));
        adResult.putField("msg", msg);
        // The extra joins code and message, e.g. 13001 and "No Video Ad Data" give "13001_No Video
        // Ad Data".
        adResult.putExtra("extra", code + "_" + msg);
        dispatchAdEvent(adResult);
    }

}
