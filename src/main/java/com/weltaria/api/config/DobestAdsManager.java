/*
 * Keeps the current and backup ad configs in static fields of a lazily created singleton, parsing
 * each with Gson from files read through ComAssetsFile. initSDK must run first: it prepares the
 * RequestUtil, loads the current config, sets up local zip assets and the downloader, and
 * schedules a ReqTask unless design mode is 1. ReqTask queues a config request; a response with
 * status "success" is written to the backup file and triggers zip downloads for every ad type.
 * When the downloader reports completion, the backup file is copied over the current config file
 * and the in-memory backup becomes the current config that BaseData reads through getConfig.
 */
package com.weltaria.api.config;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.weltaria.api.config.bean.AdsList;
import com.weltaria.api.config.bean.ConfigRootBean;
import com.weltaria.api.file.ComAssetsFile;
import com.weltaria.api.file.DownLoaderUtil;
import com.weltaria.api.utils.Logger;
import com.weltaria.api.utils.RequestUtil;
import com.weltaria.common.UserApp;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;



public class DobestAdsManager {
	
	private static final String TAG = "API DobestAdsManager";
	private static final String KEY_API_FIRST_LOAD = "key_api_first_load";
	private static final String KEY_API_UPDATE_VERSION = "key_api_update_version";
	
	private static DobestAdsManager instance;
	
	private static ConfigRootBean mApiConfig;
	private static ConfigRootBean mApiBackupConfig;
	
	private static String ApiConfigPath = "DbtAdsCfg.json";
	private static String ApiBackupConfigPath = "DbtAdsCfg_backup.json";
	
	RequestUtil dbtRequestUtil;
	
	DownLoaderUtil mDownLoaderUtil;
	
	ScheduledExecutorService service;
	
	public static DobestAdsManager getInstance() {
		if (instance == null) {
			synchronized (DobestAdsManager.class) {
				if (instance == null) {
					instance = new DobestAdsManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * A single worker thread runs the scheduled tasks off the caller's thread, one at a time.
	 */
	public DobestAdsManager() {
		service = Executors.newScheduledThreadPool(1);
	}
	
	public void initSDK(Context ctx){
		initRequestUtil(ctx);
		initConfig(ctx);
		initLocalImg(ctx);
		initBackupDowload(ctx);
		// In review mode no api ad is shown, so the config is not fetched either.
		if (!isShenheOpen(ctx)) {
			// A delay of zero runs the task as soon as the worker is free. When this is skipped,
			// the configs stay as they were read from file.
			service.schedule(new ReqTask(ctx), 0, TimeUnit.SECONDS);
		}
	}
	
	private void initRequestUtil(Context ctx) {
		dbtRequestUtil = new RequestUtil();
		dbtRequestUtil.initParams(ctx);
	}
	
	private void initConfig(Context ctx) {
		mApiConfig = readApiConfig(ctx, ApiConfigPath);
	}
	
	private void initLocalImg(Context ctx) {
		ComAssetsFile.initZipFile(ctx);
	}
	
	private void initBackupDowload(final Context ctx) {
		mDownLoaderUtil = new DownLoaderUtil(ctx);
		mDownLoaderUtil.setCompleteListener(new DownLoaderUtil.CompleteListener() {
			@Override
			public void onComplete() {
				// The current config is replaced in memory only if the file copy reports success.
				// The new value is the backup object last parsed, not a fresh read of the copied
				// file.
				boolean copyConfigSuccess = false;
				try {
					String strConfig = ComAssetsFile.readFileContent(ctx, ApiBackupConfigPath);
					copyConfigSuccess = ComAssetsFile.writeFileContent(ApiConfigPath, strConfig);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				Logger.LogD(TAG, "download copyConfigSuccess=" + copyConfigSuccess);
				if (copyConfigSuccess) {
					mApiConfig = mApiBackupConfig;
				}
			}
		});
	}
	
	/**
	 * Downloads are started again unless the current version is at least the backup version and
	 * the download value is "8". For example, current 5 and backup 6 trigger loadApiZip, while 6
	 * and 6 with "8" return. A missing config on either side returns early.
	 */
	private void checkBackupConfig(Context ctx) {
		mApiBackupConfig = readApiConfig(ctx, ApiBackupConfigPath);
		
		if (mApiBackupConfig == null || mApiConfig == null) {
			return;
		}
		
		Logger.LogD(TAG, "checkBackupConfig config ver : " + mApiConfig.getAdsVer());
		Logger.LogD(TAG, "checkBackupConfig backup ver : " + mApiBackupConfig.getAdsVer());
		Logger.LogD(TAG, "checkBackupConfig download value : " + mDownLoaderUtil.getDownLoadValue());
		if (mApiConfig.getAdsVer() >= mApiBackupConfig.getAdsVer() && TextUtils.equals("8", mDownLoaderUtil.getDownLoadValue()) ) {
			return;
		}
		
		loadApiZip(ctx);
	}
	
	public ConfigRootBean getConfig(Context ctx) {
		return mApiConfig;
	}
	
	public ConfigRootBean getBackupConfig(Context ctx) {
		return mApiBackupConfig;
	}
	
	public String getConfigPath() {
		return ApiConfigPath;
	}
	
	public String getBackupConfigPath() {
		return ApiBackupConfigPath;
	}
	
	/**
	 * Any failure, from reading the file or from parsing, is only logged, and null is returned.
	 */
	private ConfigRootBean readApiConfig(Context ctx, String configPath) {
		ConfigRootBean rootBean = null;
		Gson gson = null;
		String strConfig = null;
		try {
            gson = new Gson();
			
			strConfig = ComAssetsFile.readFileContent(ctx, configPath);
			rootBean = gson.fromJson(strConfig, ConfigRootBean.class);
		} catch (Exception e) {
			Logger.LogD(TAG, "readApiConfig e : " + e.getMessage());
		}
		
		return rootBean;
	}
	
	private boolean isShenheOpen(Context ctx) {
    	boolean shenheKai = false;
    	
    	if (ctx != null) {
			if (UserApp.getDesignMode(ctx) == 1 ) {
				shenheKai = true;
		        Logger.LogD(TAG, "isShenheOpen shenhe " + 1 + " ");
		        return shenheKai;
			}
			
    	}
    	
    	return shenheKai;
    }
	
	private void requestConfig(final Context ctx) throws Exception {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	Logger.LogD(TAG, "\u914d\u7f6e\u7ed3\u679c\u8fd4\u56de data : " + response);
            	
            	ConfigRootBean rootBean = null;
				try {
					Gson gson = new Gson();
					rootBean = gson.fromJson(response, ConfigRootBean.class);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.LogD(TAG, "Exception e : " + response);
				}

            	// Responses that fail to parse or whose status is not "success" are dropped
            	// without touching the stored files.
            	if (rootBean == null || !TextUtils.equals(rootBean.getStatus(), "success")) {
            		return;
            	}
            	
            	
            	boolean isSuccess = false;
            	try {
					// The raw response text is stored, and the in-memory backup is then re-read
					// from that file so that memory and disk match.
					isSuccess = ComAssetsFile.writeFileContent(ApiBackupConfigPath, response);
				} catch (IOException e) {
					e.printStackTrace();
					Logger.LogD(TAG, "IOException e : " + e);
				}
            	Logger.LogD(TAG, "\u914d\u7f6e\u7ed3\u679c\u8fd4\u56de isSuccess : " + isSuccess);
            	
            	if (isSuccess) {
            		mApiBackupConfig = readApiConfig(ctx, ApiBackupConfigPath);
            		loadApiZip(ctx);
            	}
            }
        };
        
        Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.LogD(TAG, "requestConfig onErrorResponse getMessage: " + error.getMessage());
			}
        };
        
        String url = dbtRequestUtil.getConfigURL(ctx, "splash", 21, "1", "1");
        Logger.LogD(TAG, "requestConfig url : " + url);
        StringRequest request = new StringRequest(url, listener, errorListener);
    	VolleySingleton.getInstance(ctx).addToRequestQueue(request);
	}
	
	class ReqTask implements Runnable {
		
		private Context ctx;
		
		public ReqTask(Context ctx) {
			this.ctx = ctx;
		}
		
		public void run() {
			try {
				requestConfig(ctx);
				
				// requestConfig only queues the request, so this check usually works on the backup
				// file already on disk rather than on this call's response.
				checkBackupConfig(ctx);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.LogD(TAG, "ReqTask Exception e : " + e.getMessage());
			} 
		}
	};
	
	/**
	 * Resets the download value to 0, then asks the downloader for the CN and EN zip of each
	 * entry, keyed by ad type plus a language suffix. Callers set mApiBackupConfig before calling
	 * this.
	 */
	private void loadApiZip(Context ctx) {
		
		List<AdsList> adsLists = mApiBackupConfig.getAdsList();
    	
    	if (adsLists == null || adsLists.size() < 1) {
    		return;
    	}
    		
    	int count = adsLists.size();
    	mDownLoaderUtil.setDownLoadValue(0);
    	for (int i = 0; i < count; i++) {
            AdsList config = adsLists.get(i);
            mDownLoaderUtil.unPackLoadZip(ctx, config.getResUrlCn(), config.getAdType() + ComAssetsFile._ZH);
            mDownLoaderUtil.unPackLoadZip(ctx, config.getResUrlEn(), config.getAdType() + ComAssetsFile._EN);
            
        }
    	
	}
	
}
