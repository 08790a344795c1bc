/*
 * Downloads an APK from a URL through the system DownloadManager into the app's external Downloads
 * directory, installs it, and reports each stage through TrackUtils with the given tracking map.
 * downloadAPK is the entry point: it opens the target package if it is already installed, installs
 * a file already marked complete, or enqueues a download and registers receiverDownload. On a
 * completion broadcast that receiver calls checkDownloadStatus, which marks the file complete in
 * shared preferences and calls installAPK. installAPK registers receiverInstall, which reports
 * download_install when the expected package is added or replaced. track unregisters the
 * receivers, and a failed download is reported to Bugly and the URL opened in a viewer.
 */
package com.weltaria.api.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class DownLoadUtils {
    /**
     * Static, so every constructor overwrites it for all instances; it ends with a separator so a
     * file name can be appended directly, and the static isInsideDownloadDir reads it.
     */
    private static String downloadRootDir;
    private String fileName;
    private Context ctx;
    private String url;
    private int mApiID;
    /**
     * Id returned by DownloadManager.enqueue; checkDownloadStatus queries only this id.
     */
    private long mTaskId;
    private String mDlpkg;
    /**
     * Package name read from the downloaded APK in installAPK; receiverInstall compares broadcast
     * package names against it.
     */
    private String packageName;
    /**
     * Event payload for TrackUtils.doTrack; when it is null, track reports nothing and unregisters
     * no receiver.
     */
    private Map<String, Object> mTrackMap;
    private TrackUtils trackUtils;
    private DownloadManager downloadManager;
    /**
     * Shared-preference key reset to 0 on every broadcast that receiverDownload gets.
     */
    private final String KEY_LOAD_SUM = "key_load_sum";
    /**downloadmanager下载广播*/
    private BroadcastReceiver receiverDownload;
    /**安装结果广播*/
    private BroadcastReceiver receiverInstall;
    /**
     * These flags make each unregister call happen only for a receiver that is currently
     * registered.
     */
    private boolean mHasRegisterDownload;
    private boolean mHasRegisterInstall;
    public DownLoadUtils(Context ctx, String url, ResponseData data, TrackUtils trackUtils) {
        receiverDownload = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.LogD(Logger.TAG, " receiverDownload  ");
                // This runs before the null check, so it happens even for an empty intent.
                UserApp.curApp().setSharePrefParamIntValue(KEY_LOAD_SUM, 0);

                if(intent == null || intent.getAction() == null) {return;}
                if(TextUtils.equals(
                        DownloadManager.ACTION_DOWNLOAD_COMPLETE,
                        intent.getAction())){
                    // The broadcast is not matched by id here; checkDownloadStatus looks up
                    // mTaskId itself.
                    checkDownloadStatus(context);
                }
            }
        };
        receiverInstall = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.LogD(Logger.TAG, "receiverInstall intent ： "+intent);
                if(intent == null || intent.getAction() == null) {return;}
                Logger.LogD(Logger.TAG, "receiverInstall intent.getAction() ： "+intent.getAction());
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    String dataString = intent.getDataString();
                    // The data string has the form package:name, so splitting on the colon keeps
                    // the name; for example package:com.example.app becomes com.example.app.
                    if(dataString.split(":").length > 1) {
                        dataString = dataString.split(":")[1];
                    }
                    Logger.LogD(Logger.TAG, String.format("packageName = %s, 安装应用:%s", packageName, dataString));
                    // packageName stays null until installAPK reads it, so installs seen before
                    // that never match.
                    if(TextUtils.equals(packageName, dataString)) {
                        track("download_install");
                    }
                }
                else if(intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)){//覆盖安装
                    String dataString = intent.getDataString();
                    Logger.LogD(Logger.TAG, String.format("packageName = %s, 覆盖安装应用 = %s", packageName, dataString));
                    if(dataString.split(":").length > 1) {
                        dataString = dataString.split(":")[1];
                    }
                    if(TextUtils.equals(packageName, dataString)) {
                        track("download_install");
                    }
                }
            }
        };
        this.ctx = ctx;
        this.url = url;
        this.trackUtils = trackUtils;
        if(data != null) {
            // With null data, fileName, mDlpkg and mTrackMap stay null.
            setValue(data.getDownloadPackageName(), data.getTracking(), data.getAtuFileName());
            setApiId(data.getAdapterId());
        }
        Logger.LogD(Logger.TAG, "installAPK url: " + url);
        Logger.LogD(Logger.TAG, "installAPK fileName : " + fileName);

        // Computed here because it needs the Context; downloaded files are saved directly under
        // this directory.
        downloadRootDir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator;
        Logger.LogD(Logger.TAG, "installAPK downloadRootDir : " + downloadRootDir);
    }

    public void setValue(String mDlpkg, Map<String, Object> mTrackMap, String fileName) {
        Logger.LogD(Logger.TAG, "setValue dlpkg: " + mDlpkg);
        this.mDlpkg = mDlpkg;
        this.mTrackMap = mTrackMap;
        this.fileName = fileName;
    }

    public void setApiId(int mApiID) {
        this.mApiID = mApiID;
    }

    public void downloadAPK() {
        Logger.LogD(Logger.TAG, "installAPK mDlpkg: " + mDlpkg);
        // If the target package is already on the device, it is opened instead of being downloaded
        // again.
        if(SDKCommonFunc.checkInstallPkg(ctx, mDlpkg)) {
            track("download_open");
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(mDlpkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_MAIN);
            if(ctx != null)
                ctx.startActivity(intent);
            return;
        }
        // The file name comes from the response data; the check below rejects names that resolve
        // outside the Downloads directory.
        String filePath = downloadRootDir + fileName;
        File file = new File(filePath);
        if (!isInsideDownloadDir(file)) {
            Logger.LogD(Logger.TAG, "invalid fileName : " + fileName);
            return;
        }
        Logger.LogD(Logger.TAG,  "file.exists() : " + file.exists() );

        if (file.exists()) {
            Logger.LogD(Logger.TAG,  "fileName : " + fileName);
            // The preference keyed by fileName is set to 1 only after a successful download, so an
            // existing file without it is treated as a download still running.
            String loadNum = UserApp.curApp().getSharePrefParamValue(fileName, null);
            Logger.LogD(Logger.TAG, "loadNum : " + loadNum);
            if(TextUtils.isEmpty(loadNum)) {
                installAPK(file, false);
            } else
                installAPK(file, true);
        } else {
            try {
                Toast.makeText(ctx, "开始下载", 200).show();
                track("download_begin");

                // Registered before enqueuing so the receiver is in place when the completion
                // broadcast arrives.
                registerDownLoadReceiver();//注册下载广播

                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(url));
                request.setAllowedOverRoaming(false);
                // Saves to the same path that downloadAPK checks on its next call and that
                // checkDownloadStatus installs from.
                request.setDestinationUri(Uri.fromFile(file));
                // 设置文件类型
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                // The MIME type is looked up from the URL's extension; for an unknown extension it
                // is null.
                String mimeString = mimeTypeMap
                        .getMimeTypeFromExtension(MimeTypeMap
                                .getFileExtensionFromUrl(url));
                request.setMimeType(mimeString);
                request.setVisibleInDownloadsUi(true);
                request.setTitle(fileName);
                request.setDescription("");

                downloadManager = (DownloadManager) ctx
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                // The id is kept so checkDownloadStatus can query this download's status.
                mTaskId = downloadManager.enqueue(request);
            } catch (Exception e) {
            }
        }
    }

    private static boolean isInsideDownloadDir(File file) {
        try {
            // The separator is appended so a sibling directory whose name only starts with the
            // same text, like Download2, does not pass; canonical paths resolve .. first, so root
            // /d/Download/ plus ../x.apk gives /d/x.apk and returns false.
            String base = new File(downloadRootDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    private void checkDownloadStatus(Context context) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(mTaskId);
        Cursor c = downloadManager.query(query);
        // Only the first row is read; an empty cursor means the id is unknown, and nothing
        // happens.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                // Paused and pending fall through to the running case, so each logs its own
                // message plus those below it before the break.
                case DownloadManager.STATUS_PAUSED:
                    Logger.LogD(Logger.TAG, ">>>下载暂停");
                case DownloadManager.STATUS_PENDING:
                    Logger.LogD(Logger.TAG, ">>>下载延迟");
                case DownloadManager.STATUS_RUNNING:
                    Logger.LogD(Logger.TAG, ">>>正在下载");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Logger.LogD(Logger.TAG, ">>>下载完成");

                    String filePath = downloadRootDir + fileName;
                    if (!isInsideDownloadDir(new File(filePath))) {
                        Logger.LogD(Logger.TAG, "invalid fileName : " + fileName);
                        break;
                    }
                    // track unregisters receiverDownload on this event.
                    track("download_access");
                    Logger.LogD(Logger.TAG, "STATUS_SUCCESSFUL  fileName : " + fileName);
                    // Marks the file complete, so a later downloadAPK installs it instead of
                    // showing the in-progress toast.
                    UserApp.curApp().setSharePrefParamValue(fileName, "1");
                    installAPK(new File(filePath), true);
                    break;
                case DownloadManager.STATUS_FAILED:
                    Logger.LogD(Logger.TAG, ">>>下载失败");

                    // track unregisters receiverDownload on this event before the URL is handed
                    // off.
                    track("download_fail");
                    downloadFail();
                    break;
            }
        }
    }

    private void downloadFail() {
        Logger.LogD(Logger.TAG, "api广告点击下载失败"+"mApiID:"+mApiID+" "+"url:"+url);
        // The Throwable is never thrown; it only carries the message for CrashReport.
        Throwable throwable =new Throwable("api广告点击下载失败"+"mApiID:"+mApiID+" "+"url:"+url);
        BuglyLog.e("Download failed","api广告点击下载失败"+" "+"mApiID:"+mApiID+" "+"url:"+url);
        CrashReport.postCatchedException(throwable);

        // Opens the URL in whatever app handles ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK lets a
        // non-Activity context start it.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    protected void installAPK(File file, boolean isDownloaded) {
        if (ctx == null){
            Logger.LogD(Logger.TAG, "ctx为空");
            return;
        }
        if (!file.exists()) {
            Logger.LogD(Logger.TAG, "文件不存在:" + file.getPath());
            return;
        }
        // false means the file exists but its completion flag was not set, so installation waits.
        if (!isDownloaded){
            Toast.makeText(ctx, "正在下载", 200).show();
            return;
        }

        try {
            Logger.LogD(Logger.TAG, "installAPK : " + file.getPath());
            // Must be set before the install receiver is registered, since that receiver matches
            // broadcasts against it.
            packageName = getInstallPackageName(ctx, file.getAbsolutePath());
            registerInstallReceiver();
            BaseActivityHelper.installApk(ctx, file);
        } catch (Exception e) {
            Logger.LogD(Logger.TAG, "安装异常" + e.getMessage());
        }
    }

    /**
     * Reads the APK archive without installing it; returns null when the file is not a readable
     * package.
     */
    public String getInstallPackageName(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            return info.applicationInfo.packageName;
        }
        return null;
    }

    private void track(String event) {
        if (trackUtils != null && mTrackMap != null) {
            Logger.LogD(Logger.TAG, "下载类App上报：" + event);
            trackUtils.doTrack(mTrackMap, event, null);
            // Each receiver is unregistered after the event that ends its job: download end for
            // receiverDownload, install for receiverInstall; this happens only when tracking data
            // is present.
            if("download_fail".equals(event) || "download_access".equals(event)) {
                this.unregisterDownLoadReceiver();
            } else if("download_install".equals(event)) {
                this.unregisterInstallReceiver();
            }
        } else {
            Logger.LogD(Logger.TAG, "下载类上报对象错误，请程序员检查代码.");
        }
    }

    private void registerDownLoadReceiver(){
        if(receiverDownload!=null){
            Logger.LogD(Logger.TAG, "注册下载广播");
            IntentFilter intentFilter = new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            if(ctx != null) {
                ctx.registerReceiver(receiverDownload, intentFilter);
                mHasRegisterDownload = true;
            }
        }
    }

    private void unregisterDownLoadReceiver(){
        if(receiverDownload!=null){
            Logger.LogD(Logger.TAG, "解绑下载广播");
            if(ctx!=null && mHasRegisterDownload) {
                ctx.unregisterReceiver(receiverDownload);
                mHasRegisterDownload = false;
            }
            // Set to null, so registerDownLoadReceiver does not register again for this instance.
            receiverDownload = null;
        }
    }

    private void registerInstallReceiver(){
        Logger.LogD(Logger.TAG, "注册安装广播");
        // The flag stops a second registration when installAPK runs more than once.
        if(ctx!=null&&receiverInstall!=null && mHasRegisterInstall == false) {
            Logger.LogD(Logger.TAG, "注册安装广播");
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);//安装广播
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);//覆盖安装
            // Package broadcasts carry a package: data URI, so the filter needs this scheme to
            // match them.
            filter.addDataScheme("package");
            ctx.registerReceiver(receiverInstall,filter);
            mHasRegisterInstall = true;
        }
    }

    private void unregisterInstallReceiver(){
        if(ctx!=null&&mHasRegisterInstall&&receiverInstall!=null){
            Logger.LogD(Logger.TAG, "解绑安装广播");
            ctx.unregisterReceiver(receiverInstall);
            mHasRegisterInstall = false;
            // Set to null, so later registerInstallReceiver calls do nothing.
            receiverInstall = null;
        }
    }
}
