/*
 * Gives the app its handle on a loaded video ad. showAd checks that the shared cache holds an ad
 * and that the current network is allowed, and reports a 13001 load failure otherwise. It then
 * reads the head entry of the cache, fires AdShow and launches VideoAdActivity through
 * ProxyActivity in landscape, with the ad JSON and identifiers in the extras. Before the launch it
 * registers the loader's message listener so later events flow back to the loader. closeAd only
 * logs, and destroyAd does nothing.
 */
package cn.alletia.nga.plugin.tit.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.brivovia.library.common.AdManager;
import cn.brivovia.library.setting.EnvSetting;
import cn.brivovia.library.util.NetworkUtil;
import cn.alletia.nga.activity.ProxyActivity;
import cn.alletia.nga.config.AdShowConfig;
import cn.alletia.nga.config.AdConfig;
import cn.alletia.nga.message.ListenerRegistry;
import cn.alletia.nga.plugin.ad.AdEventType;
import cn.alletia.nga.plugin.ad.AdResult;
import cn.alletia.nga.properties.NGAVideoController;

import org.json.JSONObject;

final class VideoAdController implements NGAVideoController {

    private VideoAdLoader adLoader;

    VideoAdController(VideoAdLoader adLoader) {
        this.adLoader = adLoader;
    }

    @Override
    public boolean hasCacheAd() {
        // The cache is static, so this reflects ads loaded by any VideoAdLoader, not only this
        // controller's loader.
        return VideoAdLoader.hasCachedAd();
    }

    @Override
    public void showAd() {

        if(VideoAdLoader.adCache.isEmpty()) {
            adLoader.notifyLoadFailed(13001, "No Video Ad Data");
            return;
        }

        if(!VideoNetConfig.isAllowedOnCurrentNetwork()) {
            EnvSetting es = EnvSetting.getInstance();
            String message = String.format("Not Support %s Network, Show Video Ad Error", NetworkUtil.getNetworkType(es.getContext()).getLabel());
            adLoader.notifyLoadFailed(13001, message);
            return;
        }

        JSONObject jsonData = null;
        try {
            // take removes the head, which is the most recently loaded entry because loads use
            // offerFirst, and offer puts it back at the tail, so successive shows cycle through
            // the cached ads. If this throws, jsonData stays null and the show is skipped without
            // any callback.
            jsonData = VideoAdLoader.adCache.take();
            VideoAdLoader.adCache.offer(jsonData);
        } catch (Exception e) {
            VideoAdLoader.LOG.error(e);
        }
        if (jsonData != null) {
            // 开始显示广告，发送广告播放广告事件
            adLoader.dispatchAdEvent(new AdResult(AdEventType.AdShow));
            Bundle bundle = new Bundle();
            // videoId carries handlerId, the same value AdMessageHandler compares with msg.arg1.
            bundle.putInt("videoId", adLoader.handlerId);
            bundle.putString("content", jsonData.toString());
            bundle.putString("appId", adLoader.videoProperties.getAppId());
            bundle.putString("positionId", adLoader.videoProperties.getPositionId());
            bundle.putString("platformId", AdConfig.from(adLoader.videoProperties).getPlatformId());
            bundle.putString("impId", AdConfig.from(adLoader.videoProperties).getImpId());

            Activity activity = adLoader.videoProperties.getActivity();
            Intent intent = new Intent(activity, ProxyActivity.class);
            intent.putExtra("packageName", "");
            intent.putExtra("className", VideoAdActivity.class.getName());
            intent.putExtra("screenOrientation", "landscape");
            intent.putExtra("followTopActivityFullScreen", true);
            intent.putExtras(bundle);
            // 注册需要监听的事件类型
            AdShowConfig config = new AdShowConfig();
            config.add(0);
            config.add(1);
            config.add(2);
            config.add(4);
            config.add(5);
            config.add(10);
            config.add(11);
            config.add(12);
            config.add(13);
            // Registration happens before the activity starts. The loader unregisters this
            // listener again on AdClose or AdLoadFail.
            ListenerRegistry.getInstance().register(adLoader.messageListener, config);
            AdManager.startActivitySafely(activity, intent);
        }
    }

    /**
     * 视频广告不支持关闭，此方法仅输出日志
     */
    @Override
    public void closeAd() {
        VideoAdLoader.LOG.warn("视频广告不支持关闭");
    }

    @Override
    public void destroyAd() {
    }

}
