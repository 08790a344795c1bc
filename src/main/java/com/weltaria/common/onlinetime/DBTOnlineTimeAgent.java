/*
 * Keeps a running total of the seconds the app spends in the foreground and stores it in shared
 * preferences under SP_KEY_LIVETIME. init creates one single-thread scheduler that runs SyncTask
 * every DTIME seconds. The first run parses the stored total, and each later run adds the whole
 * seconds since the last save, writes the total, reports a duration event and notifies registered
 * callbacks. inBackground saves and cancels the schedule, inReFront resets the clock and
 * reschedules, and inFinish saves without stopping. The three lifecycle methods do nothing until
 * init has created the task.
 */
package com.weltaria.common.onlinetime;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.util.Log;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@Keep
public class DBTOnlineTimeAgent {
    /**
     * Tick period in seconds, turned into milliseconds for the scheduler, so 20 gives a 20000 ms
     * period.
     */
    private static final int DTIME = 20;
    private static final String TAG = "DBT-OnlineTimeAgent";
    /**
     * Created lazily by instance() with a check both outside and inside the lock, so concurrent
     * first calls build a single agent.
     */
    private static DBTOnlineTimeAgent instance;
    private static final Object lock = new Object();
    public  static  String SP_KEY_LIVETIME="liveTime";
    private SyncTask task;
    private ScheduledFuture<?> future;
    private ScheduledExecutorService timer;
    /**
     * Listeners told after every successful save; stays null until the first addTimeCallbck call.
     */
    public List<DBTOnlineTimeCallback> timeCallbcks;

    public static DBTOnlineTimeAgent instance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DBTOnlineTimeAgent();
                }
            }
        }
        return instance;
    }

    public static void init(Application app){
        instance().startTimer(app);
    }
    /**
     * Reads the stored total before scheduling so that the first tick, run with no delay, can
     * parse it.
     */
    private void startTimer(Context context) {
        String liveTimeSP = getLiveTimeSp();
        timer = Executors.newScheduledThreadPool(1);
        task = new SyncTask(liveTimeSP);
        startRuning(0);
    }
    /**
     * Set by inBackground so inReFront only reschedules after a matching background call; a second
     * inReFront in a row schedules nothing extra.
     */
    private boolean isInBack=false;
    private void startRuning(long daly) {
        // daly is in milliseconds; the period is DTIME * 1000 ms measured from each start, not
        // from the end of the previous run.
        future = timer.scheduleAtFixedRate(task, daly, DTIME * 1000, TimeUnit.MILLISECONDS);
    }
    private void stopRuning() {
        if (future != null) {
            // false lets a tick that is already running finish instead of interrupting it.
            future.cancel(false);
        }
    }
    public void inBackground() {
        if (task != null) {
            logD("触发后台");
            task.inBackground();
            isInBack=true;
        }
    }
    public void inReFront() {
        if (task != null&&isInBack) {
            logD("触发前台");
            task.inFront();
            isInBack=false;
        }
    }
    public void inFinish() {
        if (task != null) {
            logD("触发结束");
            task.inFinish();
        }
    }
    private void log(String msg) {
        Log.i(TAG, msg);
    }
    private static void logD(String msg) {
        Log.d(TAG, msg);
    }
    /**
     * Although it extends TimerTask, it is run by the ScheduledExecutorService as a plain
     * Runnable.
     */
    private class SyncTask extends TimerTask {
        /**
         * elapsedRealtime at the last save or restart; saves measure from here, so time spent
         * asleep still counts while the app is in the foreground.
         */
        private long startTime;
        private String liveTime;
        private Long liveTimeSecond;
        private boolean isFirstOnce;
        private SyncTask(String liveTime) {
            this.liveTime = liveTime;
            isFirstOnce = true;
            startTime=SystemClock.elapsedRealtime();
        }
        @Override
        public void run() {
            try {
                logD("定时器轮询开始");
                // The first tick loads the saved total even in the background (a later
                // inBackground saves onto it). After that, while the app is in the background a
                // tick does nothing and the elapsed time keeps accumulating until the next save.
                if (UserApp.isBackground() && !isFirstOnce){
                    logD("应用在后台结束此次轮询");
                    return;
                }
                if (isFirstOnce) {
                    isFirstOnce = false;
                  	// Parses the string loaded by startTimer; a non-numeric value throws, and the
                  	// catch below logs it.
                  	liveTimeSecond= Long.valueOf(liveTime);
                    log("第一次运行，获取上次在线时长（秒）："+liveTimeSecond);
                } else {
                    saveLineTime();
                }
            }catch (Exception e){
                log("定时器出现异常" + e.getMessage());
            }
        }

        /**
         * Example: total 100, 45 s since the last restart, gives a stored "145", a 45000 ms
         * duration event and callbacks with (145, 45). Nothing is saved or reported when fewer
         * than one whole second has passed.
         */
        private void saveLineTime() {
            int duInt = getDuInt();
            if (duInt<=0)
                return;
            liveTimeSecond =liveTimeSecond+duInt;
            UserApp.curApp().setSharePrefParamValue(SP_KEY_LIVETIME,liveTimeSecond+"");
            log("将当前在线时长写入手机保存："+liveTimeSecond);
            BaseActivityHelper.onEventDuration("user_time","user_time",duInt*1000 );
            if (timeCallbcks!=null&&!timeCallbcks.isEmpty()){
                for (DBTOnlineTimeCallback timeCallbck : timeCallbcks) {
                    if (timeCallbck!=null){
                        timeCallbck.onLiveTimeSave(liveTimeSecond,duInt );
                    }
                }
            }
        }
        private int getDuInt(){
            return (int) getDu();
        }
        private long getDu(){
            // Integer division drops the part-second, so 45900 ms yields 45; the clock is then
            // reset by restartTime.
            long l =(SystemClock.elapsedRealtime() - startTime)/1000 ;
            log("获取时间区间getDu:"+l);
            // l表示秒
            restartTime();
            return l;
        }
        public void restartTime(){
            startTime=SystemClock.elapsedRealtime();
        }
        /**
         * Saves up to now and then stops ticking; the time spent in the background is left out
         * because inFront resets startTime before counting resumes.
         */
        public void inBackground() {
            saveLineTime();
            stopRuning();
        }

        public void inFront() {
            restartTime();
            // Waits a full period before the next tick, since the stored total is already loaded.
            startRuning(DTIME*1000 );
        }
        /**
         * Saves the time so far but leaves the schedule running.
         */
        public void inFinish() {
            saveLineTime();
        }

    }

    /**
     * Duplicates are not filtered, so a callback added twice is notified twice per save.
     */
    public void addTimeCallbck(DBTOnlineTimeCallback timeCallbck) {
        if (timeCallbcks==null){
            timeCallbcks=new ArrayList<>();
        }
        timeCallbcks.add(timeCallbck);
    }

    /**
     * Defaults to "0", so a fresh install starts counting from zero.
     */
    public String getLiveTimeSp() {
        return UserApp.curApp().getSharePrefParamValue(SP_KEY_LIVETIME,"0");
    }

}
