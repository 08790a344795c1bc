/*
 * Runs a rewarded video ad through the NGA SDK: loadAd requests an ad with mAdListener, whose
 * callbacks go to videoController, which maps each event to a message sent by sendVideoState
 * through the base class handler. sendVideoState also keeps isOk, which isVideoReady reports.
 * showVideo plays the ad through the controller kept in mController. After a close or a failed
 * request, countDown schedules one reload after downTime through timer. initVideo must run first
 * with an Activity context, because loadAd and the reload cast initContext to Activity.
 */
package com.weltaria.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.properties.NGAVideoController;
import cn.alletia.nga.properties.NGAVideoListener;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAdController;

import com.weltaria.common.UserApp;

import java.util.Timer;
import java.util.TimerTask;

public class VideoManager extends VideoManagerTemplate{
	/**
	 * Event codes for videoController and message codes for sendVideoState share values (1 and -1
	 * appear in both groups), and the switches match by value, so a constant from one group can
	 * land in a case named in the other.
	 */
	private static final int VideoShowSucceed =1;
	private static final int VideoShowFail =-1;
	private static final int VideoClose = 4;
	private static final int VideoSkip = 2;
	private static final int VideoSucceed = 3;
	private static final int VideoShow = 1;
	private static final int VideoReadyOK = 0;
	private static final int VideoReadyFail = -1;
	private static final int VideoButtonOn = 2;
	private static final int VideoButtonOff = -2;
	private static VideoManager videoManager;

	/**
	 * Set in onReadyAd and cleared in onCloseAd; show() only plays while it is non-null and
	 * reports a cached ad.
	 */
	private NGAVideoController mController;
    /**
     * Activity status codes passed to VideoActivityChange from the lifecycle methods.
     */
    private static final int VideoDestory = -1;
	private static final int VideoPouse = 0;
	private static final int VideoResume = 1;

	/**
	 * 广告
	 */
	NGAVideoListener mAdListener = new NGAVideoListener() {

		@Override
		public void onShowAd() {
			UserApp.LogD("Video", "onShowAd");
			// VideoResume equals VideoShow (1), so videoController sends VideoButtonOff and the
			// button is disabled while the ad plays.
			videoController(VideoResume);
		}

		@Override
		public void onClickAd() {
			UserApp.LogD("onClickAd");
		}

		@Override
		public void onCloseAd() {
			// With the controller gone, show() does nothing until a later onReadyAd supplies a new
			// one after the reload.
			mController = null; // 关闭后，销毁控制器
			UserApp.LogD("onCloseAd");
			videoController(VideoClose);
		}

		@Override
		public void onErrorAd(int code, String msg) {
			UserApp.LogD("onErrorAd code=" + code);
			// VideoShowFail equals VideoReadyFail (-1), so this takes the failure branch: a button
			// message with arg1 0, isOk false and a reload countdown.
			videoController(VideoShowFail);
		}

		@Override
		public void onRequestAd() {
			UserApp.LogD("onRequestAd");
		}

		@Override
		public <T extends NGAdController> void onReadyAd(T controller) {
			UserApp.LogD("onReadyAd");
			// The controller arrives as the generic NGAdController type and is cast because the
			// request was built from NGAVideoProperties.
			mController = (NGAVideoController) controller;
			videoController(VideoReadyOK);
		}

		@Override
		public void onCompletedAd() {
			UserApp.LogD("onCompletedAd");
			videoController(VideoSucceed);
		}

	};




	/**
	 * True only after a VideoButtonOn message, false after VideoButtonOff or VideoShowFail.
	 */
	private boolean isOk = false;
	/**
	 * Created only in initVideo when video is allowed, and set to null in onDestory; while null,
	 * countDown schedules nothing.
	 */
	private Timer timer;
	/**
	 * Reload delay in milliseconds: 5 * 1000 = 5000, so a new request follows 5 seconds after a
	 * close or failure.
	 */
	private static final int downTime = 5 * 1000;
	private boolean reloadPending = false;
	private void init(){
	}
	private Context initContext;

	public void loadAd() {
		// Throws ClassCastException if initContext is not an Activity.
		Activity activity = (Activity) initContext;
		NGAVideoProperties properties = new NGAVideoProperties(activity,
				"YOUR_APP_ID", "YOUR_POSITION_ID");
		properties.setListener(mAdListener);
		NGASDK ngasdk = NGASDKFactory.getNGASDK();
		ngasdk.loadAd(properties);
	}



	private void show(){
		// Without a ready controller with a cached ad, no ad plays and no state message is sent.
		if (mController != null && mController.hasCacheAd()) { // 如果有广告，则显示广告
			mController.showAd();
		}
	}
	private void VideoActivityChange(int activityStatus){
		switch (activityStatus){
			case VideoDestory:
			break;
		}
	}
	/**
	 * Creates the shared instance on first call; the base constructor then replaces the static
	 * handler.
	 */
	public static VideoManager getInstance(){
		if(videoManager == null){
			videoManager = new VideoManager();
		}
		return videoManager;
	}
    @Override
    public void initVideo(Context context) {
        super.initVideo(context);
		this.initContext = context;
		// Returning here leaves timer null, so no ad is loaded and countDown never schedules a
		// reload.
		if(!this.isAllowShowVideo())
		{
			//不显示广告按钮
			UserApp.LogD("VideoManager  initVideo 不显示视频按钮");
			return;
		}
		timer = new Timer();
		init();
		this.loadAd();
    }

    @Override
    public void showVideo(final Context context, final int videoFlag) {
        // The base call stores videoFlag, which handleMessage passes to afterVideo when the reward
        // message arrives.
        super.showVideo(context, videoFlag);
		if(!this.isAllowShowVideo())
		{
			//不显示广告按钮
			UserApp.LogD(TAG,"VideoManager isVideoReady不显示视频按钮");
			return;
		}
		show();
    }

	/**
	 * Examples: onReadyAd passes 0, which sends VideoButtonOn; onCompletedAd passes 3, which sends
	 * VideoShowSucceed; onCloseAd passes 4, which only starts the reload countdown.
	 */
	private void videoController(int adState){
		switch (adState){
			case VideoReadyFail:
				sendVideoState(VideoShowFail);
				countDown();
				break;
			case VideoReadyOK:
				sendVideoState(VideoButtonOn);
				break;
			case VideoShow:
				sendVideoState(VideoButtonOff);
				break;
			case VideoSucceed:
				sendVideoState(VideoShowSucceed);
				break;
			case VideoClose:
				countDown();
				break;
		}
	}

	
    private void sendVideoState(int newState) {
    	// The message is handled by VideoManagerTemplate.handleMessage on the thread of the
    	// handler's Looper.
    	Message msg = handler.obtainMessage();

		switch (newState) {		
			case VideoButtonOff:
				msg.what = MSG_UPDATE_BUTTOM_STATUS;
				// arg1 becomes the button status given to setVideoButtonStatus: 1 for off while
				// playing, 0 for failure, 2 for on.
				msg.arg1 = 1;
				UserApp.LogD("发送关闭视频播放按钮事件...");
				isOk =false;
				break;
			case VideoShowFail:
				msg.what = MSG_UPDATE_BUTTOM_STATUS;
				msg.arg1 = 0;
				isOk =false;
				UserApp.LogD("发送视频广告请求失败事件...");
				break;
			case VideoShowSucceed:
				msg.what = MSG_VIDEO_REWARD;
				UserApp.LogD("发送调用奖励视频事件...");
				break;
			case VideoButtonOn:
				msg.what = MSG_UPDATE_BUTTOM_STATUS;
				msg.arg1 = 2;		
				UserApp.LogD("发送开启视频播放按钮事件...");
				isOk =true;
				break;
		}
		
		handler.sendMessage(msg);
	}
    @Override
    public boolean isVideoReady(Context context) {
		if(!this.isAllowShowVideo())
		{
			//不显示广告按钮
			UserApp.LogD(TAG,"isVideoReady不显示视频按钮");
			return false;
		}
		UserApp.LogD("广告是否可见:"+isOk);
		return isOk;
    }


    
	@Override
	public void onResume() {
		super.onResume();	
		VideoActivityChange(VideoResume);
	}

	@Override
	public void onPause() {
		super.onPause();
		VideoActivityChange(VideoPouse);
		
	}

	@Override
	public void onDestory() {
		super.onDestory();
		// Cancelling and dropping the timer discards a pending reload and makes later countDown
		// calls return at once; reloadPending is reset so that a new timer can schedule again.
		if(null!= timer) {
			timer.cancel();
			timer = null;
		}
		reloadPending = false;
		VideoActivityChange(VideoDestory);
		
	}

	/**
	 * reloadPending lets only one reload be pending at a time; extra calls while it is set are
	 * only logged. No reload is scheduled while timer is null, which is the case if initVideo
	 * returned early or after onDestory.
	 */
	private void countDown() {
		if (timer == null) {
			return;
		}
		if (!reloadPending) {
			reloadPending = true;
			timer.schedule(new TimerTask() {
				public void run() {
					// This run() executes on the Timer's background thread, so loadAd is posted to
					// the Activity's UI thread, and reloadPending is cleared only once it has run
					// there.
					final Activity activity = (Activity) initContext;
					activity.runOnUiThread(new Runnable() {
						public void run() {
							loadAd();
							reloadPending = false;
							UserApp.LogD("再次请求广告数据");
						}
					});
				}
			}, downTime);
		}else{
			UserApp.LogD("限制多次执行倒计时任务");
		}
	}
}
