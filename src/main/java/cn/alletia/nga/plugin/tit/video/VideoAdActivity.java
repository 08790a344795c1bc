/*
 * Plays a video ad full screen and reports its lifecycle. onCreate builds the layout, takes the
 * first video URL of the first seat bid from the "content" extra, builds the template page URL
 * and, if the current network is allowed, starts playback and posts VideoStartTask to build the
 * web page. Player callbacks then drive the loading view, the countdown, the stats and the switch
 * to the web page on completion. Every outcome goes through onAdResult or notifyLoadFail into
 * sendEvent, and startTime is reset at each stage so each stat times only that stage.
 */
package cn.alletia.nga.plugin.tit.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uc.apollo.media.MediaPlayer;
import com.uc.apollo.widget.VideoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.brivovia.library.common.AdManager;
import cn.brivovia.library.setting.EnvSetting;
import cn.brivovia.library.log.core.Logger;
import cn.brivovia.library.task.TaskExecutor;
import cn.brivovia.library.util.NetworkUtil;
import cn.alletia.nga.activity.BaseActivity;
import cn.alletia.nga.config.SdkSetting;
import cn.alletia.nga.message.ListenerRegistry;
import cn.alletia.nga.plugin.ad.AdEventType;
import cn.alletia.nga.plugin.ad.AdListener;
import cn.alletia.nga.plugin.ad.AdResult;
import cn.alletia.nga.plugin.tit.core.AdWebView;
import cn.alletia.nga.plugin.tit.download.ApkInstaller;
import cn.alletia.nga.plugin.tit.widget.VideoAdLayout;
import cn.alletia.nga.config.AdConfig;
import cn.alletia.nga.config.AdConfig2;
import cn.alletia.nga.stat.bizlog.BizLogManager;

/**
 * 视频广告界面
 *
 */
public class VideoAdActivity extends BaseActivity implements
        AdListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        VideoView.OnInfoListener {

    /**
     * Package-visible so CountdownTask can log player errors through it.
     */
    static final Logger logger = Logger.getLogger(VideoAdActivity.class.getName());

    /**
     * 页面根容器
     */
    private VideoAdLayout container;

    /**
     * 模板页面
     */
    AdWebView webView;

    /**
     * 视频播放控件
     */
    VideoView videoView;

    /**
     * 倒计时控件
     */
    TextView countdownView;

    /**
     * 加载控件，用于展示缓冲、初始化状态
     */
    private View loadingView;

    /**
     * 视频播放URL，用以跟踪
     */
    private String videoUrl;

    /**
     * 渲染服务器模板链接
     */
    String templateUrl;

    /**
     * 上下文数据
     */
    private String appId;

    /**
     * These ids come from the intent extras; impId tags every stat, while appId, positionId and
     * platformId go into the template URL.
     */
    private String positionId;

    private String impId;

    private String platformId;

    /**
     * 视频标识，随事件回传
     */
    private int videoId;

    /**
     * 用于记录每阶段开始时间，计算耗时
     */
    private long startTime;

    @Override
    public final void onCreate(Bundle saveInstance) {
        // #1 记录当前开始时间
        startTime = System.currentTimeMillis();
        // The timestamp is taken before super.onCreate so the first stat also covers layout setup.
        super.onCreate(saveInstance);

        // #2 初始化界面
        setBackgroundStyle(0);
        VideoPreloader.initApollo();
        setContentView(container = new VideoAdLayout(getActivity()));
        // The VideoView is created in code and placed in the layout's video container;
        // onCompletion later clears the whole container.
        videoView = new VideoView(getActivity());
        container.getVideoContainer().addView(videoView);
        countdownView = container.getCountdownView();
        loadingView = container.getLoadingView();

        // #3 设置视频监听器
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);

        // #4 获取播放视频的上下文
        try {
            // 获取缓存的DATA字段
            Bundle bundle = getIntent().getExtras();
            // Every step that reads the extras sits in one try; any JSONException on the content
            // payload is printed and reported as a load failure, and the activity is closed.
            String data = bundle.getString("content");

            // 获取跟踪信息
            appId = bundle.getString("appId");
            positionId = bundle.getString("positionId");
            impId = bundle.getString("impId");
            platformId = bundle.getString("platformId");
            // getInt returns 0 when videoId is absent, and that 0 is then sent as arg1 of every
            // event.
            videoId = bundle.getInt("videoId");

            // 获取广告视频的链接
            JSONObject rootObj = new JSONObject(data);
            JSONObject dataObj = rootObj.getJSONObject("data");
            JSONArray seatObjs = dataObj.getJSONArray("seatbids");
            JSONObject seatObj = (JSONObject) seatObjs.get(0);
            JSONArray videoObjs = seatObj.getJSONArray("videos");
            JSONObject videoObj = (JSONObject) videoObjs.get(0);
            String url = videoObj.optString("url");

            // 组装模板服务器链接
            SdkSetting setting = AdConfig2.getInstance().getSetting();
            // Only a "?" after the first character counts as an existing query: a base like
            // path?x=1 gets "&appkey=..." appended, while path gets "?appkey=...", followed by
            // placement, video type, hasClose=1 and pid.
            StringBuilder urlBuilder = new StringBuilder(setting.get("t_url"));
            int idx = urlBuilder.indexOf("?");
            urlBuilder.append(idx > 0 ? "&" : "?");
            urlBuilder.append("appkey=").append(appId);
            urlBuilder.append("&placementId=").append(positionId);
            urlBuilder.append("&type=").append(AdConfig.AdType.VIDEO.getValue());
            urlBuilder.append("&hasClose=").append("1");
            urlBuilder.append("&pid=").append(platformId);
            templateUrl = urlBuilder.toString();
            VideoAdActivity.logger.debug("mTemplateUrl", templateUrl);

            // #5 播放视频
            videoUrl = url;
            videoView.setVideoPath(videoUrl);

            // #6 埋点：开始视频加载
            BizLogManager.getInstance().logStat("video_pre_play", impId, videoUrl,
                    (System.currentTimeMillis() - startTime) + "");

            // #7 启动播放
            startTime = System.currentTimeMillis();
            // Playback is allowed only when the video network config is enabled and lists the
            // current network, with WIFI always included.
            if (VideoNetConfig.isAllowedOnCurrentNetwork()) {
                videoView.start();
                // AdVideoPlay is reported right after start, before onPrepared fires.
                onAdResult(new AdResult(AdEventType.AdVideoPlay));

                // The template page is built in a separate task; until it has run webView stays
                // null, and a video that completes before then closes the ad instead of showing
                // the page.
                TaskExecutor.post(new VideoStartTask(this, data));
            } else {
                EnvSetting.getInstance();
                String msg = String.format("Not Support %s Network, Show Video Ad Error",
                        NetworkUtil.getNetworkType(EnvSetting.getContext()).getLabel());
                VideoAdActivity.logger.warn(msg);
                // Reports code 13002 with the network label and closes the activity without
                // playing.
                showError(13002, msg);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            // Parse failures report the code of a fresh AdLoadFail result with the exception
            // message, then close.
            showError(new AdResult(AdEventType.AdLoadFail).getCode(), "Parse Video Ad Error " + ex.getMessage());
        }
    }

    /**
     * Logs load success with the environment state, whether libffmpeg.so is present and the
     * elapsed load time, then starts the countdown.
     */
    @Override
    public void onPrepared(MediaPlayer mp, int what, int arg1, int arg2) {
        VideoAdActivity.logger.debug("MediaPlayer.onPreparedListener.onPrepared()  i:%s  i1:%s  i2:%s", what, arg1, arg2);
        // #1 埋点：视频加载成功
        BizLogManager.getInstance().logStat("video_play_success", impId, videoUrl,
                AdConfig2.getInstance().getEnvironment().getState().toString(),
                ApolloLoader.getInstance().prepareLibrary(getContext()) + "",
                (System.currentTimeMillis() - startTime) + "");

        // #2 启动视频倒计时
        startTime = System.currentTimeMillis();
        // Timing restarts for the playing stage; the countdown runs on the video view's queue and
        // reposts itself each second.
        videoView.post(new CountdownTask(this));
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        VideoAdActivity.logger.debug("VideoView.OnInfoListener.onInfo() what:%s extra:%s", what, extra);
        // Info codes 702 and 3 hide the loading view; every other code shows it.
        if (what == 702 || what == 3) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
        return false;
    }

    /**
     * 拦截底层的播放错误回调，上报错误信息
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        VideoAdActivity.logger.debug("MediaPlayer.onErrorListener.onError() " + what + "," + extra);

        // The stat keeps both what and extra; the load-fail event then uses what as its code and
        // extra in its message, and showError closes the activity.
        BizLogManager.getInstance().logStat("video_play_fail", impId, videoUrl, "onError" + " what = " + what + ",extra = " + extra);
        VideoAdActivity.this.showError(what, "Play Video Ad Error " + extra);
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        VideoAdActivity.logger.debug("MediaPlayer.onCompletionListener.onCompletion()");

        // #1 移除视频并回调视频播放完成事件
        container.removeAllViews();
        // Clearing the container first removes the video before the completion event is sent.
        onAdResult(new AdResult(AdEventType.AdVideoPlayComplete));

        // #2 添加视频演示界面
        boolean hasWebTab = false;
        // webView is set only by VideoStartTask; without it the ad closes at once, which sends the
        // close event and finishes.
        if (webView != null) {
            container.addView(webView);
            hasWebTab = true;
        }

        if (!hasWebTab) {
            onAdResult(new AdResult(AdEventType.AdClose));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Views are detached from their parents before destroy. Nulling videoView also stops a
        // pending CountdownTask, which checks for null before touching the player.
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        if (videoView != null) {
            if (videoView.getParent() != null) {
                ((ViewGroup)videoView.getParent()).removeView(videoView);
            }
            videoView.stopPlayback();
            videoView.destroy();
            videoView = null;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 播放中屏蔽返回键
                if (videoView.isPlaying()) {
                    // While the video plays, the back key is consumed and ignored.
                    return true;
                } else {
                    // After playback, back sends the close event, which finishes the activity, and
                    // logs a cancel stat that includes the library check.
                    onAdResult(new AdResult(AdEventType.AdClose));

                    // #3 埋点：观看过程中取消
                    BizLogManager.getInstance().logStat("video_cancel", impId, videoUrl, ApolloLoader.getInstance().prepareLibrary(getContext()) + "");
                }
                break;
        }

        // Any key not consumed above returns false, including back after it has closed the ad.
        return false;
    }

    @Override
    public final void onAdResult(AdResult result) {
        VideoAdActivity.logger.debug("onAdEvent:" + result.getType());
        // Each ad event maps to a fixed message code: play 0, complete 2, close 4, click 10,
        // download 11, download complete 12, download fail 13; load fail goes through
        // notifyLoadFail as 5. Other types are ignored.
        switch (result.getType()) {
            case AdVideoPlay:
                // 视频开始播放
                sendEvent(0, result);
                break;
            case AdVideoPlayComplete:
                // 视频播放结束
                sendEvent(2, result);
                break;
            case AdClose:
                // 视频关闭事件
                sendEvent(4, result);
                finish();
                break;
            case AdClick:
                // 广告点击
                sendEvent(10, result);
                break;
            case AdDownload:
                // 广告开始下载
                sendEvent(11, result);
                break;
            case AdDownloadFail:
                // 广告下载失败
                sendEvent(13, result);
                break;
            case AdDownloadComplete:
                // 广告下载完成
                sendEvent(12, result);
                break;
            case AdLoadFail:
                // 广告加载失败
                String logMsg = AdManager.getErrorImageUrls(result);
                // The message gains "_" and the error image URLs from AdManager before it is
                // reported.
                notifyLoadFail(result.getCode(), result.getMsg() + "_" + logMsg);
                break;

        }
    }

    /**
     * 检测错误时需调用此方法
     */
    private void showError(final int code, final String msg) {
        // The failure is sent before finish, so listeners receive it even though the activity
        // closes.
        notifyLoadFail(code, msg);
        finish();
    }

    /**
     * 视频加载失败回调
     *
     * @param code 响应码
     * @param msg  响应的信息
     */
    private void notifyLoadFail(final int code, String msg) {
        // Null or empty messages become "Receive Ad Failed".
        if (TextUtils.isEmpty(msg)) {
            msg = "Receive Ad Failed";
        }
        AdResult result = new AdResult(AdEventType.AdLoadFail);
        result.putField("code", String.valueOf(code));
        result.putField("msg", msg);
        // Extra joins code and message, so 13002 and "Not Support ..." give "13002_Not Support
        // ...".
        result.putExtra("extra", code + "_" + msg);
        sendEvent(5, result);
    }

    /**
     * 回传视频事件
     */
    private void sendEvent(int what, AdResult result) {
        Message msg = new Message();
        // arg1 carries videoId so receivers can tell which video the event belongs to; what
        // carries the event code.
        msg.arg1 = videoId;
        msg.what = what;
        msg.obj = result;
        ListenerRegistry.getInstance().dispatch(msg);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes at or above 0x0800 go to the APK installer; lower codes get only the
        // superclass handling.
        if (requestCode >= 0x0800) {
            ApkInstaller.onInstallResult(requestCode, resultCode, data);
        }
    }
}
