/*
 * Downloads image zips one at a time into the backup folders and, once eight have been counted,
 * publishes the backup images to the working folders. unPackLoadZip queues a DownLoadTask on the
 * single-thread executor. Each task streams its URL through ComZipFile.unPackZipFile with backup
 * true and bumps the per-instance counter. The task that brings the counter to 8 stores that value
 * under KEY_LOAD_ZIP and swaps the folders via CopyFilePath. If the copy worked, it calls the
 * listener on the executor thread.
 */
package com.weltaria.api.file;

import android.content.Context;

import com.weltaria.api.utils.Logger;
import com.weltaria.common.UserApp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownLoaderUtil {

    private static String TAG = "DownLoaderTask";
    public static final String KEY_LOAD_ZIP = "key_load_zip";
    /**
     * Counted by the one download thread, so no increment is lost.
     */
    private int loadZipCount = 0;

    ExecutorService fixedThreadPool;
    DownLoadTask mTask;

    private CompleteListener mCompleteListener;

    public interface CompleteListener {
        void onComplete();
    }

    public String getDownLoadValue() {
        return UserApp.curApp().getSharePrefParamValue(KEY_LOAD_ZIP, null);
    }

    /**
     * Also overwrites the in-memory counter, so later tasks continue counting from loadZip.
     */
    public void setDownLoadValue(int loadZip) {
        this.loadZipCount = loadZip;
        UserApp.curApp().setSharePrefParamValue(KEY_LOAD_ZIP, String.valueOf(loadZipCount));
    }

    public DownLoaderUtil(Context context) {
        // One thread: the zips download one after another and the count of finished ones stays exact.
        fixedThreadPool = Executors.newSingleThreadExecutor(); //线程复用，不够的缓存在队列中等待
    }

    public void unPackLoadZip(Context context, String url, String type) {
        // mTask only references the most recently queued task.
        if (fixedThreadPool != null) {
            mTask = new DownLoadTask(url, type);
            fixedThreadPool.execute(mTask);
        }
    }

    class DownLoadTask implements Runnable {
        private String mType;
        private String mUrl;

        public DownLoadTask(String url, String type) {
            this.mUrl = url;
            this.mType = type;
        }

        @Override
        public void run() {
            try {
                Logger.LogD(TAG, "download mUrl=" + mUrl);
                if (mUrl != null && mUrl.length() != 0) {
                    URL tempUrl = new URL(mUrl);
                    URLConnection connection = tempUrl.openConnection();
                    InputStream inputStream = connection.getInputStream();

                    boolean loadSuccess = ComZipFile.unPackZipFile(mType, true, inputStream);
                    Logger.LogD(TAG, "download loadSuccess=" + loadSuccess);
                    if (loadSuccess) {
                        loadZipCount++;
                    }
                } else {
                    // An empty or null URL counts as done, so a slot with no download still lets
                    // the count of eight be reached.
                    loadZipCount++;
                }

                // This needs an exact match: with one failed download among eight tasks, the
                // counter stays at 7 and nothing is copied, and counts past 8 never trigger it
                // again.
                if (loadZipCount == 8) {
                    setDownLoadValue(8);
                    String copyPath = ComZipFile.getDocumentPath("", true); //备份目录
                    String referPath = ComZipFile.getDocumentPath("", false); //解析目录
                    boolean copyImgSuccess = ComZipFile.CopyFilePath(copyPath, referPath);
                    Logger.LogD(TAG, "download copyImgSuccess=" + copyImgSuccess);
                    // The listener must be set before the eighth counted task finishes, or the
                    // callback is missed.
                    if (copyImgSuccess && mCompleteListener != null) {
                        mCompleteListener.onComplete();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logger.LogD(TAG, "download e=" +  e.getMessage());
            }
        }
    }

    public void setCompleteListener(CompleteListener completeListener) {
        this.mCompleteListener = completeListener;
    }

}
