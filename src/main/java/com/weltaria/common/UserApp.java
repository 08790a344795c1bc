/*
 * Acts as the Android Application subclass that the rest of the app reaches through curApp. It
 * combines process start-up, activity tracking, in-memory user and global parameter maps backed by
 * SharedPreferences, UI helpers and device and package queries. onCreate installs the crash
 * handler, registers the lifecycle tracker and calls initApp, which runs the main-process set-up
 * only when the current process name equals the package name. The tracker keeps live activities
 * with the most recently resumed one last, and counts started activities to tell the online-time
 * agent about background and foreground changes. userProps and globalParams are written to the
 * "USER_INFO" and "GPARAM_DATA" files by saveAppInfo and read back once by restoreAppInfo, while
 * single named parameters go straight to "APP_PARAM".
 */
package com.weltaria.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog.Builder;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.weltaria.common.ct.CtUrlParser;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;
import com.weltaria.common.utils.AppRuntimeCancelException;
import com.weltaria.common.utils.AppRuntimeException;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.TypeUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserApp extends Application {
	/**
	 * appExited is set by doAppExit and makes the next onAppStart run initApp again. appStarted is
	 * set by onAppStart or setMainAct and stops onAppStart from repeating its server and push
	 * set-up.
	 */
	protected boolean appExited = false;
	protected boolean appStarted = false;
	/**
	 * Holds the context given to setMainAct. exitApp finishes it, and falls back to doAppExit
	 * while it is null.
	 */
	protected Context mainActivity = null;
	/**
	 * Keys are upper-case property names. initDefUserProps seeds guest values, and updateUserInfo
	 * only overwrites keys that already exist here.
	 */
	protected Map<String, Object> userProps = new HashMap<String, Object>();
	/**
	 * Handed out by reference through getUrlParsers, so callers fill and read the same list.
	 */
	protected List<CtUrlParser> urlParsers = new ArrayList<CtUrlParser>();
	/**
	 * Cached handle to the "APP_PARAM" preferences. The instance accessors open it lazily,
	 * setAppParams can replace it, and doAppExit sets it back to null.
	 */
	protected SharedPreferences app_params;
	static final String TAG =  UserApp.class.getName();
	/**
	 * Meta-data key read by getAppKey. CHANNEL_KEY and VERTYPE_KEY are read the same way by
	 * getAppChannel and getAppVerType.
	 */
	static final String WELTARIA_KEY = "WELTARIA_KEY";
	static final String CHANNEL_KEY = "UMENG_CHANNEL";
	static final String VERTYPE_KEY = "APPVER_TYPE";
	/**
	 * Online-config parameter name that findPassword looks up before it falls back to a string
	 * resource.
	 */
	static final String FINDPWD_HINT_PARAM = "FINDPWD_HINT";
	/**
	 * Set by restoreAppInfo so that the preference files are copied into the maps only once per
	 * instance.
	 */
	protected boolean isRestored = false;
	public boolean checkEmulator = false;

	/**
	 * Casts whatever UserAppEnv's jniCall returns for selector "0" to UserApp. The static helpers
	 * below all go through this call, and only isAppStarted, isAppExited and showToastEx test the
	 * result for null.
	 */
	public static UserApp curApp(Context ctx) {
		return (UserApp)UserAppEnv.getAppEnv().jniCall("0", ctx);
	}
	public static  UserApp curApp() {
		return curApp(null);
	}
	
	/**
	 * Handed out by reference through getActParsers, so callers fill and read the same map.
	 */
	protected Map<String, String> actParsers = new HashMap<String, String>();

	public void setAppParams(SharedPreferences app_params) {
		this.app_params = app_params;
	}
	
    @Override
    public void onCreate() {
    	LogD("app create");
        super.onCreate();     
        // The crash handler is set up first, before the lifecycle callbacks are registered and
        // before initApp runs.
        AppExceptionHandler crashHandler = AppExceptionHandler.getInstance(); 
        //注册crashHandler 
        crashHandler.init(this); 
        // Registering in onCreate lets actTracker see every activity of the process, including the
        // first one.
        registerActivityLifecycleCallbacks(actTracker);
        initApp();
    }

    // 活动的Activity（创建未销毁），最后一个为栈顶
    protected final List<Activity> activities = new ArrayList<Activity>();
    /**
     * Holds onActivityStarted calls minus onActivityStopped calls. The callbacks run on the main
     * thread, and volatile lets isBackground read the latest count from any thread.
     */
    protected volatile int startedActs = 0;

    private final ActivityLifecycleCallbacks actTracker = new ActivityLifecycleCallbacks() {
    	@Override
    	public void onActivityCreated(Activity act, Bundle b) {
    		// Every access to activities locks the list itself, because getTopAct and
    		// getActivitiesList can run on other threads.
    		synchronized (activities) {
    			activities.add(act);
    		}
    	}
    	@Override
    	public void onActivityStarted(Activity act) {
    		// Fires only on the 0 to 1 transition. When activity A opens B, B starts before A
    		// stops, so the count goes 1, 2, 1 and never reports a background state in between.
    		if (startedActs++ == 0) {
    			DBTOnlineTimeAgent.instance().inReFront();
    		}
    	}
    	@Override
    	public void onActivityResumed(Activity act) {
    		// Removing and then adding moves the activity to the end. For example, [A, B] becomes
    		// [B, A] when A resumes, until B's onActivityDestroyed removes B. The last element is
    		// therefore the most recently resumed activity.
    		synchronized (activities) {
    			activities.remove(act);
    			activities.add(act);
    		}
    	}
    	@Override
    	public void onActivityPaused(Activity act) {
    	}
    	@Override
    	public void onActivityStopped(Activity act) {
    		// Fires only on the 1 to 0 transition, that is, when no activity of the app is visible
    		// any more.
    		if (--startedActs == 0) {
    			DBTOnlineTimeAgent.instance().inBackground();
    		}
    	}
    	@Override
    	public void onActivitySaveInstanceState(Activity act, Bundle b) {
    	}
    	@Override
    	public void onActivityDestroyed(Activity act) {
    		// Dropping destroyed activities keeps the list from holding references to finished
    		// screens.
    		synchronized (activities) {
    			activities.remove(act);
    		}
    	}
    };

    public static Activity getTopAct() {
    	List<Activity> acts = curApp().activities;
    	synchronized (acts) {
    		// Returns null when no activity is alive.
    		return acts.isEmpty() ? null : acts.get(acts.size() - 1);
    	}
    }

    public static List<Activity> getActivitiesList() {
    	List<Activity> acts = curApp().activities;
    	synchronized (acts) {
    		// Returns a copy taken under the lock, so callers can iterate over it without holding
    		// the lock and without seeing later changes.
    		return new ArrayList<Activity>(acts);
    	}
    }

    /**
     * 没有已启动（可见）的Activity时为后台
     */
    public static boolean isBackground() {
    	return curApp().startedActs <= 0;
    }

    protected ExecutorService threadPool = null;

    /**
     * Creates the pool lazily. The method is synchronized, so concurrent first callers share one
     * pool instead of each creating its own.
     */
    public synchronized ExecutorService getThreadPool() {
    	if (threadPool == null) {
    		threadPool = Executors.newCachedThreadPool();
    	}
    	return threadPool;
    }

    // 启动中的任务（名称 -> 是否必须完成）
    protected Map<String, Boolean> launcherTasks = new HashMap<String, Boolean>();

    /**
     * Registering a name that is already present replaces its mustDone flag.
     */
    public void registerLauncherTask(String name, boolean mustDone) {
    	synchronized (launcherTasks) {
    		launcherTasks.put(name, mustDone);
    	}
    }

    /**
     * Removes the task whether it succeeded or not. The success flag only reaches the debug log.
     */
    public void notifyComplateLauncherTask(String name, boolean success) {
    	synchronized (launcherTasks) {
    		launcherTasks.remove(name);
    	}
    	LogD("launcher task " + name + " done: " + success);
    }
    
    @Override 
    public void onLowMemory() { 
    	LogD("mem low");
        //应用内存低的时候执行 
        super.onLowMemory(); 
    }
    
    @Override 
    public void onTerminate() {
    	LogD("app term");
    	doAppExit();
    	super.onTerminate(); 
    }
    
    /**
     * An earlier doAppExit makes this run initApp again. The server and push set-up below is
     * skipped when appStarted is already true, which includes the case where setMainAct ran first.
     * appExited is cleared on every call.
     */
    public void onAppStart() {
    	if (appExited) {
    		initApp();
    	}
    	if (!appStarted) {
    		LogD("app on start...");
        	BaseActivityHelper.setDebugMode(isDebugVersion());

    		//从服务器取反馈消息
    		BaseActivityHelper.syncFeedback(this);
    		//从服务器更新配置
    		BaseActivityHelper.updateOnlineConfig(this);
       		BaseActivityHelper.initServerURL(this);

       		//启动推送服务
       		BaseActivityHelper.startPushServices(this);

       		appStarted = true;
    		LogD("app started...");
    	}

       	appExited = false;
    }
    
    public static String lastActName = "";
    /**
     * Keeps the class name in a static field. A null activity leaves the previous name in place.
     */
    public void onResume(Activity act) {
    	if (act != null) {
    		lastActName = act.getClass().getName();
    	}
    }
    
    public void onAppError(String err) {
    	BaseActivityHelper.reportError(this, err);
    }
    
    /**
     * Android creates the Application in each process of the app. Comparing the process name with
     * the package name limits the main-only set-up to the default process. When getProcessName
     * returns null, equals returns false and nothing is initialised.
     */
    public synchronized void initApp() {
    	LogD("app init...");

    	//get current process stuff
    	String curProcessName = getProcessName(this, android.os.Process.myPid());
    	//get app package name
    	String mainProcessName = getAppPkgName(this);
    	
		if ( mainProcessName.equals(curProcessName)) {
			doInitAppInMainProcess();
		}
    }
    
    public void doInitAppInMainProcess() {
    	LogD("app init ex...");

        // The static context is assigned first, before the native call and the helpers that
        // follow.
        UserAppEnv.appContext = this;
    	UserAppEnv.getAppEnv().jniCall("1", "1");
        //上传下载和打开的统计数据到服务器
        BaseActivityHelper.uploadDownAndOpenInThread();
        
        UserAppHelperTemplate.getInstance().init(this);
        
        BaseActivityHelper.initBuglyStatic(this);
    	LogD("app init ex End...");
    }
    
    /**
     * Scans the running processes for a matching pid. Returns null when the system gives no list
     * or when no entry matches.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager)cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }
    
    private void mainActInit()
    {
    }
    
    /**
     * Marks the app started without onAppStart's server set-up, so a later onAppStart skips that
     * set-up.
     */
    public void setMainAct(Context mainAct) {
    	if (!appStarted) {
    		LogD("app started...");
    		appStarted = true;
    	}
    	mainActivity = mainAct;
    	mainActInit();
    }
    
    public Context getMainAct() {
    	return mainActivity;
    }
    
    public static boolean isAppStarted() {
    	// With no application object, isAppStarted reports false and isAppExited reports true.
    	return curApp() == null ? false : curApp().appStarted;
    }
    
    public static boolean isAppExited() {
    	return curApp() == null ? true : curApp().appExited;
    }
    
    /**
     * Clears the saved global parameters, marks the app exited, drops the preference handle,
     * notifies the helper and ends the JVM. Because appExited is set before the helper runs, any
     * saveAppInfo reached through curApp() from that point on does nothing.
     */
    public void doAppExit() {
    	LogD("app exit..");
    	clearSaveAppInfo();
    	appExited = true;
    	app_params = null;
    	BaseActivityHelper.onKillProcess(this);
    	System.exit(0);
    }

    /**
     * Resets the map to the guest defaults: USERID 0 plus a guest user name and a guest real name.
     */
    public void initDefUserProps() {
    	userProps.clear();
    	//默认的游客用户信息
    	userProps.put("USERID", 0); 
    	userProps.put("USERNAME", "guest"); 
    	userProps.put("REALNAME", "游客");
    }
    
    public Map<String, Object> getUserProps() {
    	return userProps;
    }
    
   /**
    * Each value is stored as its string form, with null stored as "", so USERID 0 comes back from
    * restoreUserInfo as "0". The file is not cleared first, so keys saved earlier stay in it even
    * after they leave userProps.
    */
   public void saveUserInfo() {
    	 //步骤1：创建一个SharedPreferences对象 
    	 SharedPreferences user_sp= getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
    	 //步骤2： 实例化SharedPreferences.Editor对象 
    	 SharedPreferences.Editor ed= user_sp.edit();
    	 //步骤3：将获取过来的值放入文件 
    	 for ( String k : userProps.keySet() ) {
    		 String v = TypeUtil.ObjectToString(userProps.get(k)); 
    		 if (v == null) {
    			 v = "";
    		 }
    		 ed.putString(k, v) ;
    	 }
    	//步骤4：提交 
    	 ed.commit(); 
    }
    
    /**
     * Incoming keys are upper-cased and only applied when that key already exists. For example,
     * {"userName": "bob"} updates USERNAME, while a key whose upper-case form is absent is
     * ignored. Null or empty input is a no-op.
     */
    public void updateUserInfo(Map<String, Object> data) {
    	if (data == null || data.isEmpty()) {
    		return;
    	}
    	
    	Set<String> ks = data.keySet();
    	for ( String k : ks) {
    		if (userProps.containsKey(k.toUpperCase())) {
    			userProps.put(k.toUpperCase(), data.get(k));
    		}
    	}
    }
    
    /**
     * In-memory parameters shared across the app. Access to this map is not synchronized.
     */
    protected Map<String, Object> globalParams = new HashMap<String, Object>();

	public void initGlobalParams() {
		globalParams.clear();
	}
	
	/**
	 * Converts the value through TypeUtil.ObjectToString, so the result for a missing name depends
	 * on how that helper treats null.
	 */
	public String getGParamValue(String name) {
		return TypeUtil.ObjectToString(globalParams.get(name));
	}

	public Object getGParamObject(String name) {
		return globalParams.get(name);
	}

	public void removeGParam(String name) {
		globalParams.remove(name);
	}
	
	public void setGParamValue(String name, Object val) {
		globalParams.put(name, val);
	}

	/**
	 * Returns the live map, so changes made by callers affect what saveGParamMap writes.
	 */
	public Map<String, Object> getGParamMap() {
		return globalParams;
	}

	/**
	 * Only String, Character, StringBuffer and Number values are written, all as strings. For
	 * example, an Integer 5 is saved as "5", while Boolean, List or Map values are skipped. Keys
	 * saved earlier stay in the file until clearSaveGParamMap clears it.
	 */
	public void saveGParamMap() {
		SharedPreferences gparam_sp= getSharedPreferences("GPARAM_DATA", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed= gparam_sp.edit();
		for ( String k : globalParams.keySet() ) {
			Object o = globalParams.get(k);
			if ( o instanceof String || o instanceof Character ||
					o instanceof StringBuffer || o instanceof Number) {
	    		 String v = TypeUtil.ObjectToString(o);
	    		 if (v == null) {
	    			 v = "";
	    		 }
				ed.putString(k, v);
			}
		}
		ed.commit();
	}
	
    /**
     * The instance variants share the cached app_params handle. The static variants below open
     * "APP_PARAM" from the given context on each call.
     */
    public String getSharePrefParamValue(String name, String defValue)
    {
    	if (app_params == null) {
    		app_params = getSharedPreferences("APP_PARAM", Context.MODE_PRIVATE);    		
    	}
    	return app_params.getString(name, defValue);
    }
    
    /**
     * 注意获取/设置参数会有性能损失（直接操作磁盘文件），强烈建议不要频繁调用这个接口。
     * 尽量用app_params取
     * @param ctx
     * @param name
     * @param defValue
     * @return
     */
    public static String getSharePrefParamValue(Context ctx, String name, String defValue)
    {
    	SharedPreferences app_params = ctx.getSharedPreferences("APP_PARAM", Context.MODE_PRIVATE);    		
    	return app_params.getString(name, defValue);
    }
    
    public void setSharePrefParamValue(String name, String value)
    {
    	if (app_params == null) {
    		app_params = getSharedPreferences("APP_PARAM", Context.MODE_PRIVATE);    		
    	}
    	// commit blocks until the write reaches disk, which is the cost the static variants warn
    	// about.
    	app_params.edit().putString(name, value).commit();
   }

    public int getSharePrefParamIntValue(String name, int defValue)
    {
    	if (app_params == null) {
    		app_params = getSharedPreferences("APP_PARAM", Context.MODE_PRIVATE);    		
    	}
    	// SharedPreferences keeps types, so a name written as a string through
    	// setSharePrefParamValue makes getInt throw ClassCastException. Int and string parameters
    	// therefore need separate names.
    	return app_params.getInt(name, defValue);
    }

    public void setSharePrefParamIntValue(String name, int value)
    {
    	if (app_params == null) {
    		app_params = getSharedPreferences("APP_PARAM", Context.MODE_PRIVATE);    		
    	}
    	app_params.edit().putInt(name, value).commit();
    }

    /**
     * 注意获取/设置参数会有性能损失（直接操作磁盘文件），强烈建议不要频繁调用这个接口。
     * 尽量用app_params取
     * @param ctx
     * @param name
     * @param value
     */
    public static void setSharePrefParamValue(Context ctx, String name, String value)
    {
    	SharedPreferences app_params = ctx.getSharedPreferences("APP_PARAM", Context.MODE_PRIVATE);    		
    	app_params.edit().putString(name, value).commit();
    }
    
    /**
     * 删除参数会有性能损失（直接操作磁盘文件），强烈建议不要频繁调用这个接口。
     * @param name
     */
    public void removeSharePrefParam(String name)
    {
    	if (app_params == null) {
    		app_params = getSharedPreferences("APP_PARAM", Context.MODE_PRIVATE);    		
    	}
    	app_params.edit().remove(name).commit();
    }

    /**
     * 删除参数会有性能损失（直接操作磁盘文件），强烈建议不要频繁调用这个接口。
     * @param ctx
     * @param name
     */
    public static void removeSharePrefParam(Context ctx, String name)
    {
    	SharedPreferences app_params = ctx.getSharedPreferences("APP_PARAM", Context.MODE_PRIVATE);    		
    	app_params.edit().remove(name).commit();
    }
    
	public static boolean isTaskCancelMessage(Object res) {
		// A null result counts as a cancellation, just like the two exception types.
		return res == null || res instanceof AppRuntimeCancelException || res instanceof InterruptedException;
	}

	/**
	 * Needs an Activity context on the UI thread to show a dialog. The title is left out when it
	 * is null or empty, and the single button only dismisses the dialog.
	 */
	public static void showMessage(Context ctx, String title, String message) {
		Builder builder = new Builder(ctx);
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()  {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();    							
	}
  
    public static void showToast(Context context, String message) {
		showToastEx(context, message, false);
	}
	
	/**
	 * 
	 * @param message
	 * 在没有调用Looper.prepare()的线程中会出现Can't toast on a thread that has not called Looper.prepare();
	 * 此时请使用UserApp.showToastInThread
	 */
	public static void showToast(String message) {
		showToastEx(null, message, false);
	}

	/**
	 * Falls back to the application object when no context is given and quietly shows nothing if
	 * none is available. It must run on a thread that has a Looper.
	 */
	public static void showToastEx(Context context, String message, boolean isLong) {
		if (context == null) {
			context = curApp((Context)null);
		}
		if (context != null) {
			Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
		}
	}
  
	public static void showToastLong(Context context, String message) {
		showToastEx(context,  message, true);
	}
	
	public static void showToastLong(String message) {
		showToastEx(null,  message, true);
	}

	/**
	 * 在新线程中准备Looper后显示Toast，可在任意线程中调用。
	 */
    public static void showToastInThread(final Context context, final String message, final boolean isLong) {
		// The thread prepares a Looper so that Toast can be used from it, and Looper.loop runs
		// that thread's message queue so the toast can be shown.
		new Thread() { 
			public void run() {
				Looper.prepare();
		        showToastEx(context, message, isLong);
				Looper.loop();
			}
		}.start();
    }

    /**
     * @param context
     * 要打开Activity的上下文（当前的Activity）
     * @param nextClass
     * 接下来要打开的Activity
     * @param isFinish
     * 是否关闭上下文的Activity
     * @param bundle
     * 发送到接下来要打开Activity的参数
     */
    public static void startActivity(Context ctx, Class<?> nextClass, boolean isFinish, Bundle bundle) {
        // ctx must be an Activity, because it is cast for finish and for the slide transition. The
        // new activity is started before the current one is finished.
        Intent intent = new Intent(ctx, nextClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ctx.startActivity(intent);
        if (isFinish) {
        	((Activity) ctx).finish(); // 退出当前activity
        }  
        // 切换动画
        ((Activity) ctx).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * @param context
     * 要打开Activity的上下文（当前的Activity）
     * @param nextClass
     * 接下来要打开的Activity
     * @param isFinish
     * 是否关闭上下文的Activity
     * @param bundle
     * 发送到接下来要打开Activity的参数
     */
    public static void startActivityForResult(Context ctx, Class<?> nextClass, boolean isFinish, Bundle bundle) {
        // Always uses request code 0, so the caller's onActivityResult cannot tell these launches
        // apart by code. No transition is applied.
        Intent intent = new Intent(ctx, nextClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ((Activity) ctx).startActivityForResult(intent, 0);
        if (isFinish) {
        	((Activity) ctx).finish(); // 退出当前activity
        }        
    }
    /**
     * While this stays true, isDebugVersion returns false, so LogD and LogE print nothing and
     * getDeviceId prints no stack traces.
     */
    protected static boolean IS_PRO_MODE = true;
    public static boolean isDebugVersion() {
    	return !IS_PRO_MODE;
    }
    
    public static boolean isDevVersion() {
    	return true;
    }
    
    public static void LogE(String msg) {
    	if (isDebugVersion()) {
    		Log.e(TAG, msg);
    	}
    }
    
    public static void LogE(String tag, String msg) {
    	if (isDebugVersion()) {
    		Log.e(tag, msg);
    	}
    }
    
    public static boolean isShowLog() {
    	return false;
    }
    
    public static void LogD(String msg) {
    	if (isDebugVersion()) {
    		Log.d(TAG, msg);
    	}
    }
    
    public static void LogD(String tag, String msg) {
    	if (isDebugVersion()) {
    		Log.d(tag, msg);
    	}
    }
    
	/**
	 * The value cached under "DBT_DEVICEID" is returned as is. On a first call, an empty
	 * ANDROID_ID throws into the catch block, and one specific fixed ANDROID_ID is replaced by the
	 * IMEI, or by null when there is none. A non-empty id becomes a name-based UUID of its UTF-8
	 * bytes, so the same id always gives the same UUID. In the catch block, checkDev kills the
	 * process and otherwise a random UUID is used. When the result is still "", "" is stored and
	 * the next call computes it again.
	 */
	public static String getDeviceId(boolean checkDev) {
		String devid = curApp().getSharePrefParamValue("DBT_DEVICEID", "");
		if (devid == null || devid.length() <= 0) {
			String androidId = Secure.getString(curApp().getContentResolver(), Secure.ANDROID_ID);
			try {
				if (androidId == null || androidId.length() == 0) {
				    throw new AppRuntimeException("错误：不支持的设备");
				} else if ( "9774d56d682e549c".equals( androidId ) ) {
					TelephonyManager tm = (TelephonyManager) curApp().getSystemService(Context.TELEPHONY_SERVICE);					
					String dev_imei = tm.getDeviceId();  
					if (dev_imei != null && dev_imei.length() > 0)
						androidId = dev_imei;
					else
						androidId = null;
				}
				if (androidId != null && androidId.length() > 0)
					devid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8")).toString();
			} catch (Exception e) {
				if (isDebugVersion()) {
					e.printStackTrace();
				}
				if (checkDev) {
					showToast("错误：不支持的设备");
					killProcess();
				} else {
					devid = UUID.randomUUID().toString();
				}
			}
			if (checkDev) {
				if (devid == null || devid.length() == 0) {
					showToast("错误：不支持的设备");
					killProcess();
				}
			}
			curApp().setSharePrefParamValue("DBT_DEVICEID", devid);
		}
		return devid;
	} 
	
	/**
	 * Builds one comma-separated KEY:value string from ANDROID_ID, Build fields, the phone number,
	 * the IMSI and an operator label taken from fixed IMSI prefixes. A null IMSI is formatted as
	 * the text "null", and SDK uses the string field.
	 */
	public static String getPhoneInfo(){
		TelephonyManager telephonyManager= (TelephonyManager)curApp().getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = "";
		if(telephonyManager.getLine1Number() != null){
			phoneNumber = telephonyManager.getLine1Number();
		}
		//获取SIM卡的IMSI码，根据其中的MCC(460)和MNC判断运营商
		String spName = "";
		String IMSI = telephonyManager.getSubscriberId();
		if(!TextUtils.isEmpty(IMSI)){
			if(IMSI.startsWith("46000") || IMSI.startsWith("46002")){
                //中国移动
				spName = "China Mobile";
			}else if(IMSI.startsWith("46001")){
				spName = "China Unicom";
			}else if(IMSI.startsWith("46003")){
				spName = "China Telecom";
			}
		}

		String androidId = Secure.getString(curApp().getContentResolver(), Secure.ANDROID_ID);

		return String.format(
						"ANDROID:%s,MANUFACTURER:%s,BRAND:%s,BOARD:%s,MODEL:%s,PRODUCT:%s,DISPLAY:%s,HARDWARE:%s,CPU_ABI:%s,CPU_ABI2:%s,DEVICE:%s," +
						"FINGERPRINT:%s,BOOTLOADER:%s,HOST:%s,RADIO:%s,TAGS:%s,TIME:%s,TYPE:%s,USER:%s,SDK:%s,RELEASE:%s,INCREMENTAL:%s,PhoneNo:%s,IMSI:%s,SP:%s", 
						androidId,Build.MANUFACTURER, Build.BRAND, Build.BOARD, Build.MODEL, Build.PRODUCT, Build.DISPLAY, Build.HARDWARE, Build.CPU_ABI, Build.CPU_ABI2, Build.DEVICE, 
						Build.FINGERPRINT, Build.BOOTLOADER, Build.HOST, Build.RADIO, Build.TAGS, Build.TIME, Build.TYPE, Build.USER, Build.VERSION.SDK, Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL,
						phoneNumber, IMSI, spName
		);
	}

	/**
	 * Differs from getPhoneInfo: it leaves out ANDROID_ID, the phone number and the IMSI, formats
	 * SDK from the integer SDK_INT, and appends the default locale as LANG.
	 */
	public static String getPhoneInfo2(){
		TelephonyManager telephonyManager= (TelephonyManager)curApp().getSystemService(Context.TELEPHONY_SERVICE);
		String spName = "";
		String IMSI = telephonyManager.getSubscriberId();
		if(!TextUtils.isEmpty(IMSI)){
			if(IMSI.startsWith("46000") || IMSI.startsWith("46002")){
				//中国移动
				spName = "China Mobile";
			}else if(IMSI.startsWith("46001")){
				spName = "China Unicom";
			}else if(IMSI.startsWith("46003")){
				spName = "China Telecom";
			}
		}

		return String.format(
				"MANUFACTURER:%s,BRAND:%s,BOARD:%s,MODEL:%s,PRODUCT:%s,DISPLAY:%s,HARDWARE:%s,CPU_ABI:%s,CPU_ABI2:%s,DEVICE:%s," +
						"FINGERPRINT:%s,BOOTLOADER:%s,HOST:%s,RADIO:%s,TAGS:%s,TIME:%s,TYPE:%s,USER:%s,SDK:%d,RELEASE:%s,INCREMENTAL:%s,SP:%s,LANG:%s",
				Build.MANUFACTURER, Build.BRAND, Build.BOARD, Build.MODEL, Build.PRODUCT, Build.DISPLAY, Build.HARDWARE, Build.CPU_ABI, Build.CPU_ABI2, Build.DEVICE,
				Build.FINGERPRINT, Build.BOOTLOADER, Build.HOST, Build.RADIO, Build.TAGS, Build.TIME, Build.TYPE, Build.USER, Build.VERSION.SDK_INT, Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL,
				spName, getOsLanguage(null)
		);
	}

	public static String getPhoneNo() {
		TelephonyManager telephonyManager= (TelephonyManager)curApp().getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = "";
		if(telephonyManager.getLine1Number() != null){
			phoneNumber = telephonyManager.getLine1Number();
		}
		return phoneNumber;
	}
	
	/**
	 * The context is ignored, and the result comes from the sysfs-based lookup.
	 */
	public static String getLocalMacAddress(Context ctx) {
		return getLocalMacAddress();
	}

	public static String getMode() {
		return Build.MODEL;
	}

	public static String getCpuAbi() {
		// Prefers the first entry of SUPPORTED_ABIS and falls back to CPU_ABI only when that array
		// is empty.
		return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
	}

	public static String getDeviceId_2() {
		return getDeviceId(false);
	}

	// 本应用没有 AppsFlyer 归因
	public static String getAppsflyerId() {
		// These attribution getters and getDesignMode below return fixed values: empty strings and
		// 0.
		return "";
	}

	public static String getAppsflyerMedia() {
		return "";
	}

	public static String getAppsflyerCamp() {
		return "";
	}

	public static String getAppsflyerSetid() {
		return "";
	}

	/**
	 * 审核模式（1时不出API广告）：本应用没有审核模式
	 */
	public static int getDesignMode(Context ctx) {
		return 0;
	}

	/**
	 * Reads the first line of the wlan0 address through a shell cat and trims it. If that is
	 * empty, it reads the eth0 address file, upper-cases it and keeps the first 17 characters,
	 * which is six two-digit hex pairs plus five colons. Only the eth0 path upper-cases, so the
	 * two sources can differ in letter case. All failures leave "".
	 */
	public static String getLocalMacAddress() {
		String str = "";
		String macSerial = "";
		try {
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			// Ends at the first non-null line or at end of stream, so at most one line is used.
			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if(macSerial == null || "".equals(macSerial) ) {
			try {
				return loadFileAsString("/sys/class/net/eth0/address")
				.toUpperCase().substring(0, 17);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return macSerial;
	}
	
	/**
	 * 读取文件
	 */
	private static String loadFileAsString(String fileName) throws Exception {
		FileReader reader = new FileReader(fileName);
		String text = loadReaderAsString(reader);
		reader.close();
		return text;
	}
	/**
	 * 读取Reader的全部内容
	 */
	private static String loadReaderAsString(Reader reader) throws Exception {
		StringBuilder builder = new StringBuilder();
		char[] buffer = new char[4096];
		int readLength = reader.read(buffer);
		while (readLength >= 0) {
			builder.append(buffer, 0, readLength);
			readLength = reader.read(buffer);
		}
		return builder.toString();
	}
	
	/**
	 * These id getters replace null with "", so callers never receive null from them.
	 */
	public static String getAndroidId() {
		String id = Secure.getString(curApp().getContentResolver(), Secure.ANDROID_ID);
		if (id == null) {
			id = "";
		}
		return id;
	} 
	
	public static String getCpuId() {
		String id = Build.SERIAL;
		if (id == null) {
			id = "";
		}
		return id;
	}
	
	public static String getIMEI() {
		TelephonyManager tm = (TelephonyManager) curApp().getSystemService(Context.TELEPHONY_SERVICE);					
		String id = tm.getDeviceId();  
		if (id == null) {
			id = "";
		}
		return id;
	} 

	public static String getIMSI() {
		TelephonyManager tm = (TelephonyManager) curApp().getSystemService(Context.TELEPHONY_SERVICE);					
		String id = tm.getSubscriberId();  
		if (id == null) {
			id = "";
		}
		return id;
	}


	/**
	 * 获取已安装的非系统应用包名
	 * @return 以逗号分隔的包名列表
	 */
	public static String getInstallInfo() {
		String installs = "";
		try {
			List<PackageInfo> packageInfos = curApp().getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < packageInfos.size(); i++) {
				PackageInfo packageInfo = packageInfos.get(i);
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					if (installs.isEmpty()) {
						installs = packageInfo.packageName;
					} else {
						installs += "," + packageInfo.packageName;
					}
				}
			}
		} catch (Exception e) {
			LogD("===============获取应用包信息失败");
		}
		return installs;
	}
	/**
	 * 检测手机是否被root过
	 * @return true:被root过 false:无root
	 */
	public static boolean isRootSystem() {
	
		String[] kSuSearchPaths = { "/system/bin/", "/system/xbin/",
				"/system/sbin/", "/sbin/", "/vendor/bin/" };
		try {
			for (int i = 0; i < kSuSearchPaths.length; i++) {
				File file = new File(kSuSearchPaths[i] + "su");
				if ((file != null) && file.exists()) {
					return true;
				}
				
			}
		} 
		catch (Exception e) {
			return false;
		}
		
		return false;
	}	
	
	public static String getOsVersion(Context ctx) {
	    return android.os.Build.VERSION.RELEASE;  
	}

	/**
	 * Uses Locale.toString, which gives values such as "zh_CN" or "en_US".
	 */
	public static String getOsLanguage(Context ctx) {
		Locale locale = Locale.getDefault();
		return locale.toString();
	}

	/**
	 * Maps "zh" and "zh_CN" to "zh_CN", and "zh_TW" and "zh_HK" to "zh_TW". Anything else gives
	 * "", including "en_US" and script-tagged forms such as "zh_CN_#Hans".
	 */
	public static String getAppLanguage(Context ctx) {
		String locale = getOsLanguage(ctx);
		if ("zh".equals(locale) || "zh_CN".equals(locale)) {
			locale = "zh_CN";
		} else if ("zh_TW".equals(locale) || "zh_HK".equals(locale)) {
			locale = "zh_TW";
		} else {
			locale = "";
		} 
		return locale;
	}
	
	public static Boolean canReceiverBootStart(Context ctx, String receiverName) {
		return isReceiverEnable(ctx, receiverName, Intent.ACTION_BOOT_COMPLETED);
	}
	
	/**
	 * Asks the package manager for every receiver of the action across all packages and matches
	 * the receiver class name exactly.
	 */
	public static Boolean isReceiverEnable(Context ctx, String receiverName, String action) {
		if (ctx == null) ctx = curApp();
		PackageManager pkgManager = ctx.getPackageManager();
		
		Intent mainIntent = null;
		Boolean find_act = Boolean.FALSE;
		//查询可接收指定广播的receiver
		mainIntent = new Intent(action, null);
		List<ResolveInfo> appsList = pkgManager.queryBroadcastReceivers(mainIntent, 0);
		for (ResolveInfo resolveinfo : appsList) {
			if ((resolveinfo.activityInfo != null) && (resolveinfo.activityInfo.name.equals(receiverName))) {
				find_act = Boolean.TRUE;
				break;
			}
		}
		return find_act;
	}

	/**
	 * 获取应用程序版本名称信息
	 * @param ctx 上下文，为null时使用当前应用
	 * @return 版本名称
	 */
	public static String getVersionName(Context ctx) {
		// Stays "" when the package lookup fails. versionName itself can be null.
		String version = "";
		if (ctx == null) ctx = curApp();
		PackageManager packageManager = ctx.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(),0);
			version = packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * 获取应用程序包名
	 * @param ctx 上下文，为null时使用当前应用
	 * @return 包名
	 */
	public static String getAppPkgName(Context ctx) {
		if (ctx == null) ctx = curApp();
		return ctx.getApplicationInfo().packageName;
	}
	
	/**
	 * 获取应用程序版本号码信息
	 * @param ctx 上下文，为null时使用当前应用
	 * @return 版本号码
	 */
	public static int getVersionCode(Context ctx) {
		// Returns -1 when the package lookup fails.
		int version = -1;
		if (ctx == null) ctx = curApp();
		PackageManager packageManager = ctx.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(),0);
			version = packInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

    public static String getDataVersion()
    {
        return curApp().getString(R.string.data_ver);
    }

	public static String getAppType()
	{
		return curApp().getString(R.string.app_type);
	}

	/**
	 * The meta-data value is tried as a String first, then as an int above 0, then as a long above
	 * 0. Bundle.getString gives null for non-string values, and getInt and getLong give 0 on a
	 * missing or mismatched entry. For example, a meta-data value of 3 yields "3". An app without
	 * meta-data throws inside the try block and gets "".
	 */
	public static String getAppVerType() {
		Context ctx = curApp();
		String s = "";
        try {
        	ApplicationInfo appInfo = ctx.getPackageManager()
            .getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
        	
        	if ( appInfo.metaData.getString(VERTYPE_KEY) != null ) {
        		s = appInfo.metaData.getString(VERTYPE_KEY);
        	} else if ((appInfo.metaData.getInt(VERTYPE_KEY) > 0)) {
        		s = String.format("%d", appInfo.metaData.getInt(VERTYPE_KEY));
        	} else if ((appInfo.metaData.getLong(VERTYPE_KEY) > 0)) {
        		s = TypeUtil.ObjectToString(appInfo.metaData.getLong(VERTYPE_KEY));
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
	}
	
	/**
	 * Stays true until setLastVer stores the current version name under "LAST_USE_VERSION".
	 */
	public static boolean isFirstStartVer(Context ctx) {
		String curVersion = getVersionName(ctx == null ? curApp() : ctx);
		String lastVersion = curApp().getSharePrefParamValue("LAST_USE_VERSION", "");
		return !curVersion.equals(lastVersion);
	}
	
	public static void setLastVer(Context ctx) {
		String curVersion = getVersionName(ctx == null ? curApp() : ctx);
		curApp().setSharePrefParamValue("LAST_USE_VERSION", curVersion);
	}
	/**
	 * The checks run in order, and the first hit reports its reason code through ctx and returns
	 * true. The checks are an empty ANDROID_ID, emulator-like Build fields, an attached debugger
	 * outside debug mode, and a network operator named "Android". Any exception also yields true.
	 */
	public boolean isEmulator(Context ctx) {
		try {
			String android_id = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
			TelephonyManager  tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			String networkOperator = tm.getNetworkOperatorName();
			boolean inEmulator = TextUtils.isEmpty( android_id );
			if (inEmulator) {
				BaseActivityHelper.reportError(ctx, "测试到模拟器了,原因:1");
			} else if ("google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT)
				|| "generic".equals(Build.BOARD)
				|| "goldfish".equals(Build.HARDWARE)
				|| "generic".equals(Build.VERSION.CODENAME) 
				|| "sdk".equals(Build.MODEL) 
				|| Build.MODEL.contains("Android SDK built for x86") ) {
				inEmulator = true;
				BaseActivityHelper.reportError(ctx, String.format("测试到模拟器了,原因:2 %s,%s,%s,%s,%s,%s,%s", Build.PRODUCT, Build.BOARD,
						Build.BRAND, Build.DEVICE, Build.MODEL, Build.HARDWARE, Build.VERSION.CODENAME
						));
			} else if (Debug.isDebuggerConnected() && !isDebugVersion() ) {
				inEmulator = true;
				BaseActivityHelper.reportError(ctx, "测试到模拟器了,原因:3");
			} else if ("Android".equalsIgnoreCase(networkOperator)) {
				inEmulator = true;
				BaseActivityHelper.reportError(ctx, "测试到模拟器了,原因:5");
			}
			return inEmulator; 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Runs "getprop ro.kernel.qemu" and parses the first output line as an int, returning true
	 * only for 1. Empty or non-numeric output throws during parsing and gives false.
	 */
	boolean isRunningInEmualtor() {
	    DataOutputStream os = null;
	    Process process = null;
	    try {
	        // 获得qemu参数的方法
	        process = Runtime.getRuntime().exec("getprop ro.kernel.qemu");
	        os = new DataOutputStream(process.getOutputStream());
	        BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), "GBK"));
	        os.writeBytes("exit\n");
	        os.flush();
	        process.waitFor();
	        int ret = Integer.valueOf(in.readLine()).intValue();
	        return (ret == 1);
	    } catch (Exception e) {
	        return false;
	    } finally {
	        try {
	            if (os != null) {
	                os.close();
	            }
	            process.destroy();
	        } catch (Exception e) { }
	        LogD("com.droider.checkqemu", "run finally");
	    }
	}

	public static boolean checkInstallPkg(Context ctx, String pkgname) {
		boolean ok = false;
		// A null context falls back to the application object. Only NameNotFoundException yields
		// false.
		PackageManager pm = (ctx == null ? curApp() : ctx).getPackageManager(); 
        try {
        	pm.getPackageInfo( pkgname, 0);
        	ok = true;
        } catch (NameNotFoundException e) {
        	e.printStackTrace();
        }
		return ok;
	}
	
	/**
	 * A missing package shows a toast and returns false. Otherwise the first launcher activity of
	 * that package is started. With no launcher activity, next() throws NoSuchElementException,
	 * and the catch block reports the error through showToastInThread. FLAG_ACTIVITY_NEW_TASK is
	 * needed because the launch comes from the application context, not from an activity.
	 */
	public boolean doOpenApp(String pkgName) {
		PackageManager pm = getPackageManager(); 
		PackageInfo pi =null;
		boolean ok = false;
        try {
		 pi = pm.getPackageInfo(pkgName, 0);
		} catch (NameNotFoundException e) {
			showToast( getString(R.string.no_app) );
			e.printStackTrace();
			return ok;
		}
        try {
		        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
		        resolveIntent.setPackage(pi.packageName);
		        
		        List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
		
		        ResolveInfo ri = apps.iterator().next();
		        if (ri != null ) {
		                String packageName = ri.activityInfo.packageName;
		                String className = ri.activityInfo.name;
		                Intent intent = new Intent(Intent.ACTION_MAIN);
		                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                intent.addCategory(Intent.CATEGORY_LAUNCHER);
		                ComponentName cn = new ComponentName(packageName, className);
		                intent.setComponent(cn);
		                startActivity(intent);
		                ok = true;
		        }
		} catch (Exception e) {
			showToastInThread(this, "启动程序出现错误", false);
			e.printStackTrace();
		}

		return ok;
	}

	public void openApp(String pkgName) {
		doOpenApp(pkgName);
	}
	
	/**
	 * 检测指定包名的应用是否位于foreground
	 */
	public boolean isAppOnForeground(String pkgName) {
		boolean result = false;
		try {
		    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		    List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
		    if (tasksInfo.size() > 0) {
		        // 判断栈顶Activity的包名
		        if (pkgName.equals(tasksInfo.get(0).topActivity.getPackageName())){
		        	result = true;
		        }
		    }
		}catch (Exception e) {
			e.printStackTrace();
			LogD("检查程序运行情况失败");
		}
	    return result;
	}
	
	public List<CtUrlParser> getUrlParsers() {
		return urlParsers;
	}
	
	public Map<String, String> getActParsers() {
		return actParsers;
	}

  	/**
  	 * Finishes the main context through the finishAct of its type, or through plain finish. The
  	 * process is ended here only when no main context was set.
  	 */
  	public void exitApp() {
		if (mainActivity != null) {
			if (mainActivity instanceof MainAct) {
		  		((MainAct)mainActivity).finishAct();
			} else if (mainActivity instanceof MainActGroup) {
		  		((MainActGroup)mainActivity).finishAct();
		  	} else {		
		  		((Activity)mainActivity).finish();
			}
		} else {
	  		curApp().doAppExit();
		}
  	}
  	
  	public void finishApp() {
		curApp().doAppExit();
		System.exit(0);
  	}
  	
  	/**
  	 * System.exit does not return normally, so the killProcess call after it is reached only if
  	 * exit fails.
  	 */
  	public static void killProcess() {
  		System.exit(0);
  		android.os.Process.killProcess(android.os.Process.myPid());
  	}
  	
  	/**
  	 * Same lookup order as getAppVerType, except that an int value is zero-padded to four digits,
  	 * for example 42 becomes "0042".
  	 */
  	public String getAppKey() {
		String appkey = "";
		try {
        	ApplicationInfo appInfo = getPackageManager()
            .getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
        	
        	if ( appInfo.metaData.getString(WELTARIA_KEY) != null ) {
        		appkey = appInfo.metaData.getString(WELTARIA_KEY);
        	} else if ((appInfo.metaData.getInt(WELTARIA_KEY) > 0)) {
        		appkey = String.format("%04d", appInfo.metaData.getInt(WELTARIA_KEY));
        	} else if ((appInfo.metaData.getLong(WELTARIA_KEY) > 0)) {
        		appkey = TypeUtil.ObjectToString(appInfo.metaData.getLong(WELTARIA_KEY));
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }  
	  	return appkey;
  	}
  	
  	public String getAppChannel() {
		String s = "";
		try {
        	ApplicationInfo appInfo = getPackageManager()
            .getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
        	
        	if ( appInfo.metaData.getString(CHANNEL_KEY) != null ) {
        		s = appInfo.metaData.getString(CHANNEL_KEY);
        	} else if ((appInfo.metaData.getInt(CHANNEL_KEY) > 0)) {
        		s = String.format("%d", appInfo.metaData.getInt(CHANNEL_KEY));
        	} else if ((appInfo.metaData.getLong(CHANNEL_KEY) > 0)) {
        		s = TypeUtil.ObjectToString(appInfo.metaData.getLong(CHANNEL_KEY));
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }  
	  	return s;
  	}

	/**
	 * 统计用渠道（A/B测试与随机渠道处理后的渠道）
	 */
	public String getUmengChannel() {
		return ChannelUtil.instance().getAppChannel();
	}

	public int getAdChannelId() {
		return ChannelUtil.instance().getAdChannelId();
	}

	/**
	 * 渠道所在地区，小写国家码（中国为"cn"）
	 */
	public String getChannelLocal() {
		// Lower-cases with Locale.US so the result does not depend on the device language's case
		// rules. A locale without a country gives "".
		return Locale.getDefault().getCountry().toLowerCase(Locale.US);
	}

	public static String getAppChannelStatic() {
		return curApp().getAppChannel();
	}
 
  	/**
  	 * Generic form of the meta-data lookup: String first, then int above 0, then long above 0,
  	 * with "" when nothing matches or the lookup throws.
  	 */
  	public String getAndroidValue(String name) {
		String s = "";
		try {
        	ApplicationInfo appInfo = getPackageManager()
            .getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
        	
        	if ( appInfo.metaData.getString(name) != null ) {
        		s = appInfo.metaData.getString(name);
        	} else if ((appInfo.metaData.getInt(name) > 0)) {
        		s = String.format("%d", appInfo.metaData.getInt(name));
        	} else if ((appInfo.metaData.getLong(name) > 0)) {
        		s = TypeUtil.ObjectToString(appInfo.metaData.getLong(name));
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }  
	  	return s;
  	}

	public static String getAndroidValueStatic(String name) {
		return curApp().getAndroidValue(name);
	}
		
  	/**
  	 * Every entry is read back as a string, which matches saveUserInfo writing only strings.
  	 * putAll keeps in-memory keys that are absent from the file.
  	 */
  	public void restoreUserInfo() {
		//读取SharedPreferences里面的数据 
		SharedPreferences user_sp= getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
   		Map<String, Object> tmp = new HashMap<String, Object>();
		Map<String, ?> m =  user_sp.getAll();
		for ( String k : m.keySet() ) {
			String v = user_sp.getString(k, ""); 
			tmp.put(k, v);
		}
  		userProps.putAll(tmp);
  	}
  	
  	/**
  	 * Values come back as strings even when they were saved from numbers. For example, a saved 5
  	 * returns as "5".
  	 */
  	public void restoreGParamMap() {
		//读取SharedPreferences里面的数据 
		SharedPreferences gparam_sp= getSharedPreferences("GPARAM_DATA", Context.MODE_PRIVATE);
   		Map<String, Object> tmp = new HashMap<String, Object>();
		Map<String, ?> m =  gparam_sp.getAll();
		for ( String k : m.keySet() ) {
			String v = gparam_sp.getString(k, null); 
			tmp.put(k, v);
		}
		globalParams.putAll(tmp);
  	}
  	
  	public void clearSaveGParamMap() {
		//清空SharedPreferences里面保存的数据 
		SharedPreferences gparam_sp= getSharedPreferences("GPARAM_DATA", Context.MODE_PRIVATE);
		gparam_sp.edit().clear().commit();
  	}

  	public void saveAppInfo() {
  		if ( !isAppExited() ) {
	  		saveUserInfo();
	  		saveGParamMap();
  			LogD("保存应用信息了");
  		}
  	}
  	
  	
  	public void restoreAppInfo() {
  		if (!isRestored) {
  	  		restoreUserInfo();
  	  		restoreGParamMap();
  	  		isRestored = true;
  	  		LogD("还原应用信息了");
  		}
  	}
  	
  	/**
  	 * Clears only the global parameter file, so saved user info survives doAppExit.
  	 */
  	public void clearSaveAppInfo() {
  		clearSaveGParamMap();
  	}
 
    /**
     * An empty or missing online hint falls back to the bundled string resource before the dialog
     * is shown.
     */
    public void findPassword(Context ctx) {
    	String findpwd_hint = BaseActivityHelper.getOnlineConfigParams(ctx, FINDPWD_HINT_PARAM);
    	if (findpwd_hint == null || findpwd_hint.length() == 0) {
    		findpwd_hint = ctx.getString(R.string.findpwd_hint);
    	}

		UserApp.showMessage(ctx, "提示", findpwd_hint );
	}
    
    public boolean isRestored() {
    	return isRestored;
    }
}
