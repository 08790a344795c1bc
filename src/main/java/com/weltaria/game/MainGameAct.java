/*
 * The main Cocos2d-x activity. On creation it registers itself as the app's main activity, starts
 * the sharing SDK with keys read from configuration, keeps the screen on and hides the navigation
 * bar. Its lifecycle, activity-result and configuration events are passed to the ads manager, and
 * resume and pause also go to an optional statistics service that is loaded by reflection.
 * Key-down events are all swallowed, and on key-up the volume keys change the music volume. Static
 * helpers reach the registered activity for update checks and comment prompts.
 */
package com.weltaria.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import cn.sharesdk.ShareSDKUtils;

import com.mob.MobSDK;
import com.weltaria.common.ContantReader;
import com.weltaria.ad.AdsManagerTemplate;
import org.cocos2dx.lib.Cocos2dxActivity;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.helpers.AppUpdateHelper;
import com.weltaria.common.utils.TypeUtil;
import com.weltaria.share.DBTShare;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class MainGameAct extends Cocos2dxActivity {

    private AudioManager am;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The audio manager is kept so that onKeyUp can change the music stream volume.
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // In this class initMainAct always returns true, so the SDK setup always runs here; a
        // subclass can override it to return false and skip that setup.
        if(initMainAct()){
            ShareSDKUtils.prepare();
            String mobAppkey = ContantReader.getAdsContantValueString("SHARE_SDK_KEY","");
            String mobAppsecret = ContantReader.getAdsContantValueString("SHARE_SDK_SECRET","");
            // With no key configured, the SDK is never initialized and the user gets a toast. An
            // empty secret is still passed on when a key is present.
            if(mobAppkey.isEmpty()){
				UserApp.showToastInThread(this, "没有配置SHARE_SDK_KEY！！！", true);
				UserApp.LogD("没有配置SHARE_SDK_KEY！！！");
            }else {
                //初始化SDK
                MobSDK.init(this, mobAppkey, mobAppsecret);
            }
            ShareSDKUtils.disableSSOWhenAuthorize(false);
            // The screen stays on while this window is shown.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Reflection lets the code run when the multi-window class is not on the classpath.
            // Any failure, such as a missing class or method, is only logged.
            try{
                Class<?> SMultiWindowActivity = Class.forName("com.samsung.android.sdk.multiwindow.SMultiWindowActivity");
                Constructor<?> constructor = SMultiWindowActivity.getConstructor(Context.class);
                Object multiWindowActivity = constructor.newInstance(GameApp.curApp());
                Method method = SMultiWindowActivity.getMethod("isMinimized");
                method.invoke(multiWindowActivity);
            }
            catch (Exception e){
                //samsung multiwindow error
                UserApp.LogD("samsung multiwindow error");
            }

            DBTShare.getInstance().init(this);
            BaseActivityHelper.hideVirtualNavigation(this);
        }
    }

    // 游戏界面的助手是 GameActHelper（评论提示、插屏节奏等实例方法用它的 Activity）
    @Override
    protected void initControls() {
        super.initControls();
        baseHelper = new GameActHelper();
        baseHelper.init(this);
    }

    protected boolean initMainAct() {
        // Static setup runs first, then the app start hook. After that this activity is registered
        // as the main activity, which initGame later reads back.
        BaseActivityHelper.initGameStatic(this);
        UserApp.curApp().onAppStart();
        UserApp.curApp().setMainAct(this);
		return true;
        
    }

    public static void initGame(){
        UserApp.LogD("init Game");
        // The cast throws if the registered main activity is not a MainGameAct. Here initMainAct
        // registers this activity.
        AppUpdateHelper.checkUpdate((MainGameAct)UserApp.curApp().getMainAct(), false, 3);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // all key-down events are consumed
        return true;
    }

    @Override
    public  boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        // event.getKeyCode() gives the same value as the keyCode parameter.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // FLAG_SHOW_UI shows the system volume panel. result stays true, so the volume key
                // is consumed.
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                break;
            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }
        return result;
    }
    @Override
    public void onStart() {
    	super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The statistics hook runs only when BDAPPKEY holds a non-empty value. newInstance needs a
        // public no-argument constructor, and any failure is only logged.
        if (!UserApp.getAndroidValueStatic("BDAPPKEY").equals("")
                && UserApp.getAndroidValueStatic("BDAPPKEY").length() > 0)
        {
            try {
                Class<?> className  =  Class.forName("com.baidu.mobstat.StatService");
                Method method = className.getMethod("onResume",Context.class);
                method.invoke(className.newInstance(), this);
            } catch (Exception e) {
                UserApp.LogD("Baidu Stat onResume Failed");
            }
        }
        AdsManagerTemplate.getInstance().onResume();
        
        // The navigation bar is hidden again on every resume and every time focus returns (see
        // onWindowFocusChanged).
        BaseActivityHelper.hideVirtualNavigation(this);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            BaseActivityHelper.hideVirtualNavigation(this);
        }
    }
    @Override
    public void onPause() {
        // This is the pause side of the onResume statistics hook. The statistics and ads pause
        // calls run before super.onPause.
        if (!UserApp.getAndroidValueStatic("BDAPPKEY").equals("")
                && UserApp.getAndroidValueStatic("BDAPPKEY").length() > 0)
        {
            try {
                Class<?> className  =  Class.forName("com.baidu.mobstat.StatService");
                Method method = className.getMethod("onPause",Context.class);
                method.invoke(className.newInstance(), this);
            } catch (Exception e) {
                UserApp.LogD("Baidu Stat onPause Failed");
            }
        }
        AdsManagerTemplate.getInstance().onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
    	super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void finish(){
    	super.finish();
    	
    }
    
    public void showExitGame() {
    }

    public static void showCommentForResult(Activity act) {
        // The native comment callback fires only when showComment reports true.
        if(BaseActivityHelper.showComment(act)){
            UserGameHelper.afterComment();
        }
    }
    public static void showFeedback(final Context ctx){
        BaseActivityHelper.showFeedback(ctx);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The reflected handler's return value is turned into a string and parsed. Only "true" (in
        // any letter case) claims the result; a null value or an exception leaves it false.
        boolean isMMUSDKResult = false;
        try
        {
            Class<?> className  =  Class.forName("com.pdargon.ad.AdsManager");
            Method method = className.getMethod("MMUSDKAccountServiceHandleResult",int.class,int.class,Intent.class,Activity.class);
            Object obj = method.invoke(className.newInstance(),requestCode, resultCode, data, MainGameAct.this );
            isMMUSDKResult = Boolean.parseBoolean(TypeUtil.ObjectToString(obj) );
        }
        catch (Exception e)
        {
            UserApp.LogD("MMUSDKResult error");
        }

        // The base class gets the result only when the handler did not claim it, but the ads
        // manager is told in both cases.
        if(!isMMUSDKResult) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // An ad's screen (the self-served SDK's video) reports back to its ad.
        AdsManagerTemplate.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The log records the new orientation value before the base class and the ads manager
        // react to it.
        UserApp.LogD("横竖屏切换了 ，"+ newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        AdsManagerTemplate.getInstance().onConfigurationChanged(newConfig);
    }
}
