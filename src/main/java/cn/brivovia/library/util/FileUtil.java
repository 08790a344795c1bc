package cn.brivovia.library.util;

import android.content.Context;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import cn.brivovia.library.log.core.Logger;

public class FileUtil {

    private static final Logger LOG = Logger.getLogger(FileUtil.class.getName());

    static {
        new DecimalFormat("0.0");
        new HashMap<>(0);
    }

    /**
     * 关闭IO
     * @param closeable IO closeable
     */
    public static void closeQuietly(Closeable closeable) {
        // A null argument fails the instanceof test, so null is a no-op. Close failures are
        // logged, not thrown.
        try {
            if (closeable instanceof Closeable && closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            LOG.warn(e);
        }
    }

    /**
     * 递归删除文件
     * @param fileOrDirectory
     */
    private static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isFile()) {
                /* 删除文件 */
                fileOrDirectory.delete();
            } else if (fileOrDirectory.isDirectory()) {
                /* 递归删除文件夹下面的文件 */
                File[] files = fileOrDirectory.listFiles();
                int size = null != files ? files.length : 0;
                for (int i = 0; i < size; i++) {
                    deleteRecursively(files[i]);
                }
            }
            /* 最后删除文件 */
            fileOrDirectory.delete();
        }
    }

    /**
     * 删除一个文件
     * @param path
     */
    public static void deleteFile(String path) {
        // All exceptions are caught and printed here, so callers never learn whether the deletion
        // succeeded.
        try {
            File file = new File(path);
            deleteRecursively(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the storage root is writable and mounted. An exception while reading
     * the state counts as not writable.
     */
    private static boolean isExternalStorageWritable() {

        File directory = Environment.getExternalStorageDirectory();
        boolean isWriteable = directory.canWrite();
        /* 获取存储状态出错时视为不可写 */
        String state;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            return false;
        }
        return state.equals(Environment.MEDIA_MOUNTED) && isWriteable;

    }

    private static File externalApkDirectory;

    /**
     * @param context 上下文
     * @return 如果读写外部储存空间可写，就使用外部储存空间，否则使用内部储存空间.
     */
    public static File getApkDir(Context context) {
        // The chosen directory is cached after the first call, so later calls ignore storage
        // changes.
        if (externalApkDirectory == null) {

            File downloadDirectory = null;
            File apkDirectory = null;

            String downloadPath = Environment.DIRECTORY_DOWNLOADS;
            if (isExternalStorageWritable()) {
                downloadDirectory = context.getExternalFilesDir(downloadPath);
                if (downloadDirectory == null) {
                    // When the system gives no external files directory, a path is built by hand
                    // and created. If it still does not exist, internal storage is used instead.
                    downloadDirectory = new File("/sdcard/Android/data/" + context.getPackageName() + "/files/" + downloadPath);
                    downloadDirectory.mkdirs();
                }
                if (!downloadDirectory.exists()) {
                    downloadDirectory = null;
                }
            }
            if (downloadDirectory == null) {
                /* 外部储存空间不可用时, apk目录保持为空, 之后改用内部储存空间. */
            } else {
                if (!downloadDirectory.exists() || !downloadDirectory.isDirectory()) {
                    downloadDirectory.mkdirs();
                }
                apkDirectory = new File(downloadDirectory, "apk");
                if (!apkDirectory.exists() || !apkDirectory.isDirectory()) {
                    apkDirectory.mkdirs();
                }
            }
            externalApkDirectory = apkDirectory;
            if (externalApkDirectory == null) {
                externalApkDirectory = getInternalApkDir(context);
            }
        }
        // Runs on every call so the directory is recreated if it was deleted after caching.
        externalApkDirectory.mkdirs();
        return externalApkDirectory;
    }

    /**
     * Returns <files>/cache/apk, creating it if needed, or null when the context has no files
     * directory.
     */
    public static File getInternalApkDir(Context context) {
        File apkDirectory = null;
        /* 内部路径 */
        if (null != context.getFilesDir()) {
            File cacheDirectory = new File(context.getFilesDir(), "cache");
            if (!cacheDirectory.exists() || !cacheDirectory.isDirectory()) {
                cacheDirectory.mkdirs();
            }
            apkDirectory = new File(cacheDirectory, "apk");
            if (!apkDirectory.exists() || !apkDirectory.isDirectory()) {
                apkDirectory.mkdirs();
            }
        }
        return apkDirectory;
    }
}
