/*
 * Starts the H5 bundle setup: on first install it unpacks the bundled zip off the main thread and
 * then asks the server for updates, otherwise it goes straight to the update request. The
 * first-install flag in preferences picks the path and is rewritten by MyAsyncTask, false after a
 * successful unpack and true after a failure, so a failed unpack is tried again on the next call.
 */
package com.weltaria.app.common.html;

import android.R;
import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.RequestQueue;
import com.weltaria.app.common.AppBaseInfoParent;
import com.weltaria.common.UserApp;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class H5Bulider {

	public static String H5DUG = "H5BuliderDug";

	/**
	 * Holds the Context weakly so an ended Activity is not kept alive by the task, and skips its
	 * work once that Context is gone.
	 */
	private static class MyAsyncTask extends AsyncTask<String, R.integer, String> {
		
	    private final WeakReference<Context> contextWeak;
	    private final AppBaseInfoParent appInfo;
	    private final RequestQueue requstQueue;
	    private final H5HotUpdateHander updateHand;

	    public MyAsyncTask(Context context, AppBaseInfoParent appInfo, RequestQueue requstQueue
	    		,H5HotUpdateHander updateHand) {
	    	contextWeak = new WeakReference<Context>(context);
	    	this.appInfo = appInfo;
	        this.requstQueue = requstQueue;
	        this.updateHand = updateHand;
	    }

	    @Override
	    protected String doInBackground(String... arg0) {
	    	if(contextWeak.get()==null)
	    		return "";
	        Context activity=contextWeak.get();
	        String result = "false";
	        try {	        	
	            H5LocalInitializer.initLocalH5(activity,appInfo.getZipAssetsName()
	            		,appInfo.getZipPath(),appInfo.getZipName(),appInfo.getDocumentPath());
	            result = "true";
	            UserApp.LogD(H5DUG, "解压本地包成功");
	        } catch (IOException e) {
	        	UserApp.LogD(H5DUG, "解压本地包失败");
	            e.printStackTrace();
	        }
	        return result;
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	if(contextWeak.get()==null)
	    		return;
	        Context activity=contextWeak.get();
	        // Only the exact string "true" starts the network update; any other result keeps the
	        // first-install flag set.
	        if("true".equals(result)){
	        	appInfo.setFirstInstall(false);
	        	updateHand.doNetToH5Update(activity, appInfo.getH5HotUpdateUrl(), appInfo, requstQueue);
	        }else{
	        	appInfo.setFirstInstall(true);
	        }
	    }

	}
	
	public static void initAndUpdate(Context context,AppBaseInfoParent appInfo
			,RequestQueue requstQueue){
		
		H5HotUpdateHander updateHand = new H5HotUpdateHander();
		
		// The unpack path runs the update only after unpacking succeeds, while the other path
		// requests it at once on the calling thread.
		if(appInfo.isFirstInstall()){
			UserApp.LogD(H5DUG, "第一次安装(解压本地包和更新最新包)");
			initH5AndUpdate(context, appInfo, requstQueue,updateHand);
		}else{
			UserApp.LogD(H5DUG, "不是第一次安装只更新最新包");
			updateHand.doNetToH5Update(context, appInfo.getH5HotUpdateUrl(), appInfo, requstQueue);
		}
	}
	
	//首次安装：从asset把本地包复制到本地并解压缩，之后更新远端
	private static void initH5AndUpdate(Context context,AppBaseInfoParent appInfo
			,RequestQueue requstQueue,H5HotUpdateHander updateHand) {
		new MyAsyncTask(context,appInfo,requstQueue
				,updateHand).execute();
	}
}
