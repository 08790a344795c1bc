/*
 * Turns each ad event into business-log entries and tracker reports for the ad described by the
 * given properties. dispatchEvent switches on the event type. Load, show, click, close and
 * download events write a log entry through BizLogManager. Show, click, download,
 * download-complete and the two video events also send tracker URLs through StatReporter, most of
 * them taken from the AdConfig built from the properties. Event types that are not listed reach
 * the default branch and do nothing.
 */
package cn.alletia.nga.plugin.tit.event;

import cn.brivovia.library.common.AdManager;
import cn.alletia.nga.config.AdConfig;
import cn.alletia.nga.util.StatReporter;
import cn.alletia.nga.plugin.ad.AdResult;
import cn.alletia.nga.plugin.ad.TouchPosition;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.stat.bizlog.BizLogManager;

import org.json.JSONObject;

/**
 * 广告事件分发器
 */
public final class AdEventDispatcher {

    /**
     * 构造方法
     */
    private AdEventDispatcher(){
    }

    /**
     * 获取实例
     */
    public static AdEventDispatcher getInstance() {
        // The JVM initializes the holder class on first access, so the single instance is created
        // lazily and only once.
        return InstanceHolder.INSTANCE;
    }

    /*事件分发*/
    public static void dispatchEvent(NGAProperties properties, AdResult adResult){
        switch (adResult.getType()){
            case AdLoadFail:
                // These defaults are used when the result carries no JSON; otherwise the result's
                // own code and message replace them.
                int code = 10002;
                String msg = "Receive Ad Failed";
                if (adResult.getJson() != null) {
                    code = adResult.getCode();
                    msg = adResult.getMsg();
                }

                String extra = AdManager.getErrorImageUrls(adResult);
                // The failure detail is joined as code_msg_extra, e.g. 10002, "Receive Ad Failed"
                // and extra "x" give "10002_Receive Ad Failed_x".
                BizLogManager.getInstance().buildBizStat(properties, "fetch_fail", code + "_" + msg + "_" + extra , adResult.getExtras());
                break;
            case AdReady:
                // 记录加载成功
                BizLogManager.getInstance().logBizStat(properties, "fetch_success", adResult.getExtras());
                break;
            case AdShow:
                //曝光
                BizLogManager.getInstance().logBizStat(properties, "imp", adResult.getExtras());
                //上报曝光
                StatReporter.report(AdConfig.from(properties).getImpTrackers());
                break;
            case AdClick:
                //上报点击
                BizLogManager.getInstance().logBizStat(properties, "click", adResult.getExtras());

                JSONObject jsonObject = adResult.getJson();
                // Coordinates stay strings and default to "" when there is no JSON, no extras
                // object or a missing key. The click trackers are reported in every case.
                TouchPosition touchPosition = new TouchPosition();
                if (jsonObject != null) {
                    JSONObject extras = jsonObject.optJSONObject("extras");
                    if (extras != null) {
                        touchPosition.setTouchStartX(extras.optString("touchStartX", ""));
                        touchPosition.setTouchStartY(extras.optString("touchStartY", ""));
                        touchPosition.setTouchEndX(extras.optString("touchEndX", ""));
                        touchPosition.setTouchEndY(extras.optString("touchEndY", ""));
                    }
                }
                StatReporter.report(AdConfig.from(properties).getClickTrackers(touchPosition));
                break;
            case AdClose:
                //上报关闭
                BizLogManager.getInstance().logBizStat(properties, "close", adResult.getExtras());
                break;
            case AdDownload:
                // 上报下载
                StatReporter.report(AdConfig.from(properties).getDownloadTrackers());
                //上报下载
                BizLogManager.getInstance().logBizStat(properties,  "download", adResult.getExtras());
                break;
            case AdDownloadComplete:
                //上报下载成功日志
                BizLogManager.getInstance().logBizStatWithExtras(properties, "download_success", adResult.getExtras());
                //上报下载回执
                JSONObject downloadJson = adResult.getJson();
                // Each level of data.downloadFeedback.finish is optional. If any level is missing,
                // the chain yields null and no receipt is reported, but the log entry above has
                // already been written.
                JSONObject downloadData = downloadJson != null ? downloadJson.optJSONObject("data") : null;
                JSONObject downloadFeedback = downloadData != null ? downloadData.optJSONObject("downloadFeedback") : null;
                if (downloadFeedback != null) {
                    StatReporter.report(downloadFeedback.optJSONArray("finish"));
                }
                break;
            // Download failures are only logged, and no tracker is reported.
            case AdDownloadFail:
                //上报下载失败日志
                BizLogManager.getInstance().logBizStatWithExtras(properties, "download_fail", adResult.getExtras());
                break;
            // The two video events report trackers only and write no business-log entry.
            case AdVideoPlay:
                //上报播放
                StatReporter.report(AdConfig.from(properties).getVideoPlayTrackers());
                break;
            case AdVideoPlayComplete:
                //上报播放完毕
                StatReporter.report(AdConfig.from(properties).getVideoCompleteTrackers());
                break;
            default:
                break;
        }
    }


    /**
     * 静态内部类实现单例模式
     */
    static final class InstanceHolder {
        private static final AdEventDispatcher INSTANCE = new AdEventDispatcher();
    }

}
