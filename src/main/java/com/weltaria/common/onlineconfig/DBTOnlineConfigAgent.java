/*
 * Fetches remote configuration parameters and keeps them locally for lookup. init must run first
 * to set the timer, request queue and context. updateOnlineConfig builds a request map and
 * schedules a SyncTask on the timer. The task blocks on an encrypted GET, decrypts the reply and,
 * when its code is "0", stores the opsContents JSON in SharedPreferences and clears the in-memory
 * cache. getConfigParams answers from that cache, falling back to the stored JSON. Failed attempts
 * repeat every TRY_PERIOD; a success, or RETRY_NUM failures in a row, pushes the next attempt out
 * by DELAY.
 */
package com.weltaria.common.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ContantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FirePerformanceManager;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.utils.AESCrypt;
import com.weltaria.common.utils.EncryptUtil;
import com.weltaria.common.utils.TypeUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class DBTOnlineConfigAgent {
	public static final String TAG = "DBT-OnlineParams";
	public static final String actionUrl = "/OpsServ/query.do";
	public static final String webUrlBase = "http://ops.vendor.example";
	public static final String webUrlBase_foreign = "http://foreign.ops.vendor.example";


	private static DBTOnlineConfigAgent instance = null;
	private RequestQueue requestQueue;
	/**
	 * 10 * 500 = 5000 ms between attempts while a sync is failing.
	 */
	public static final long TRY_PERIOD = 10 * 500;
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes before the next sync.
	 */
	public static final long DELAY = 30 * 60 * 1000;

	private static final String TASK_NAME="updateOnlineConfig";
	private Timer timer;
	/**
	 * Holds each key's resolved value, including the empty default, so repeated lookups skip
	 * SharedPreferences until a successful sync clears it.
	 */
	private ConcurrentHashMap<String, String> cashMap;
	public static final int TIME_OUT = 10000;
	public static final int RETRY_NUM = 10;
	public static String ONLINE_SP_KEY_NAME = "onlineSp";
	public static String ONLINE_SP_KEY_JSON = "onlineJson";
	private Context context;
	private static final Object lock=new Object();

	private DBTOnlineConfigAgent() {

	}
	/**
	 * Double-checked locking on lock, so concurrent first calls create a single instance.
	 */
	public static DBTOnlineConfigAgent instance(){
		if(instance==null){
			synchronized (lock){
				if(instance==null){
					instance=new DBTOnlineConfigAgent();
				}
			}
		}
		return instance;
	}

	public static DBTOnlineConfigAgent init(Context ctx) {
		return init(ctx, Volley.newRequestQueue(ctx));
	}

	/**
	 * Fills in the timer, queue, context and cache that the update methods and SyncTask depend on;
	 * each call replaces them with fresh objects.
	 */
	public static DBTOnlineConfigAgent init(Context ctx, RequestQueue queue) {
		instance = DBTOnlineConfigAgent.instance();
		instance.timer = new Timer("onlineSycTimer");
		instance.requestQueue = queue;
		instance.context = ctx;
		instance.cashMap = new ConcurrentHashMap<String, String>();
		return instance;
	}

	public DBTOnlineConfigAgent updateOnlineConfig() {
		// The launcher task is registered only when a ping succeeds; SyncTask marks it complete on
		// the first successful sync.
		if (NetUtil.isPingConnecting(null)) {
			UserApp.curApp().registerLauncherTask(TASK_NAME, false);
		}
		// This trace is stopped in SyncTask.run only when a sync succeeds.
		DBTClient.getManager(FirePerformanceManager.class).startTrace("dbt_online_config");
		// Empty strings make createRequstBean fall back to the manifest app key, the current
		// channel and the installed version name.
		return updateOnlineConfig("", "", "");
	}

	public DBTOnlineConfigAgent updateOnlineConfig(String umengAppKey, String appChannel,
										 String appVer) {
		Map<String, String> requstBean = createRequstBean(context,
				umengAppKey, appChannel, appVer);
		startRun(context, requestQueue, requstBean, 0, TRY_PERIOD);
		return DBTOnlineConfigAgent.instance();
	}
	public DBTOnlineConfigAgent updateOnlineConfig(Context ctx, RequestQueue queue,
												   Map<String, String> requstBean) {
		startRun(ctx, queue, requstBean, 0, TRY_PERIOD);
		return DBTOnlineConfigAgent.instance();
	}

	/**
	 * Resolves a value from the cache first, then from the JSON saved by the last successful sync.
	 * If the key is missing, or nothing has been saved, or parsing throws, the result is "". That
	 * "" is cached too, so later calls return it until parseResultData clears the cache.
	 */
	public static String getConfigParams(String key) {
		DBTOnlineConfigAgent configAgent=instance();
		String defaultValue = "";
		String mValue = defaultValue;
		JSONObject json = null;
		String jsonStr = null;
		try {
			// The cache can still be null here when this runs before init.
			if (configAgent.cashMap == null) {
				configAgent.cashMap = new ConcurrentHashMap<String, String>();
			}
			if (configAgent.cashMap.containsKey(key)) {
				return configAgent.cashMap.get(key);
			}
			String errorDefault = "";
			SharedPreferences sp = getSharedPreferences(UserApp.curApp());
			jsonStr = sp.getString(ONLINE_SP_KEY_JSON, errorDefault);
			if (!TextUtils.isEmpty(jsonStr) && !"{}".equals(jsonStr)) {
				JSONParser parser = new JSONParser();
				json = (JSONObject) parser.parse(jsonStr);
				if (json.containsKey(key)) {
					Object object = json.get(key);
					// Non-string JSON values are converted to text, with "" as the fallback.
					mValue = TypeUtil.ObjectToStringDef(object, defaultValue);
				}
			}
		} catch (Exception ex) {
		}
		if (mValue != null && key != null) {
			configAgent.cashMap.put(key, mValue);
		}
		String str = String.format("获取参数 (%s=%s)", key, mValue == null ? ""
				: mValue);
		UserApp.LogD(TAG, str);
		return mValue;
	}

	private void saveJsonToSP(Context ctx, String key, String value) {
		SharedPreferences sp = getSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the JSON is on disk before the cache is cleared.
		editor.commit();
	}

	private Map<String, String> createRequstBean(Context ctx, String umengAppKey,
												 String appChannel, String appVer) {
		try {
			// Throws NameNotFoundException only if the package itself cannot be found; that is
			// rethrown below as a RuntimeException.
			String metaAppKey = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(),
							PackageManager.GET_META_DATA).metaData.getString("UMENG_APPKEY");
			String verName = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0).versionName;
			String curChannel=UserApp.getAppChannelStatic();
			umengAppKey = TextUtils.isEmpty(umengAppKey) ? metaAppKey
					: umengAppKey;
			appChannel = TextUtils.isEmpty(appChannel) ? curChannel : appChannel;
			appVer = TextUtils.isEmpty(appVer) ? verName : appVer;

			Map<String, String> reqBean = new HashMap<String, String>();
			reqBean.put("umengId", umengAppKey);
			reqBean.put("pkg", ctx.getPackageName());
			reqBean.put("chnl", appChannel);
			reqBean.put("appVer", appVer);
			// Uses the agent's own context, not ctx.
			reqBean.put("installVer", BaseActivityHelper.getInstallVersion(this.context));
			reqBean.put("devType", "1");
			reqBean.put("osVer", String.valueOf(Build.VERSION.SDK_INT));
			return reqBean;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("没有UMENG_APPKEY");
		}
	}
	/**
	 * clearRun first cancels any earlier task, so only the newest SyncTask started here stays
	 * scheduled. The task first fires after delay and then repeats every period.
	 */
	private void startRun(final Context ctx,final RequestQueue queue,final Map<String, String> requstBean,long delay,long period){
		clearRun();
		task=new SyncTask(ctx,queue,requstBean);
		timer.schedule(task, delay, period);
	}
	private void restartRun(final Context ctx,final RequestQueue queue,final Map<String, String> requstBean,long delay,long period){
		clearRun();
		startRun(ctx,queue,requstBean,delay,period);
	}
	private void stopRun(){
		clearRun();
	}
	private void clearRun(){
		if (task != null) {
			task.cancel();
		}
		if (timer != null) {
			// purge drops cancelled tasks from the timer's queue.
			timer.purge();
		}
	}
	private SyncTask task;
	class SyncTask extends TimerTask{
		private Context ctx;
		private RequestQueue queue;
		private Map<String, String> requstBean;
		/**
		 * Counts failed attempts in a row; it is reset on success and after reaching RETRY_NUM.
		 */
		private int runCount;
		public SyncTask(Context ctx,RequestQueue queue,Map<String, String> requstBean){
			this.ctx=ctx;
			this.queue=queue;
			this.requstBean=requstBean;
		}

		@Override
		public void run() {
			try {
				// Runs on the timer thread and may block for up to TIME_OUT ms.
				String jsonStr = syncGetOnlineData(ctx, queue, requstBean);
				String code= parseResultData(ctx, jsonStr);
				if("0".equals(code)){
					DBTClient.getManager(FirePerformanceManager.class).stopTrace("dbt_online_config");
					String msgStr = "同步成功,"+(DELAY/(60*1000))+"分钟后再次同步,数据="+jsonStr;
					UserApp.LogD(TAG, msgStr);
					runCount=0;
					UserApp.curApp().notifyComplateLauncherTask(TASK_NAME, false);
					// Replaces this task with a new one whose first run is DELAY from now. If that
					// run fails, it retries every TRY_PERIOD.
					DBTOnlineConfigAgent.this.restartRun(ctx,queue,requstBean,DELAY,TRY_PERIOD);
				}else{
					restartByNetErrResult();
				}
			} catch (InterruptedException e) {
				restartByException(e);
			} catch (ExecutionException e) {
				restartByException(e);
			} catch (TimeoutException e) {
				restartByException(e);
			}catch (Exception e){
				UserApp.LogD(TAG, "同步程序异常，err:"+e);
				DBTOnlineConfigAgent.this.stopRun();
			}
		}
		private void restartByException(Exception e){
			if(e!=null){
				UserApp.LogD(TAG, "同步失败，err:" + e.getMessage());
			}
			restart();
		}
		private void restartByNetErrResult(){
			UserApp.LogD(TAG, "json解析数据为空，准备重试");
			restart();
		}
		// after RETRY_NUM failed attempts, wait DELAY before syncing again
		private void restart(){
			// The task stays scheduled, so each failure is followed by another attempt TRY_PERIOD
			// later. Example: with RETRY_NUM 10, ten failures about 5 s apart lead to a reschedule
			// that waits 30 minutes.
			runCount++;
			UserApp.LogD(TAG, "同步失败，重试runCount:" + runCount+"--当前时间:"+System.currentTimeMillis());
			if(runCount>= RETRY_NUM){
				UserApp.LogD(TAG, "同步失败，重复"+runCount+"次，然后间隔"+DELAY+"毫秒在开始同步");
				runCount=0;
				DBTOnlineConfigAgent.this.restartRun(ctx,queue,requstBean,DELAY,TRY_PERIOD);
			}
		}
	}
	/**
	 * Returns "0" only when the reply's code is "0" and its opsContents was saved. Anything else,
	 * including a parse error, a missing or non-object opsContents, or a null input, yields "-1".
	 */
	private String parseResultData(Context ctx, String jsonStr) {
		boolean isOk = false;
		String code = "-1";
		try {
			JSONParser parser = new JSONParser();
			JSONObject json = (JSONObject) parser.parse(jsonStr);
			Object oTem = json.get("code");
			isOk = oTem != null && "0".equals(TypeUtil.ObjectToString(oTem));
			if (isOk) {
				JSONObject opsContents = (JSONObject) json.get("opsContents");
				UserApp.LogD(TAG, "json解析opsContents:"+opsContents.toJSONString());
				saveJsonToSP(ctx, ONLINE_SP_KEY_JSON, opsContents.toJSONString());
				if (cashMap != null) {
					// Clearing the cache forces getConfigParams to reread the newly saved JSON.
					cashMap.clear();
				}
				code = "0";
			}
		} catch (Exception e) {
			String errStr = "同步程序异常，返回数据解析异常:"+e;
			UserApp.LogD(TAG, errStr);
		}
		return code;
	}

	private String syncGetOnlineData(Context ctx,final  RequestQueue queue,
                                     final Map<String, String> requstBean)
            throws InterruptedException, ExecutionException,
            TimeoutException {
	    final String GET = "?scVer=4&ENCODE_DATA=";
	    RequestFuture<String> future = RequestFuture.newFuture();
	   // The request map is serialized as JSON, encrypted and sent as the ENCODE_DATA query value
	   // after scVer=4.
	   String json=JSONObject.toJSONString(requstBean) ;
		String encrypedStr=EncryptUtil.DBT_EasyEncrypt(json);
	    StringRequest stringRequest = new StringRequest(Request.Method.GET, getFullUrl(actionUrl) + GET + encrypedStr, future, future);

	    queue.add(stringRequest);
	    // Throws TimeoutException if no reply arrives within TIME_OUT (10 s). Volley errors
	    // surface as ExecutionException.
	    String jsonStr = future.get(TIME_OUT, TimeUnit.MILLISECONDS);
        // The reply body is AES-decrypted before parseResultData reads it.
        jsonStr= AESCrypt.decrypt(jsonStr,"YOUR_AES_KEY_16B","0000000000000000");
        UserApp.LogD(TAG,"json解密成功："+jsonStr);
		return jsonStr;
	}
	private String getFullUrl(String url){
		String base=webUrlBase;
		// When the AppLocation constant is 1, the foreign host is used; any other value, including
		// the default 0, uses webUrlBase.
		if(ContantReader.getAdsContantValueInt("AppLocation", 0)==1) {
			base=webUrlBase_foreign;
		}
		return base+url;
	}
	private static SharedPreferences getSharedPreferences(Context packageContext) {
		return packageContext.getSharedPreferences(ONLINE_SP_KEY_NAME,
				Context.MODE_PRIVATE);
	}
	/**
	 * A StringRequest whose form parameters come from the supplied map when it is not null.
	 */
	class HeaderRequest extends StringRequest {
		private HashMap<String, String> paramsMap;

		public HeaderRequest(int method, String url, HashMap<String, String> paramsMap,
							 Response.Listener<String> listener, Response.ErrorListener errorListener) {
			super(method, url, listener, errorListener);
			this.paramsMap = paramsMap;
		}



		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			if(paramsMap!=null){
				 return paramsMap ;
			}
			return super.getParams();
		}

	}
    
    private HashMap<String, String> getParamsMapSimple(Context context ,Map<String, String> requstBean) {
        HashMap<String, String> paramsMap = getHttpHeardToJson(context,
        		JSONObject.toJSONString(requstBean)
                , "3", "scVer");
        return paramsMap;
    }
    /**
     * Builds a parameter map in which lable maps to headValue and ENCODE_DATA holds the
     * dynamically encrypted httpHead text.
     */
    private HashMap<String, String> getHttpHeardToJson(Context context, String httpHead, String headValue,String lable) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(lable, headValue);
        paramsMap.put("ENCODE_DATA", EncryptUtil.DBT_DynamicEncrypt(httpHead));
        return paramsMap;
    }

}
