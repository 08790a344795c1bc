/*
 * Base video manager with default no-op behaviour. getInstance finds the concrete VideoManager by
 * reflection and returns null if that lookup fails. The constructor installs the shared static
 * handler with itself as callback; subclasses post MSG_UPDATE_BUTTOM_STATUS and MSG_VIDEO_REWARD
 * through it, and handleMessage passes them to UserGameHelper. isAllowShowVideo gates ads on a
 * config flag and, for channels containing NO_VIDEO, on days since first init.
 */
package com.weltaria.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ContantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeUtil;
import com.weltaria.game.UserGameHelper;

import java.lang.reflect.Method;
import java.util.Date;

public class VideoManagerTemplate implements Handler.Callback {
	
	protected static final String NO_VIDEO_PARAM = "NO_VIDEO_DAY";
	protected static final int NO_VIDEO_DAY_DEF = 1;
	protected static final String NO_VIDEO = "NO_VIDEO";
	protected static final String TAG = "Video";
	protected static final String FIRST_INI_AD_TIME = "FIRST_INI_AD_TIME";
	protected static final int MSG_UPDATE_BUTTOM_STATUS = 0;
	protected static final int MSG_VIDEO_REWARD = 1;
    /**
     * Static and reassigned by every constructor, so messages reach the handleMessage of the most
     * recently built instance.
     */
    protected static Handler handler = null;


    //页面调用时候设置这次通过视频可以得到的奖励
    public int videoFlag = 0;

    public static VideoManagerTemplate getInstance() {
        VideoManagerTemplate manager = null;
		try{
			Class<?> clsName = Class.forName("com.weltaria.ad.VideoManager");
	        Method fun = clsName.getMethod("getInstance");
	        // Passing null to invoke works because getInstance is static.
	        manager = (VideoManagerTemplate) fun.invoke(null);
		} catch (Exception e) {
			UserApp.LogD("VideoManagerTemplate getInstance is null");
		}
        return manager;
	}

	public void initVideo(Context context) {
		
	}
	
    public boolean isVideoReady(Context context) {
    	return false;
    }

    public boolean isAllowShowVideo() {
		boolean bAllowVideo = false;
    	if(ContantReader.getAdsContantValueBool("ShowVideoAd",false))
    	{
    		bAllowVideo = true;
    		
    		String channel = UserApp.getAppVerType();
    		if(channel.indexOf(NO_VIDEO)>-1)
    		{
    			long curTime = new Date().getTime();
        		// With no stored first-init time it falls back to curTime, giving 0 elapsed days.
        		long initTime = TypeUtil.ObjectToLongDef(UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME,""),curTime);
        		int no_days = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(NO_VIDEO_PARAM),NO_VIDEO_DAY_DEF);
        		// Whole days since first init: 30 hours is 108,000,000 ms / 86,400,000 = 1, which
        		// is not below the default of 1 day, so video is allowed; under 24 hours gives 0,
        		// so it is blocked.
        		long days = (curTime-initTime)/(24*60*60*1000);
        		if(days<no_days)
        		{
        			bAllowVideo = false;
        		}	
    		}
    	}
    	return bAllowVideo;
    }
    
    /**
     * 显示视频
     * @param context
     * @param videoFlag：用于通知视频播放完成之后需要做 什么操作
     */
    public void showVideo(Context context, int videoFlag) {
        this.videoFlag = videoFlag;
    } 
    
    public VideoManagerTemplate() {
        // Handler(Callback) binds to the Looper of the calling thread, so the first construction
        // must happen on a thread that has one.
        handler = new Handler(this);
    }
    
	public void onPause() {

	}
	public void onResume() {

	}
	public void onDestory() {
	}
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MSG_UPDATE_BUTTOM_STATUS) {
			UserApp.LogD(TAG,"更新按钮状态："+msg.arg1);
			UserGameHelper.setVideoButtonStatus(msg.arg1);
		}else if(msg.what == MSG_VIDEO_REWARD){
			UserApp.LogD(TAG,"获取奖励");
			UserGameHelper.afterVideo(videoFlag);
		}
		// Returning false lets the Handler go on to its own handleMessage, which does nothing in
		// the base Handler class.
		return false;
	}
    
}
