/*
 * Records analytics events and uploads them in batches. onEvent builds a bean with a fresh id, the
 * GMT+8 date and the app version, keeps it in an in-memory map, and that map is written to a local
 * SQLite table by InsertToDBTask or at the start of each upload pass. A single-thread scheduled
 * executor runs SyncTask two seconds after each previous run ends; each run calls doJob, which
 * writes the cache to the DB, picks one batch, posts it as encrypted JSON through Volley and
 * deletes the rows only when the server answers "0". After a success, or after fifteen failed
 * runs, the timer shuts down and a new loop is scheduled after a delay. init must run first,
 * because the helper, queue and executor it stores are used by every later step.
 */
package com.weltaria.common.statistic2;

import android.content.Context;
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
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.utils.EncryptUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DBTStatistics2 {


    private int eventNum;//点击次数的
    /**
     * With a threshold of 1, every event logged after the poller's first run submits a database
     * write at once.
     */
    public static final int MAX_CACHE_SIZE = 1;//内存缓存最大值，达到则写入本地DB
    public static final long TRY_PERIOD = 1000 * 2;//轮询处理缓存的时间周期：2秒
    public static final long TRY_DELAY_SUCCESS = 1000 * 60;//延迟一段时间，成功后，循环执行:1分钟
    public static final long TRY_DELAY_FAIL = 1000 * 60;//延迟一段时间，失败后，循环执行:1分钟
    /**
     * Example: fifteen failed runs in a row, about two seconds apart plus request time, end that
     * loop, and restartRunByFail then waits one minute before a new loop starts.
     */
    public static final long TRY_FAIL_MAX_COUNT = 15;//当上传失败后，最大重试次数，每次延迟60秒
    private ExecutorService cachedThreadPool;
    /**
     * Set by SyncTask before its first upload and cleared by checkInited when the helper is
     * missing; while false, events wait in memory for the next doJob pass.
     */
    private boolean threadRotated = false;//线程是否已经轮询过，已经轮询过就可以实时插入到DB中
    /**
     * Created on first use and reused, since the Runnable keeps no state of its own.
     */
    private InsertToDBTask insertToDBTask;

    //本地数据<uuid,bean>,每次按周期插入DB
    private LinkedHashMap<String, StatisticsBean2> caheMap;
    //本地DB上传失败的批次：list<list>,每次获取取一个批次上传，只有当前批次上传成功才上传下一批次
    //这里采用LinkedHashMap，每次按key的插入顺序返回
    private LinkedHashMap<String, ArrayList<StatisticsBean2>> failUpCach;
    private Context context;

    /**
     * Supplied by init; getQueue builds a fresh Volley queue from context when this is null.
     */
    private RequestQueue queue;
    private Gson gson;

    public static final String TAG = "DBT-Statistics2";

    private static DBTStatistics2 instance;

    private StatisticSQLiteHelper2 dao;//数据库操作

    public static final int STATUS_NEW = 1;//默认，新增（执行同步逻辑）
    public static final int STATUS_OLD = 2;//已同步(只删除）


    public static final String webUrlBase_bebug = "http://192.168.10.9:8080";//测试v1
    public static final String webUrlBase = " http://rt.event.example";//正式
    public static final String actionUrl = "/EventStatSeqRTServ/report.do";


    /**
     * Used both as the Volley socket timeout and as the wait on the RequestFuture, so one send
     * gives up after ten seconds either way.
     */
    public static final int TIME_OUT = 1000 * 10;//超时时间：10秒
    public static final String webUrlBase_foreign = "http://rt.event.example";//国外

    /**
     * 这个是一次性上传的最大的条数，是点击的总条数，不是cache的条数（本地和远端的）
     */
    public static final int MAX_QUERY_DB_SIZE = 100;//当上传失败，一次最多获取多少条数据，上传

    /**
     * Lazily creates the one shared instance under a class lock; every static entry point reaches
     * the shared state through it.
     */
    public static DBTStatistics2 instance() {
        if (instance == null) {
            synchronized (DBTStatistics2.class) {
                if (instance == null) {
                    instance = new DBTStatistics2();
                }
            }
        }
        return instance;
    }

    /*********
     * 对外静态方法
     ********/
    private boolean isRunningUpdate = false;

    /**
     * Synchronized on the class, so concurrent callers are handled one at a time. Before SyncTask
     * has run once, the bean only sits in caheMap until the next doJob pass; afterwards
     * checkAndInit recreates a missing helper and checkInsertToDB pushes the cache to the DB on
     * the executor.
     */
    public static synchronized void onEvent(String event_id, String event_name) {
        instance().log("触发事件统计onEvent  event_id(事件ID)/label(事件名称)：" + event_id + "/" + event_name);

        //先写入缓存，然后启动线程写入本地的DB
        //创建bean
        String date_str = instance().getNowYYYYMMDD();
        // event_id becomes the bean's event and event_name its label.
        StatisticsBean2 bean = instance().createBaseBean(event_id, event_name, date_str);
        //写入内存缓存
        String key = bean.getUuid();
        instance().putCache(key, bean);

        if (instance().threadRotated) {
            instance().checkAndInit(UserApp.curApp());
            instance().checkInsertToDB();
        }
    }

    /**
     * 获取当前日期yyyyMMdd
     *
     * @return
     */
    private String getNowYYYYMMDD() {

        // Fields are read in GMT+8 whatever the device zone, so near midnight the stored date can
        // differ from the local one.
        TimeZone m_tz = TimeZone.getTimeZone("GMT+8");
        Calendar m_cal = Calendar.getInstance(m_tz, Locale.CHINA);

        int year = m_cal.get(Calendar.YEAR);
        int month = m_cal.get(Calendar.MONTH) + 1;
        int day = m_cal.get(Calendar.DATE);

        // After scaling, month and day add a value between 101 and 1231, so the arithmetic already
        // zero-pads them: month 3, day 7 add 307, and a four-digit year Y gives the eight
        // characters Y0307.
        int result = year * 10000 + month * 100 + day;
        String date_str = result + "";

        if (date_str.length() == 8) {
            return date_str;
        }

        // Reached only when the year is not four digits; the format still pads month and day to
        // two places each.
        date_str = String.format(Locale.CHINA, "%d%02d%02d", year, month, day);
        return date_str;
    }

    /**
     * 初始化数据对外静态方法
     *
     * @param context
     * @return
     */

    public static DBTStatistics2 init(Context context, RequestQueue queue, ExecutorService executorService) {
        // The executor, queue and context stored here are read later by checkInsertToDB, getQueue
        // and createRequestBean, so this must run before events are flushed or uploads start.
        instance().context = context;
        instance().queue = queue;
        instance().cachedThreadPool = executorService;

        // If opening the database throws, initDao swallows it, but dao is already set.
        instance().initDao(context);

        instance().log("初始化完成");
        return instance();
    }

    /********************** 公共方法 **********************/
    public void startRun(Context context) {
        log("开始启动上报");
        // The Context argument is not read; the request bean comes from the context stored by
        // init. The first run is immediate.
        startRun(0, TRY_PERIOD);
    }

    private void startRun(long delay_ms, long period_ms) {
        // Each call makes its own single-thread executor, which the task shuts down itself before
        // restartRunSuccess or restartRunByFail creates the next one.
        ScheduledExecutorService timer = Executors.newScheduledThreadPool(1);
        // The request bean, timestamp included, is built once here and shared by every run of this
        // task; doJob overwrites its uuid, appVer and data on each pass.
        timer.scheduleWithFixedDelay(new SyncTask(timer, createRequestBean(context)), delay_ms, period_ms, TimeUnit.MILLISECONDS);  //从上一次结束到下一次开始的时间
    }

    /**
     * 线程轮询过，直接写入DB
     */
    private void checkInsertToDB() {
        // Called only from onEvent; syncDataToDB also resets this count after a flush.
        eventNum++;//点击次数加一
        if (eventNum >= MAX_CACHE_SIZE) {
            log("点击次数超过阀值" + MAX_CACHE_SIZE);
            //当大于最大的缓存时，开启线程写入DB
            if (insertToDBTask == null)
                insertToDBTask = new InsertToDBTask();
            // The task may run after more events arrive; it writes whatever the map holds at that
            // moment.
            cachedThreadPool.execute(insertToDBTask);
            eventNum = 0;
        }
    }

    private class InsertToDBTask implements Runnable {

        @Override
        public void run() {
            if (checkInited()) {
                if (caheMap != null && !caheMap.isEmpty()) {
                    log("将缓存写入本地DB size: " + caheMap.size());
                    // Holding caheMap across insert and clear keeps putCache, which waits on the
                    // same lock, from adding an event that would be cleared without being written.
                    synchronized (caheMap) {//要加锁
                        dao.insertOrReplaceInTx(caheMap.values());
                        caheMap.clear();
                    }
                }
            }
        }
    }

    /**
     * 创建上传bean，只是存放需要上传的一些基本信息
     *
     * @return
     */
    private StatisticsBean2 createBaseBean(String eventName, String label, String date) {
        // The upid stays unset here; getNeedSyncDataByDB assigns one when the row joins a batch.
        StatisticsBean2 bean = new StatisticsBean2();
        bean.setUuid(createUUID());
        bean.setEvent(eventName);
        bean.setLabel(label);
        bean.setTstamp(System.currentTimeMillis());

        bean.setDate(date);
        bean.setStatus(STATUS_NEW);

        // Keeping the version on each row lets getNeedSyncDataByDB send rows of an older app
        // version in their own batch after an update.
        bean.setVer(getVerName(UserApp.curApp()));

        return bean;
    }


    private String createUUID() {
        // Gives 32 hex characters; used both for event keys and for batch upids.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    public String getVerName(Context context) {
        String verName = "";
        try {
            // Returns the empty string when the lookup throws.
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            log("获取版本号versionName异常");
        }
        return verName;
    }


    /**
     * 把上报的bean写入到内存中去，由线程写入DB
     */
    private void putCache(String key, StatisticsBean2 bean) {
        // Created on the first event; onEvent's class lock keeps two callers from both creating
        // it.
        if (caheMap == null) {
            caheMap = new LinkedHashMap<String, StatisticsBean2>();
        }
        synchronized (caheMap) {
            caheMap.put(key, bean);
        }

    }

    private void log(String msg) {
        UserApp.LogD(TAG, msg);
    }

    /******************* 初始化本地db数据库 ********************/

    private void initDao(Context context) {
        // dao is assigned before the database is opened, so checkInited reports ready even if
        // getWritableDatabase or dao.init throws below.
        dao = new StatisticSQLiteHelper2(context, null);
        SQLiteDatabase db;
        try {
            db = dao.getWritableDatabase();
            dao.init(db, new StatisticsDao2());
        } catch (Exception e) {
            // swallow
        }
    }

    /**
     * Besides reporting readiness, clears threadRotated when the helper is missing, so onEvent
     * goes back to leaving events in memory until SyncTask passes this check again.
     */
    private boolean checkInited() {
        if (dao != null) {
            return true;
        } else {
            threadRotated = false;
            return false;
        }
    }

    private void checkAndInit(Context context) {
        if (!checkInited()) {
            initDao(context);
        }
    }


    /******************* 数据上传任务进度 **********************/
    private class SyncTask extends TimerTask {

        /**
         * This task's own executor; shutting it down ends this loop.
         */
        ScheduledExecutorService timer;
        private RqStatisBean2 rqStatisBean;
        /**
         * Counts failed doJob results of this loop only; a restarted loop starts again from zero.
         * Exceptions thrown out of doJob are logged but not counted.
         */
        int retryCount = 0;//重试次数
        /**
         * Once set, any further run returns at once.
         */
        boolean isDone = false;

        public SyncTask(ScheduledExecutorService timer, RqStatisBean2 rbean) {
            this.timer = timer;
            this.rqStatisBean = rbean;
        }

        @Override
        public void run() {
            log("子线程轮询开始");
            if (isDone) {
                //轮询完了，退出
                log("子线程已结束");
                return;
            }

            //判断是否有初始化
            if (!checkInited()) {
                log("没有初始化");
                return;
            }
            //正在执行，跳过本次任务
            if (isRunningUpdate) {
                log("正在执行上报，跳过此次上报");
                return;
            }
            //标记，可以直接插入DB了
            threadRotated = true;

            // A plain field shared with SyncTaskNow: while one loop's doJob is running, a tick of
            // either loop skips.
            isRunningUpdate = true;
            int status;
            try {
                status = doJob(rqStatisBean);
                // Status 1 also covers an empty database, so an idle app takes this path and waits
                // getPeriod before checking again.
                if (status == 1) {
                    //上报成功，退出上报任务
                    log("数据上报成功");
                    isDone = true;
                    // Stops this loop; restartRunSuccess builds a new executor, task and request
                    // bean.
                    timer.shutdown();
                    instance().restartRunSuccess();
                } else {
                    //失败了，重试
                    retryCount++;
                    log("上报失败，重试次数：" + retryCount);
                    if (retryCount >= TRY_FAIL_MAX_COUNT) {
                        //次数达到，退出
                        log("上报失败，重试大于了要求次数：" + TRY_FAIL_MAX_COUNT);
                        isDone = true;
                        timer.shutdown();
                        instance().restartRunByFail();
                    }
                }
            } catch (Exception e) {
                log("轮询程序异常：" + e.getMessage());
            }
            // Also reached after the catch, so an exception in doJob never leaves isRunningUpdate
            // set to true.
            log("等待下一次轮询");
            //可以继续下次上传了
            isRunningUpdate = false;
        }
    }

    /**
     * Package-private so SyncTask can call it; each call starts a fresh loop whose first run comes
     * after the online-configured delay.
     */
    void restartRunSuccess() {
        long period = getPeriod();//毫秒
        log("成功后延迟：" + period + "再次轮询");
        startRun(period, TRY_PERIOD);
    }

    void restartRunByFail() {
        log("失败了" + TRY_FAIL_MAX_COUNT + "次后，延迟：" + TRY_DELAY_FAIL + "再次轮询");
        startRun(TRY_DELAY_FAIL, TRY_PERIOD);
    }

    /**
     * Reads the online value in seconds: "30" becomes 30000 ms; empty or non-numeric text falls
     * back to TRY_DELAY_SUCCESS, 60000 ms.
     */
    private long getPeriod() {
        String p = DBTOnlineConfigAgent.getConfigParams("eventfreq_s");
        //获取时间为空，用默认的
        if (TextUtils.isEmpty(p)) {
            return TRY_DELAY_SUCCESS;
        }
        log("获取在线参数的轮询时间(秒)：" + p);

        int p_int;
        try {
            p_int = Integer.valueOf(p);
        } catch (Exception e) {
            log("在线参数转换失败：" + p);
            return TRY_DELAY_SUCCESS;
        }
        return p_int * 1000;//毫秒
    }

    private RequestQueue getQueue() {
        // When init received no queue, a new Volley queue is built on each call.
        return queue == null ? Volley.newRequestQueue(context) : queue;
    }

    private Gson getGson() {
        // Created on first use and kept.
        if (gson == null)
            gson = new Gson();
        return gson;
    }

    private static boolean isConnectingToInternet() {
        return NetUtil.isConnectingNet(UserApp.curApp());
    }

    /**
     * 执行数据上传任务
     *
     * @param bean 上报需要的部分信息
     * @return int返回：1成功（包括没有要同步的数据），-1表示失败，重置
     */
    private int doJob(RqStatisBean2 bean) {
        // Network state is read once per pass; the cache goes to the DB even offline, so events
        // held in memory are stored either way.
        boolean netOk = isConnectingToInternet();

        /***第一步：缓存数据->本地DB***/
        syncDataToDB(netOk);

        /***第二步：有网，上传数据到服务器***/
        if (netOk) {
            // Returns one batch per pass: a leftover failed group, a regrouped failed batch, an
            // older-version batch, or current rows.
            ArrayList<StatisticsBean2> beanList = getNeedSyncDataByDB();
            if (beanList == null || beanList.isEmpty()) {
                log("没有要同步的数据");
                return 1;
            } else {
                //执行上传逻辑
                //一次上传的唯一标志
                bean.setUuid(beanList.get(0).getUpid());
                // The first row's version is taken for the whole batch; an empty one falls back to
                // the running app's version.
                if (TextUtils.isEmpty(beanList.get(0).getVer())) {
                    //默认获取当前版本号
                    bean.setAppVer(getVerName(UserApp.curApp()));
                } else {
                    //本地db记录的版本号
                    bean.setAppVer(beanList.get(0).getVer());
                }
                bean.setData(beanList);

                //上传成功后返回的数据
                String ret = "";
                try {
                    ret = syncDataToNet(bean);
                    String result = parseResultData(ret);
                    // Only a body that is exactly "0" after trimming counts as success; anything
                    // else leaves the rows, with their upid, in the DB.
                    if ("0".equals(result)) {
                        log("上传服务器成功");
                        //删除本地已经上传成功的数据
                        delListDataByDB(beanList);
                        log("删除已同步的本地数据");
                        return 1;//上传成功
                    } else {
                        log("同步失败");
                        return -1;
                    }
                } catch (InterruptedException e) {
                    log("同步失败，InterruptedException:" + e.getMessage());
                } catch (ExecutionException e) {
                    log("同步失败，ExecutionException:" + e.getMessage());
                } catch (TimeoutException e) {
                    log("同步失败 TimeoutException:" + e.getMessage());
                } catch (Exception e) {
                    log("同步程序异常，err:" + e);
                }
                // Every thrown failure, the ten-second timeout included, comes back as -1 and is
                // counted as a retry by the caller.
                return -1;
            }

        } else {
            log("没有网络");
        }
        return -1;
    }

    /**
     * 缓存数据写入本地db，不论是否有网
     */
    private void syncDataToDB(boolean netStatus) {
        //写入db的缓存
        if (caheMap != null && !caheMap.isEmpty()) {
            // The size check reads the map outside the lock; the insert and clear happen while
            // holding caheMap so putCache cannot add in between.
            log("将缓存写入到本地DB cache size:" + caheMap.size());
            synchronized (caheMap) {
                dao.insertOrReplaceInTx(caheMap.values());
                caheMap.clear();
            }
            // Restarts checkInsertToDB's threshold count after this flush.
            eventNum = 0;
        }
    }

    /********* 从DB获取需要上传的数据（1.上传失败的，2.上个版本没有上传的，3.当前版本的数据）**********/


    /**
     * 从DB获取需要上传的数据
     *
     * @return
     */
    private ArrayList<StatisticsBean2> getNeedSyncDataByDB() {

        //1.判断failed缓存中是否有数据，有数据则上传
        if (failUpCach != null && !failUpCach.isEmpty()) {
            // LinkedHashMap iteration yields the earliest-inserted upid, so leftover groups go out
            // in the order they were grouped.
            Iterator<String> keys = failUpCach.keySet().iterator();
            if (keys.hasNext()) {
                String key = keys.next();
                log("发现有上传不成功的缓存数据key：" + key);
                // The group is taken out before the upload and not put back on failure; its rows
                // remain in the DB.
                ArrayList<StatisticsBean2> values = failUpCach.remove(key);
                log("发现有上传不成功的缓存数据条数：" + values.size());
                return values;
            }
        }

        List<StatisticsBean2> list_tmp = new ArrayList<StatisticsBean2>();

        //缓存没有，判断数据库是否有没有上传成功的数据
        List<StatisticsBean2> list_tmp_fail = dao.queryBuilderUpFail(STATUS_NEW);
        // Failed rows are grouped by their earlier upid and only the first group is sent now, the
        // rest staying in failUpCach for later passes. Example: rows with upids A, A, B send A's
        // two rows now and B's single row on the next pass.
        if (list_tmp_fail != null && !list_tmp_fail.isEmpty()) {
            log("查询本地DB上传不成功的数据条数：" + list_tmp_fail.size());
            //先将errorList解析，按每次上报的upid分成多个ArrayList<StatisticsBean2>,值插入标志第一位的bean
            if (failUpCach == null) {
                failUpCach = new LinkedHashMap<String, ArrayList<StatisticsBean2>>();
            }

            String f_upid = "";//之前上传错误的第一批上传的upid，此次只上传第一批
            for (StatisticsBean2 b : list_tmp_fail) {
                if (TextUtils.isEmpty(f_upid)) {
                    //还没有
                    f_upid = b.getUpid();
                }

                if (failUpCach.containsKey(b.getUpid())) {
                    failUpCach.get(b.getUpid()).add(b);
                } else {
                    ArrayList<StatisticsBean2> newList = new ArrayList<StatisticsBean2>();
                    newList.add(b);
                    failUpCach.put(b.getUpid(), newList);
                }
            }

            // These rows keep their old upid and are not rewritten, so doJob resends them under
            // the same request id.
            list_tmp = failUpCach.remove(f_upid);
        } else {
            //之前没有上传失败的数据，查询上个版本是否有数据没有上传
            List<StatisticsBean2> list_last_ver = dao.queryBuilderLastVer(STATUS_NEW, MAX_QUERY_DB_SIZE, getVerName(UserApp.curApp()));
            // Only rows with the first row's version are kept, so one request never mixes
            // versions; rows of other old versions wait for later passes.
            if (list_last_ver != null && !list_last_ver.isEmpty()) {
                //获取到数据，先上传上一个版本的数据
                log("发现上一版本有没有上传的数据(最大条数" + MAX_QUERY_DB_SIZE + ")条数:" + list_last_ver.size());
                //遍历获取其中之一批数据，上传
                String upVer = "";//上一个版本的版本号
                for (StatisticsBean2 b : list_last_ver) {
                    if (TextUtils.isEmpty(upVer)) {
                        //还没有上一个版本的版本号
                        upVer = b.getVer();
                        log("上一版本的版本号:" + upVer);
                    }

                    if (b.getVer().equals(upVer)) {
                        list_tmp.add(b);
                    }
                }
            } else {
                //之前没有上传的数据，也不是上一个版本的数据：上传当前版本的数据
                //从数据库中取出100条数据（以uuid进行同一批次区分）
                list_tmp = dao.queryBuilder(STATUS_NEW, MAX_QUERY_DB_SIZE);
                // At most 100 rows of the running version.
                log("查询本地DB未上传的数据条数(最大条数" + MAX_QUERY_DB_SIZE + ")：" + list_tmp.size());
            }

            if (list_tmp != null && !list_tmp.isEmpty()) {
                log("最终准备上报的数据条数(最大条数" + MAX_QUERY_DB_SIZE + ")：" + list_tmp.size());
                //保存临时数据，一个唯一标志
                String upid = createUUID();
                for (StatisticsBean2 b : list_tmp) {
                    b.setUpid(upid);
                    log("获取DB中DATE字段的值为：" + b.getDate());
                    log("获取DB中Tstamp字段的值为：" + b.getTstamp());
                }
                dao.insertOrReplaceInTx(list_tmp);
            }
        }
        log("准备上传的数据条数：" + list_tmp.size());
        // The DAO may return another List type, so it is copied when it is not an ArrayList.
        if (list_tmp instanceof ArrayList) {
            return (ArrayList<StatisticsBean2>) list_tmp;
        } else {
            ArrayList<StatisticsBean2> _ret = new ArrayList<StatisticsBean2>();
            _ret.addAll(list_tmp);
            return _ret;
        }

    }

    /**
     * 同步数据到网上
     *
     * @param rqBean 关于手机相关的公用信息，如imei等
     * @return 服务器返回的内容
     * @throws Exception
     */
    private String syncDataToNet(RqStatisBean2 rqBean) throws Exception {
        log("开始上传到服务器");

        // The future acts as both listener and error listener: get returns the body, throws
        // ExecutionException for a Volley error, or TimeoutException after TIME_OUT.
        RequestFuture<String> future = RequestFuture.newFuture();

        HeaderStringComRequest request = new HeaderStringComRequest(
                Request.Method.POST,
                getFullUrl(actionUrl),
                getParamsMapSimple(rqBean),
                future, future);
        getQueue().add(request);
        // Blocks the polling thread for up to ten seconds.
        String result = future.get(TIME_OUT, TimeUnit.MILLISECONDS);
        log("服务器返回：" + result);
        return result;
    }

    /**
     * Builds the POST form fields: the version under version_key, the JSON encrypted by
     * EncryptUtil under ENCODE_DATA, and the MD5 of the unencrypted JSON under sign.
     */
    private HashMap<String, String> getHttpHeardToJson(String original, String version, String version_key) throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(version_key, version);
        // 获取加密的原文
        String meta_data = EncryptUtil.DBT_DynamicEncrypt(original);
        map.put("ENCODE_DATA", meta_data);
        String md5 = EncryptUtil.getMD5String(original);
        map.put("sign", md5);
        log("加密后：" + map.toString());
        return map;

    }

    private String getFullUrl(String url) {
        // Debug builds always use the test base; otherwise an AppLocation constant of 1 selects
        // the foreign base, and any other value, the default 0 included, the main one.
        if (UserApp.isDebugVersion()) {
            log("地址：" + webUrlBase_bebug);
            return webUrlBase_bebug + url;
        }

        if (ContantReader.getAdsContantValueInt("AppLocation", 0) == 1) {
            //国外地址
            log("地址：" + webUrlBase_foreign);
            return webUrlBase_foreign + url;
        } else {
            log("地址：" + webUrlBase);
            return webUrlBase + url;
        }
    }


    /**
     * 获取加密上传的参数
     *
     * @param bean
     * @return
     * @throws Exception
     */
    private HashMap<String, String> getParamsMapSimple(RqStatisBean2 bean) throws Exception {
        // The whole request bean is serialized, including the data list doJob set; the version
        // field is sent as statVer "3.1".
        String json = getGson().toJson(bean, RqStatisBean2.class);
        log("入参json：" + json);
        return getHttpHeardToJson(json, "3.1", "statVer");
    }

    /**
     * 解析返回参数
     *
     * @return
     */
    private String parseResultData(String retResult) {
        String result = "-1";
        try {
            // A null response throws here, is caught, and yields "-1".
            if ("0".equals(retResult.trim())) {
                result = "0";
            }
        } catch (Exception e) {
            log("同步程序异常，返回数据解析异常:" + e);
        }
        return result;
    }

    // 上传成功之后删除本地DB的数据
    private void delListDataByDB(List<StatisticsBean2> retBean) {
        // Deletes exactly the uploaded rows, so events written to the DB during the upload stay.
        dao.deleteInTx(retBean);
    }

    /*******************
     * 远端上传类
     *
     *******************/
    private class SyncTaskNow extends TimerTask {

        ScheduledExecutorService timer;
        private RqStatisBean2 rqStatisBean;
        int retryCount = 0;//重试次数
        boolean isDone = false;

        public SyncTaskNow(ScheduledExecutorService timer, RqStatisBean2 rbean) {
            this.timer = timer;
            this.rqStatisBean = rbean;
        }

        @Override
        public void run() {
            // Same pass as SyncTask, but it never sets threadRotated and schedules no follow-up
            // loop: it ends for good after one success or 15 failures.
            log("子线程轮询开始");
            if (isDone) {
                //轮询完了，退出
                log("子线程已结束");
                return;
            }

            //判断是否有初始化
            if (!checkInited()) {
                log("没有初始化");
                return;
            }
            //正在执行，跳过本次任务
            if (isRunningUpdate) {
                log("正在执行上报，跳过此次上报");
                return;
            }

            // Shares isRunningUpdate with SyncTask, so the two loops skip each other's passes
            // instead of uploading at the same time.
            isRunningUpdate = true;
            int status;
            try {
                status = doJob(rqStatisBean);
                if (status == 1) {
                    //上报成功，退出上报任务
                    log("数据上报成功");
                    isDone = true;
                    timer.shutdown();
                } else {
                    //失败了，重试
                    retryCount++;
                    log("上报失败，重试次数：" + retryCount);
                    if (retryCount >= TRY_FAIL_MAX_COUNT) {
                        //次数达到，退出
                        log("上报失败，重试大于了要求次数：" + TRY_FAIL_MAX_COUNT);
                        isDone = true;
                        timer.shutdown();
                    }
                }
            } catch (Exception e) {
                log("轮询程序异常：" + e.getMessage());
            }

            log("等待下一次轮询");
            //可以继续下次上传了
            isRunningUpdate = false;
        }
    }

    /**
     * 直接执行
     */
    public void exeTaskNow(Context context) {
        // Runs at once and then two seconds after each run until the first success, on its own
        // executor, alongside any SyncTask loop.
        ScheduledExecutorService timer = Executors.newScheduledThreadPool(1);
        timer.scheduleWithFixedDelay(new SyncTaskNow(timer, createRequestBean(context)), 0, TRY_PERIOD, TimeUnit.MILLISECONDS);  //从上一次结束到下一次开始的时间
    }

    /**
     * 创建上传bean,把多次上传不变的值尽量放入这里
     *
     * @return
     */
    private RqStatisBean2 createRequestBean(Context context) {
        // Stays null if reading the channel throws; an exception after construction returns a
        // partly filled bean, for example when the manifest has no meta-data and metaData is null.
        RqStatisBean2 bean = null;
        try {
            String umeng_chnl = UserApp.getAppChannelStatic();

            bean = new RqStatisBean2();

            //广告id，流量方id
            bean.setAdId(UserApp.curApp().getAdChannelId() + "");
            bean.setOriChnl(UserApp.curApp().getUmengChannel());
            //应用门店id
            bean.setAppId(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_APPKEY"));

            bean.setPkg(context.getPackageName());
            bean.setChnl(umeng_chnl);
            bean.setDevType("1");
            bean.setOsVer(Build.VERSION.SDK_INT + "");
            bean.setDeviceId(UserApp.getDeviceId(false));
            bean.setAdrid(UserApp.getAndroidId());
            bean.setImei(UserApp.getIMEI());
            bean.setImsi(UserApp.getIMSI());
            bean.setDevsn(UserApp.getCpuId());
            bean.setMac(UserApp.getLocalMacAddress(null));

            //首次登陆时间
            bean.setFstTime(BaseActivityHelper.getFirstPlayTime(this.context));
            //该版本firstPlay 推算的installVer
            bean.setInstallVer(BaseActivityHelper.getInstallVersion(this.context));

            // Set once when the loop is scheduled, not on each upload.
            bean.setTimeSp(System.currentTimeMillis());
        } catch (Exception e) {
            log("构建requestBean出错，" + e.getMessage());
        }
        return bean;
    }

    private class HeaderStringComRequest extends StringRequest {
        private HashMap<String, String> paramsMap;

        public HeaderStringComRequest(int method, String url, HashMap<String, String> paramsMap,
                                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.paramsMap = paramsMap;
            // Zero retries with backoff 1 means a single attempt per upload, timed out at the same
            // ten seconds the future waits.
            setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1f));
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // Volley form-encodes the returned map as the POST body.
            if (paramsMap != null)
                return paramsMap;
            else
                return super.getParams();
        }

    }
}
