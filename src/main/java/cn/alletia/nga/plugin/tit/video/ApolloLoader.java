/*
 * Points the Apollo player at a native-library folder inside the app's data directory and reports
 * whether the ffmpeg library is present there. One lazily created instance is shared, and
 * prepareLibrary both sets the global so path and returns the existence check, so every call has
 * that side effect.
 */
package cn.alletia.nga.plugin.tit.video;

import android.content.Context;
import android.os.Environment;

import com.UCMobile.Apollo.Global;

import java.io.File;

import cn.brivovia.library.log.core.Logger;

/**
 * 加载Apollo的加载器
 */
public class ApolloLoader {

    private static final Logger logger = Logger.getLogger(ApolloLoader.class.getName());

    /**
     * app 内部的存储lib地址
     */
    private String dataDir;

    /**
     * apollo 7z文件路径
     */
    private String apollo7zPath = new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/apollo.lib.7z").toString();

    private static ApolloLoader instance = null;

    public static ApolloLoader getInstance() {
        if (instance == null)
            instance = new ApolloLoader();
        return instance;
    }

    public final synchronized boolean prepareLibrary(Context context) {
        dataDir = context.getApplicationInfo().dataDir + "/ngalib";
        /*
         * 在调用Apollo之前需要先设置Apollo的so库所在目录
         */
        Global.gApolloSoPath = dataDir + "/armeabi";
        // False when the file is absent; nothing is extracted or copied here.
        return new File(dataDir + "/armeabi/libffmpeg.so").exists();
    }
}
