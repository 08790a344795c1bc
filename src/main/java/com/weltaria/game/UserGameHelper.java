/*
 * A bridge between Java and the native game code through JNI methods. Gold queries and updates
 * call native code right away on the caller's thread and return its result. Video, video-button
 * and login callbacks are queued on the GL view with queueEvent, so the native code runs later on
 * the render thread.
 */
package com.weltaria.game;

import com.weltaria.common.UserApp;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class UserGameHelper {

	/**
	 * Being synchronized on the class, concurrent gold changes run one after another. The return
	 * value is whatever the native side gives back.
	 */
	public synchronized static int changeUserGold(int number) {//负数表示花费金币
		return nativeChangeUserGold(number);
	}

	public static int getTotalUserGold() {
		return nativeGetTotalUserGold();
	}

	public static void afterShareApp(int platType){
		nativeAfterShareApp(platType);
	}
	public static void afterComment(){
		UserApp.LogD("好评回调了");
		nativeAfterComment();
	}

    public static void afterVideo(final int videoFlag){
        // The caller returns before nativeAfterVideo runs, because the call is queued on the GL
        // thread.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeAfterVideo(videoFlag);
            }
        });
    }
	public static void setVideoButtonStatus(final int status){
        Cocos2dxGLSurfaceView glSurfaceView = Cocos2dxGLSurfaceView.getInstance();
        // When no GL view exists, the status update is dropped without any notice.
        if( glSurfaceView!=null){
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeSetVideoButtonStatus(status);
                }
            });
        }
    }
	public static void backKeyBoard(){
		nativeBackKeyBoard();
	}

	public static void loginQQCallBack(final String userData) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeLoginQQCallBack(userData);
			}
		});
	}

	/**
	 * These are implemented in the loaded native library.
	 */
	native public static int nativeChangeUserGold(int number);
	native public static int nativeGetTotalUserGold();
	native public static void nativeAfterShareApp(int platType);
	native public static void nativeBackKeyBoard();
	native public static void nativeAfterComment();
	native public static void nativeAfterVideo(int videoFlag);
	native public static void nativeSetVideoButtonStatus(int status);
	native public static void nativeLoginQQCallBack(String userData);
}
