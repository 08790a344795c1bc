/*
 * Collects counted and timed app events in an in-memory map that merges repeats of the same event,
 * label and GMT+8 day, then stores them in a local SQLite store and uploads them in batches over
 * HTTP. init must run before anything else: it supplies the context, the Volley queue and the
 * thread pool, and it opens the store. startRun then starts a single-thread scheduler whose
 * SyncTask calls doJob every two seconds until one upload succeeds or fifteen attempts fail; after
 * either outcome a new scheduler is started after a delay. doJob writes the cache to the DB, picks
 * one batch, stamps it with a shared upload id, and posts it encrypted and signed. The rows are
 * deleted only when the reply is "0".
 */
package com.weltaria.common.statistic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ContantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FirePerformanceManager;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.utils.EncryptUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A lazily created singleton; all static onEvent entry points go through instance(), so init has
 * to be given its context, queue and pool first.
 */
public class DBTStatisticsAgent {

    public final static String TAG = "DBT-StatisticsAgent";

    public static final boolean IS_CLOSE = false; // 是否关闭
    public static final String webUrlBase_bebug = "http://192.168.10.9:8080";
    public static final String webUrlBase_foreign = "http://event-stat.example";
    public static final String webUrlBase = "http://event-stat.example";
    public static final String actionUrl = "/EventStatServ/report.do";
    public static final int FIRST_DELAY = 10 * 1000;

    /**
     * Used as the fixed delay of scheduleWithFixedDelay, so the two seconds count from the end of
     * one attempt, including its network wait, to the start of the next.
     */
    public static final long TRY_PERIOD = 1000 * 2;//2秒
    /**
     * With the two-second delay, a run of fifteen failed doJob results takes at least about thirty
     * seconds plus request time before SyncTask gives up and restarts later.
     */
    public static final long TRY_FAIL_MAX_COUNT = 15;
    public static final long TRY_DELAY_FAIL = 1000 * 60 * 1;//失败后等1分钟再执行
    public static final long TRY_DELAY_SUCCESS = 1000 * 60 * 1;//成功后等1分钟再执行

    /**
     * Serves both as the Volley socket timeout and as the wait in future.get, so an upload attempt
     * blocks its scheduler thread for up to ten seconds.
     */
    public static final int TIME_OUT = 10 * 1000;//10秒，请求超时时间

    /**
     * eventNum must exceed this value, so the eleventh onEvent call since the last reset triggers
     * a flush to the DB.
     */
    public static final int MAX_CACHE_SIZE = 10;//最多10条缓存
    /**
     * Caps a normal or previous-version batch read from the DB.
     */
    public static final int MAX_QUERY_DB_SIZE = 100;//最多查多少条数据库数据

    /**
     * Stays false until the first SyncTask run; until then onEvent only caches and never triggers
     * DB writes. checkInited sets it back to false whenever dao is null.
     */
    private boolean threadRotated = false;

    private Gson gson;
    private StatisticSQLiteHelper dao;
    private static DBTStatisticsAgent instance;
    private static final Object lock = new Object();
    private ExecutorService cachedThreadPool;
    private Context context;
    private RequestQueue queue;

    /**
     * Counts onEvent calls, not distinct cache entries. It is reset by checkInsertToDB after a
     * flush is submitted and by syncDataToDB.
     */
    private int eventNum;

    /**
     * One Runnable instance, created on first need and submitted again for every later flush.
     */
    private InsertToDBTask insertToDBTask;

    public static final int STATUS_NEW = 1;
    public static final int STATUS_OLD = 2;
    /**
     * Keyed by event_id + label + date as plain string concatenation, so a null label becomes the
     * text "null". Event "a" with no label on one day is stored under "anull" followed by the
     * eight day digits.
     */
    private ConcurrentHashMap<String, StatisticsBean> caheMap;

    /**
     * Holds batches read back from the DB, grouped by their upload id (upid). Each call to
     * getNeedSyncDataByDB removes and returns one group.
     */
    private HashMap<String, ArrayList<StatisticsBean>> failUpCach;

    /**
     * Shared by SyncTask and SyncTaskNow. A run that finds it set skips its attempt instead of
     * overlapping another doJob.
     */
    private boolean isRunningUpdate = false;

    /**
     * When set through setDebug, getFullUrl uses the debug host even in a release build.
     */
    private static boolean isDebug = false;

    private DBTStatisticsAgent() {

    }

    /**
     * Double-checked creation under lock, so concurrent first callers end up with one object.
     */
    public static DBTStatisticsAgent instance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DBTStatisticsAgent();
                }
            }
        }
        return instance;
    }

    /**
     * Fills the singleton's dependencies and opens the store. startRun and exeTaskNow rely on
     * context and cachedThreadPool being set here.
     */
    public static DBTStatisticsAgent init(Context context, RequestQueue queue, ExecutorService cachedThreadPool) {

        instance = instance();
        instance.context = context;
        instance.queue = queue;
        instance.cachedThreadPool = cachedThreadPool;
        instance.initDao(context);
        instance.log("初始化完成");

        return instance;
    }

    /**
     * Counts one occurrence with a null label, which becomes part of the cache key text.
     */
    public static void onEvent(String event_id) {
        onEvent(event_id, null);
    }

    public static void onEvent(String event_id, String label) {
        onEvent(event_id, label, 1);
    }

    /**
     * Adds n occurrences in one call; negative or zero n is added as is.
     */
    public static void onEvent(String event_id, int n) {
        onEvent(event_id, null, n);
    }

    public static void onEvent(String event_id, String label, int n) {
        instance().log("触发事件统计onEvent  event_id(事件ID)/label(事件名称)/n(事件次数)：" + event_id + "/" + label + "/" + n);
        onEvent(event_id, label, n, 0L);
    }

    /**
     * Records one occurrence and adds du milliseconds to the entry's total duration.
     */
    public static void onEventDuration(String event_id, long du) {
        onEventDuration(event_id, null, du);
    }

    public static void onEventDuration(String event_id, String label, long du) {
        instance().log("触发时长统计onEventDuration  event_id(事件ID)/label(事件名称)/ms(时长)：" + event_id + "/" + label + "/" + du);
        onEvent(event_id, label, 1, du);
    }

    /**
     * Merges into the day's existing entry when there is one. For example, ("a","b",2) followed by
     * ("a","b",3) on the same GMT+8 day leaves times 5 and du 0. The first occurrence of a key
     * creates a new bean instead.
     */
    private static void onEvent(String event_id, String label, int n, long du) {
        String date = instance().getNowYYYYMMDD();
        String key = event_id + label + date;
        StatisticsBean bean = instance().getCache(key);
        if (bean != null) {
            // Null totals, which can occur on beans built elsewhere, are treated as zero.
            bean.setTimes(bean.getTimes() != null ? n + bean.getTimes() : n);
            bean.setDu(bean.getDu() != null ? du + bean.getDu() : du);
        } else {
            bean = instance().createBaseBean(event_id, label, date);
            bean.setTimes(n);
            bean.setDu(du);
            instance().putCache(key, bean);
        }

        // DB flushing starts only after the scheduler has run once. Before that, events pile up in
        // the cache until doJob writes them out.
        if(instance().threadRotated) {
            instance().checkAndInit(UserApp.curApp());
            instance().checkInsertToDB();
        }
    }

    private void log(String log) {
        UserApp.LogD(TAG, log);
    }

    /**
     * Any failure while opening or initialising the database is ignored. dao stays assigned, so
     * checkInited still returns true afterwards.
     */
    private void initDao(Context context) {

        dao = new StatisticSQLiteHelper(context, null);
        try {
            SQLiteDatabase database = dao.getWritableDatabase();
            dao.init(database, new StatisticsDao());
        } catch (Exception e) {
        }
    }

    /**
     * Only checks that dao exists, not that its database opened.
     */
    private boolean checkInited() {
        if (dao == null) {
            threadRotated = false;
            return false;
        }
        return true;
    }

    /**
     * The counter runs from 1 to 11; at 11 it is over the threshold, the insert task is queued on
     * the shared pool and the counter returns to 0. The cache itself is not cleared here.
     */
    private void checkInsertToDB() {
        eventNum += 1;
        if (eventNum > MAX_CACHE_SIZE) {
            log("点击次数超过阈值" + MAX_CACHE_SIZE);
            if (insertToDBTask == null) {
                insertToDBTask = new InsertToDBTask();
            }
            cachedThreadPool.execute(insertToDBTask);
            eventNum = 0;
        }
    }

    private void checkAndInit(Context context) {
        if (!checkInited()) {
            initDao(context);
        }
    }

    /**
     * Each new cache entry gets a fresh id, the timestamp of its first occurrence, STATUS_NEW and
     * the current app version name, which doJob later reads from the first bean of a batch.
     */
    private StatisticsBean createBaseBean(String event_id, String label, String date) {
        StatisticsBean bean = new StatisticsBean();

        bean.setUuid(createUUID());
        bean.setEvent(event_id);
        bean.setLabel(label);
        bean.setTstamp(System.currentTimeMillis());
        bean.setDate(date);
        bean.setStatus(STATUS_NEW);
        bean.setVer(getVerName(UserApp.curApp()));

        return bean;
    }

    /**
     * Falls back to an empty name on any lookup failure. doJob then treats the stored version as
     * missing and asks again at upload time.
     */
    public String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            log("获取版本号versionName异常");
        }
        return verName;
    }

    /**
     * A random UUID with its dashes removed, giving 32 hex characters; the same helper makes the
     * per-batch upload id.
     */
    private String createUUID() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Builds the day number arithmetically: month 3 and day 7 add 300 + 7 = 307 to year × 10000,
     * so any four-digit year yields eight digits with the zero padding built in.
     */
    private String getNowYYYYMMDD() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        int date_profix = year * 10000 + month * 100 + day;

        String str = date_profix + "";
        str = new StringBuilder().append(date_profix).toString();
        // Only a year outside four digits fails this check. That case is reported to the crash
        // service and then formatted again below.
        if (str.length() == 8) {
            return str;
        }
        String message = "事件统计的日期格式转换有误超过了8位：" + str;
        try {
            CrashReport.postCatchedException(new Throwable(message));
            log("上报日期格式异常给BUGLY");
        } catch (Exception e) {
        }

        return String.format(Locale.CHINA, "%d%02d%02d", year, month, day);
    }

    private void putCache(String key, StatisticsBean bean) {
        if (caheMap == null) {
            caheMap = new ConcurrentHashMap<>();
        }
        caheMap.put(key, bean);
    }

    /**
     * On the very first lookup the map is created and null is returned, so the caller takes the
     * create-and-put path.
     */
    private StatisticsBean getCache(String key) {
        if (caheMap == null) {
            caheMap = new ConcurrentHashMap<>();
            return null;
        }
        return caheMap.get(key);
    }

    /**
     * Starts a performance trace that doJob stops on the first successful upload, then begins
     * polling with no initial delay.
     */
    public void startRun(Context context) {
        DBTClient.getManager(FirePerformanceManager.class).startTrace("dbt_post_first_event");
        log("开始启动上报");
        startRun(0, TRY_PERIOD);
    }

    /**
     * Every call makes a new single-thread scheduler and a new request bean. SyncTask shuts down
     * its own scheduler before it asks for the next one.
     */
    private void startRun(long delay, long period) {
        ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
        executorService.scheduleWithFixedDelay(new SyncTask(executorService, createRequestBean(context)), delay, period, TimeUnit.MILLISECONDS);
    }

    /**
     * Called once fifteen attempts have failed: polling resumes after one minute, again at
     * two-second spacing.
     */
    void restartRunByFail() {
        long delay =  TRY_DELAY_FAIL;
        log("失败了15次后，延迟："+delay+"再次轮询");
        startRun(delay, TRY_PERIOD);
    }

    /**
     * After a success the pause comes from the online value eventfreq_s, or one minute when that
     * is absent.
     */
    void restartRunSuccess() {
        long delay = getPeriod();
        log("成功后延迟："+delay+"再次轮询");
        startRun(delay, TRY_PERIOD);
    }

    /**
     * 上报成功后的延迟（毫秒），优先取在线参数 eventfreq_s（秒）
     */
    private long getPeriod() {
        // The online value is in seconds: "30" gives 30 × 1000 = 30000 ms. An empty or non-numeric
        // value gives the one-minute default.
        String eventfreq_s = DBTOnlineConfigAgent.getConfigParams("eventfreq_s");
        if(TextUtils.isEmpty(eventfreq_s)) return TRY_DELAY_SUCCESS;
        log("获取在线参数的轮询时间(秒)："+eventfreq_s);
        int eventfreq;
        try {
            eventfreq = Integer.valueOf(eventfreq_s);
        } catch (Exception e) {
            log("在线参数转换失败："+eventfreq_s);
            return TRY_DELAY_SUCCESS;
        }
        return eventfreq*1000;
    }

    /**
     * Run as a plain Runnable by the scheduler; the TimerTask base is not scheduled through a
     * Timer here. isDone makes any run after shutdown return at once.
     */
    private class SyncTask extends TimerTask {
        int retryCount = 0;
        ScheduledExecutorService timer;
        boolean isDone = false;

        private RqStatisBean rqStatisBean;

        public SyncTask(ScheduledExecutorService timer, RqStatisBean rqStatisBean) {
            this.timer = timer;
            this.rqStatisBean = rqStatisBean;
        }

        public void run() {
            log("子线程轮询开始");
            if (isDone) {
                log("子线程已结束");
                return;
            }
            if(!checkInited()){
                log("没有初始化");
                return;
            }
            if(isRunningUpdate) {
                log("正在执行上报，跳过此次上报");
                return;
            }
            // Enables the flush path in onEvent from now on.
            threadRotated = true;
            isRunningUpdate = true;
            try {
                // doJob returns 1 on success, including when there is nothing to send, and -1
                // otherwise.
                int success = doJob(rqStatisBean);
                if (success == 1) {
                    log("数据上报成功");
                    isDone = true;
                    // Stops this scheduler and then chains a new one, so at most one SyncTask loop
                    // is active per chain.
                    timer.shutdown();
                    //成功后，延迟一段时间再开启
                    instance().restartRunSuccess();
                } else {
                    // Only a -1 result increments the counter; exceptions reaching the catch below
                    // do not.
                    retryCount++;
                    log("上报失败，重试次数：" + retryCount);
                    if (retryCount >= TRY_FAIL_MAX_COUNT) {
                        log("上报失败，重试大于了要求次数：" + TRY_FAIL_MAX_COUNT);
                        isDone = true;
                        timer.shutdown();
                        //失败15次后，延迟一段时间再开启
                        instance().restartRunByFail();
                    }
                }
            } catch (Exception e) {
                log("轮询程序异常："+e.getMessage());
            }
            log("等待下一次轮询");
            // Cleared even after an exception, so the next scheduled run is not skipped forever.
            isRunningUpdate = false;
        }
    }

    /**
     * Used when init was given no queue; a new Volley queue is then created on each call.
     */
    private RequestQueue getQueue() {
        if (queue == null) {
            return Volley.newRequestQueue(context);
        }
        return queue;
    }

    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * The order matters: check connectivity, move cached events into the DB, then read one batch.
     * The batch therefore includes events recorded since the last attempt.
     */
    private int doJob(RqStatisBean rqStatisBean) {

        boolean isNetConnected = isConnectingToInternet();

        syncDataToDB(isNetConnected);

        if (isNetConnected) {

            ArrayList<StatisticsBean> data = getNeedSyncDataByDB();

            if (data == null || data.isEmpty()) {
                log("没有要同步的数据");
                // An empty DB counts as success, which ends this polling loop and schedules the
                // success delay.
                return 1;
            }

            // All beans in a returned batch share one upid, so the first bean's upid and version
            // stand for the whole request.
            rqStatisBean.setUuid(data.get(0).getUpid());
            if(TextUtils.isEmpty(data.get(0).getVer())) {
                rqStatisBean.setAppVer(getVerName(UserApp.curApp()));
            } else {
                rqStatisBean.setAppVer(data.get(0).getVer());
            }
            rqStatisBean.setData(data);

            String result = "-1";
            try {
                result = syncDataToNet(rqStatisBean);

                // Only a reply that trims to exactly "0" counts as accepted; any other text, or
                // null, maps to "-1".
                result = parseResultData(result);
                if ("0".equals(result)) {
                    log("上传服务器成功");

                    DBTClient.getManager(FirePerformanceManager.class).stopTrace("dbt_post_first_event");
                    // Rows are deleted only after acceptance. On failure they stay in the DB with
                    // their upid already written, so a later attempt can send them again.
                    delListDataByDB(data);
                    log("删除已同步的本地数据");
                    return 1;
                } else {
                    log("同步失败");
                }
            } catch (InterruptedException e) {
                log("同步失败，InterruptedException:"+e.getMessage());
            } catch (ExecutionException e) {
                log("同步失败，ExecutionException:"+e.getMessage());
            } catch (TimeoutException e) {
                log("同步失败 TimeoutException:"+e.getMessage());
            } catch (Exception e) {
                log("同步程序异常，err:" + e);
            }
        } else {
            log("没有网络");
        }
        return -1;
    }

    private static boolean isConnectingToInternet() {
        Context context = UserApp.curApp();
        return NetUtil.isConnectingNet(context);
    }

    /**
     * Copies the cache into a snapshot before writing it. The cache is cleared only when online,
     * so offline the same keys keep accumulating and overwrite their earlier rows.
     */
    private void syncDataToDB(boolean isNetConnected) {
        if (caheMap == null || caheMap.isEmpty()) return;
        log("将缓存写入到本地DB cache size:" + caheMap.size());
        Map<String, StatisticsBean> tmap = new HashMap<>();
        tmap.putAll(caheMap);
        if (isNetConnected) {
            caheMap.clear();
            log("网络可连接，清理缓存");
        }
        dao.insertOrReplaceInTx(tmap.values());
        eventNum = 0;
    }

    /**
     * Chooses one batch in priority order: a group left in failUpCach, then DB rows returned by
     * queryBuilderUpFail, then rows from queryBuilderLastVer, then up to 100 normal rows.
     */
    private ArrayList<StatisticsBean> getNeedSyncDataByDB() {
        List<StatisticsBean> list = new ArrayList<StatisticsBean>();

        //=================================== 优先上报上次上报不成功的缓存数据 ==========================================================
        if (failUpCach != null && !failUpCach.isEmpty()) {
            // Returns only the first group found; the other groups stay in the map for later
            // calls.
            Iterator iterator = failUpCach.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                log("发现有上传不成功的缓存数据key："+key);
                list = failUpCach.remove(key);
                log("发现有上传不成功的缓存数据条数："+list.size());
                return (ArrayList<StatisticsBean>) list;
            }
        //=================================== 其次上报DB中上传不成功的数据 ==========================================================
        } else if ((list = dao.queryBuilderUpFail(STATUS_NEW)) != null && !list.isEmpty()) {
            // Regroups the rows by upid. For example, upids A, A, B become {A: 2 beans, B: 1
            // bean}; group A, from the first bean, is returned now and B is returned on the next
            // call.
            log("查询本地DB上传不成功的数据条数："+list.size());
            if (failUpCach == null) {
                failUpCach = new HashMap<>();
            }
            String key = "";
            for (StatisticsBean bean: list) {
                if(TextUtils.isEmpty(key)) {
                    key = bean.getUpid();
                }
                if(failUpCach.containsKey(bean.getUpid())) {
                    failUpCach.get(bean.getUpid()).add(bean);
                } else {
                    ArrayList<StatisticsBean> beanList = new ArrayList<>();
                    beanList.add(bean);
                    failUpCach.put(bean.getUpid(), beanList);
                }
            }
            list = failUpCach.remove(key);
        } else {
            //=================================== 优先上一版本有没有上报的数据 LAST_VER ==========================================================
            String thisVer = getVerName(UserApp.curApp());
            // The current version name is passed to the query so it can pick rows stored under
            // other versions.
            if((list = dao.queryBuilderLastVer(STATUS_NEW, MAX_QUERY_DB_SIZE, thisVer)) != null && !list.isEmpty()) {
                log("发现上一版本有没有上传的数据(最大条数"+MAX_QUERY_DB_SIZE+")条数:"+list.size());
                List<StatisticsBean> newList = new ArrayList<StatisticsBean>();
                String ver = "";
                // Keeps only rows whose version equals the first row's. Versions X, X, Y become X,
                // X, so one request never mixes versions.
                for (StatisticsBean bean: list) {
                    if(TextUtils.isEmpty(ver)) {
                        ver = bean.getVer();
                        log("上一版本的版本号:"+ver);
                    }
                    if(bean.getVer().equals(ver)) {
                        newList.add(bean);
                    }
                }
                list = newList;
            } else {
                //=================================== 正常的查询 ==========================================================
                list = dao.queryBuilder(STATUS_NEW, MAX_QUERY_DB_SIZE);
                // This count assumes queryBuilder returned a list; the size call is outside the
                // null check below.
                log("查询本地DB未上传的数据条数(最大条数" + MAX_QUERY_DB_SIZE +")："+list.size());
            }

            if(list != null && !list.isEmpty()) {
                log("最终准备上报的数据条数(最大条数" + MAX_QUERY_DB_SIZE + ")：" + list.size());
                //生成一个32位随机串做本次上报的唯一id
                String upid = createUUID();
                // Every bean in the batch gets the same new upload id.
                for (StatisticsBean bean: list) {
                    bean.setUpid(upid);

                    // 日期不是8位数字时，根据时间戳重新生成
                    log("获取DB中DATE字段的值为："+bean.getDate());
                    log("获取DB中Tstamp字段的值为："+bean.getTstamp());
                    // Rows with an empty date are left unchanged. Any other value that is not
                    // exactly eight digits is rebuilt from the row's timestamp with the same year
                    // × 10000 + month × 100 + day formula.
                    if(!TextUtils.isEmpty(bean.getDate()) && !bean.getDate().matches("[0-9]{8}")) {
                        try {
                            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA);
                            // A missing timestamp falls back to the current time.
                            calendar.setTimeInMillis(bean.getTstamp()==null ? System.currentTimeMillis() : bean.getTstamp());
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int day = calendar.get(Calendar.DAY_OF_MONTH);

                            int date = year*10000+month*100+day;
                            String dateString = new StringBuilder().append(date).toString();
                            String errorMsg = "处理-事件统计的日期格式从DB取出有误："+bean.getDate()+",处理后"+dateString;
                            CrashReport.postCatchedException(new Throwable(errorMsg));
                            log("上报日期格式异常给BUGLY");
                            bean.setDate(dateString);
                        } catch (Exception e) {
                        }

                    }
                }

                // Writes the upid and any repaired dates back. After a failed upload the same rows
                // can then be found again as one group.
                dao.insertOrReplaceInTx(list);
            }
        }
        log("准备上传的数据条数："+list.size());

        ArrayList<StatisticsBean> rList;
        // The DB calls return List; the result is reused when it already is an ArrayList and
        // copied otherwise.
        if(list instanceof ArrayList) {
            rList = (ArrayList<StatisticsBean>) list;
        } else {
            rList = new ArrayList<>();
            rList.addAll(list);
        }

        return rList;
    }

    private void delListDataByDB(List<StatisticsBean> list) {
        dao.deleteInTx(list);
    }

    /**
     * A null reply throws inside the try and leaves the code at "-1".
     */
    private String parseResultData(String result) {
        String code = "-1";
        try {
            if ("0".equals(result.trim())) {
                code = "0";
            }
        } catch (Exception e) {
            log("同步程序异常，返回数据解析异常:" + e);
        }
        return code;
    }

    /**
     * The future serves as both the success and the error listener, so a Volley error surfaces
     * from get as ExecutionException. A reply that takes longer than ten seconds raises
     * TimeoutException; both are handled in doJob.
     */
    private String syncDataToNet(RqStatisBean rqStatisBean ) throws Exception {

        log("开始上传到服务器");

        RequestFuture<String> future = RequestFuture.newFuture();

        HeaderStringComRequest request = new HeaderStringComRequest(Request.Method.POST, getFullUrl(actionUrl), getParamsMapSimple(rqStatisBean), future, future);
        getQueue().add(request);

        String result = future.get(TIME_OUT, TimeUnit.MILLISECONDS);
        log("服务器返回："+result);
        return result;
    }

    /**
     * Sends the prepared map as form parameters. The retry policy uses the same ten-second timeout
     * with zero retries and a backoff multiplier of 1.0, so only SyncTask's polling repeats an
     * upload.
     */
    private class HeaderStringComRequest extends StringRequest {
        private HashMap<String, String> paramsMap;

        public HeaderStringComRequest(int method, String url, HashMap<String, String> paramsMap, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.paramsMap = paramsMap;
            setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1.0f));
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {

            if(paramsMap != null) return paramsMap;

            return super.getParams();
        }
    }

    /**
     * Serialises the whole request bean, device fields and batch included, then wraps it with
     * statVer set to "3.1".
     */
    private HashMap<String, String> getParamsMapSimple(RqStatisBean rqStatisBean ) throws Exception {
        String json = getGson().toJson(rqStatisBean, RqStatisBean.class);
        log("入参json："+json);
        return getHttpHeardToJson(json,"3.1", "statVer");
    }

    /**
     * The form carries three fields: the version key, ENCODE_DATA from
     * EncryptUtil.DBT_DynamicEncrypt, and sign from EncryptUtil.getMD5String. Both of the last two
     * are computed from the same plain JSON.
     */
    private HashMap<String, String> getHttpHeardToJson(String sourceJsonStr, String verValue, String verKey) throws Exception {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(verKey, verValue);

        paramsMap.put("ENCODE_DATA", EncryptUtil.DBT_DynamicEncrypt(sourceJsonStr));
        paramsMap.put("sign", EncryptUtil.getMD5String(sourceJsonStr));
        log("加密后："+paramsMap.toString());

        return paramsMap;
    }

    /**
     * A debug build or setDebug(true) picks the debug host. Otherwise an AppLocation value of 1
     * picks the foreign host, and any other value picks the default host.
     */
    private String getFullUrl(String uri) {
        String domain = "";
        if (UserApp.isDebugVersion() || isDebug) {
            domain = webUrlBase_bebug;
            log("地址：" + webUrlBase_bebug);
        } else {
            int location = ContantReader.getAdsContantValueInt("AppLocation", 0);
            if(location == 1) {
                domain = webUrlBase_foreign;
                log("地址：" + webUrlBase_foreign);
            } else {
                domain = webUrlBase;
                log("地址：" + webUrlBase);
            }
        }

        return domain+uri;
    }

    /**
     * Built once per scheduler and reused by every attempt; doJob overwrites uuid, appVer and data
     * each time. A failure before construction returns null, while a later failure, such as
     * missing manifest meta-data, returns a partly filled bean.
     */
    private RqStatisBean createRequestBean(Context context ) {

        RqStatisBean data = null;
        try {
            String app_channel = UserApp.getAppChannelStatic();

            data = new RqStatisBean();
            data.setAdId(BaseActivityHelper.getAdzConfigAppId());
            data.setOriChnl(UserApp.curApp().getUmengChannel());
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            data.setAppId(appInfo.metaData.getString("UMENG_APPKEY"));
            data.setPkg(context.getPackageName());
            data.setChnl(app_channel);
            data.setDevType("1");
            data.setOsVer(String.valueOf(Build.VERSION.SDK_INT));
            data.setDeviceId(UserApp.getDeviceId(false));
            data.setAdrid(UserApp.getAndroidId());
            data.setImei(UserApp.getIMEI());
            data.setImsi(UserApp.getIMSI());
            data.setDevsn(UserApp.getCpuId());
            data.setMac(UserApp.getLocalMacAddress(null));
            data.setFstTime(BaseActivityHelper.getFirstPlayTime(this.context));
            data.setInstallVer(BaseActivityHelper.getInstallVersion(this.context));
        } catch (Exception e) {
            log("构建requestBean出错，" + e.getMessage());
        }
        return data;
    }

    /**
     * Writes the whole cache without clearing it. syncDataToDB later writes the same entries again
     * with their newer totals, using insertOrReplaceInTx.
     */
    private class InsertToDBTask implements Runnable {

        public void run() {
            if(checkInited()) {
                if (caheMap == null || caheMap.isEmpty()) return;
                log("将缓存写入本地DB size: " + caheMap.size());
                dao.insertOrReplaceInTx(caheMap.values());
            }
        }

    }

    public static void setDebug(boolean isDebug) {
        DBTStatisticsAgent.isDebug = isDebug;
    }

    /**
     * Starts a one-off polling loop: unlike startRun it starts no trace and chains no restart.
     */
    public void exeTaskNow(Context context) {
        ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
        executorService.scheduleWithFixedDelay(new SyncTaskNow(executorService, createRequestBean(context)), 0, TRY_PERIOD, TimeUnit.MILLISECONDS);
    }

    /**
     * Same attempt logic as SyncTask, but it neither sets threadRotated nor schedules another loop
     * after success or fifteen failures.
     */
    private class SyncTaskNow extends TimerTask {
        int retryCount = 0;
        ScheduledExecutorService timer;
        boolean isDone = false;

        private RqStatisBean rqStatisBean;

        public SyncTaskNow(ScheduledExecutorService timer, RqStatisBean rqStatisBean) {
            this.timer = timer;
            this.rqStatisBean = rqStatisBean;
        }

        public void run() {
            log("子线程轮询开始");
            if (isDone) {
                log("子线程已结束");
                return;
            }
            if(!checkInited()){
                log("没有初始化");
                return;
            }
            if(isRunningUpdate) {
                log("正在执行上报，跳过此次上报");
                return;
            }
            isRunningUpdate = true;
            try {
                int success = doJob(rqStatisBean);
                if (success == 1) {
                    log("数据上报成功");
                    isDone = true;
                    timer.shutdown();
                } else {
                    retryCount++;
                    log("上报失败，重试次数：" + retryCount);
                    if (retryCount >= TRY_FAIL_MAX_COUNT) {
                        log("上报失败，重试大于了要求次数：" + TRY_FAIL_MAX_COUNT);
                        isDone = true;
                        timer.shutdown();
                    }
                }
            } catch (Exception e) {
                log("轮询程序异常："+e.getMessage());
            }
            log("等待下一次轮询");
            isRunningUpdate = false;
        }
    }
}
