/*
 * Builds the template web page for a video ad and hands it to the activity. The bridge host is
 * wired with the activity as its ad listener plus the shared web config and environment; the page
 * then loads the template URL and receives the raw ad content.
 */
package cn.alletia.nga.plugin.tit.video;

import android.widget.FrameLayout;

import cn.alletia.nga.plugin.tit.core.BridgeHost;
import cn.alletia.nga.config.AdConfig2;

/**
 * 加载渲染服务器模板任务
 *
 */
final class VideoStartTask implements Runnable {
    private VideoAdActivity activity;
    
    private String content;

    VideoStartTask(VideoAdActivity activity, String content) {
        this.activity = activity;
        this.content = content;
    }

    @Override
    public final void run() {
        // #1 创建渲染服务器模板页面
        BridgeHost hostTool = new BridgeHost(activity.getActivity());
        hostTool.setAdListener(activity);
        hostTool.setWebConfig(AdConfig2.getInstance().getWebConfig());
        hostTool.setEnvironment(AdConfig2.getInstance().getEnvironment());
        // Stored on the activity so onCompletion can show the page after the video ends.
        activity.webView = hostTool.build();
        // The video fills its container.
        activity.videoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // #2 加载渲染服务器模板及视频数据
        activity.webView.loadUrl(activity.templateUrl);
        activity.webView.setAdContent(content);
    }
}
