/*
 * Supplies the device, app and storage facts that the H5 hot-update flow needs, leaving only
 * getContext to subclasses. Each context-based getter calls getContext again, so a subclass must
 * return a live Context before any of them runs. The first-install flag and the last update
 * version are kept in the app's SharedPreferences through GlobalComUtil. The zip and document
 * folders are built from the parent of the app's files directory, and the other values are fixed
 * strings or build constants.
 */
package com.weltaria.app.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.weltaria.common.UserApp;

public abstract class AppBaseInfoParent implements AppBaseInfoInterface {
	// 是否首次安装
    public static final String SPKEY_FIRST_INSTALL = "first_install";
    private static final String SPK_H5_VERSION_SAVE = "h5_version_save";
    private static final String UNIX = "unix";
    public static final String DEVER = "2";
    /**
     * Not final, unlike its neighbours, so assigning it changes what getEncryptVersion returns for
     * every instance from then on.
     */
    public static String ENCRYPT_VERSION = "1";
    public static final String ZIP_NAME = "war.zip";
    /**
     * Not final; getH5HotUpdateUrl reads it on each call, so reassigning it changes where later
     * update requests go.
     */
    public static String HOT_PATCH_URL = "http://hotpatch.example/HotPatchServer/hotpatch/quary.do";
    
    public abstract Context getContext();
    //packageName
    @Override
    public String getPackageName() {
    	return UserApp.getAppPkgName(getContext());
    }
    //操作系统类型
    @Override
    public String getOSType() {
    	return "1";
    }
    //String当前语言
    @Override
    public String getLanguage() {
    	return UserApp.getOsLanguage(getContext());
    }
    //是否第一次安装
    @Override
    public boolean isFirstInstall() {
    	// Defaults to true while the key has never been written, so a fresh install counts as
    	// first install until false is stored.
    	return GlobalComUtil.getSharePrefParamValue(getContext(), SPKEY_FIRST_INSTALL, true);
    }
    //维护是否是第一次安装
    @Override
    public void setFirstInstall(boolean b){
    	GlobalComUtil.setSharePrefParamValue(getContext(), SPKEY_FIRST_INSTALL, b);
    }
    //String上一次更新（H5热更新）的版本，首次获取时返回常量默认值
    @Override
    public void setLastUpver(String s){
    	GlobalComUtil.setSharePrefParamValue(getContext(), SPK_H5_VERSION_SAVE, s);
    }
    @Override
    public String getLastUpver() {
    	// Until setLastUpver stores a value, the default "1" is returned and sent to the server as
    	// lastupver.
    	return GlobalComUtil.getSharePrefParamValue(getContext(), SPK_H5_VERSION_SAVE, "1");
    }
    //热更新文件ZIP包保存路径
    @Override
    public String getZipPath() {
        // The parent of the files directory is the app data folder, e.g. "/data/x/files" gives
        // "/data/x" and so "/data/x/save_zip/". The result always ends with a slash because
        // callers append the zip name directly.
        String cacheRootPath = getContext().getFilesDir().getParent();
        if(cacheRootPath.endsWith("/")){
        	return cacheRootPath+"save_zip/";
        }else{
        	return cacheRootPath+"/save_zip/";
        }
    }   
    //热更新文件夹
    @Override
    public String getDocumentPath() {
        // Same rule as getZipPath, so the document folder also ends with a slash for appending
        // names.
        String cacheRootPath = getContext().getFilesDir().getParent();
        if(cacheRootPath.endsWith("/")){
        	return cacheRootPath+"save_document/";
        }else{
        	return cacheRootPath+"/save_document/";
        }
    }
    // 热更新文件夹的file://地址
    @Override
    public String getCopypathRoot() {
    	return "file://"+ getDocumentPath();    		
    }
    //用来区分渠道的字段 
    @Override
    public String getChnl() {
    	return UserApp.getAppChannelStatic();
    }
    //操作系统版本
    @Override
    public String getOsVer(){
    	// API level as a decimal string, e.g. level 30 gives "30".
    	return String.valueOf(Build.VERSION.SDK_INT);
    }
    //设备类型
    @Override
    public String getModel(){
    	return Build.MODEL;
    }
    //加密版本
    @Override
    public String getEncryptVersion() {
        return ENCRYPT_VERSION;
    }
    @Override
    public String getDever() {
        return DEVER;
    }
    @Override
    public String getEncodeVer() {
        return "1";
    }
    //H5热更新访问地址
    @Override
    public String getH5HotUpdateUrl() {
    	return HOT_PATCH_URL;
    }
    @Override
    public String getZipAssetsName() {
        return ZIP_NAME;
    }
    @Override
    public String getZipName() {
        return ZIP_NAME;
    }
    @Override
	public String getUNIX(){
    	return UNIX;
    }
    @Override
    public String getAppVer() {
    	// Stays empty if the package is not found, so an empty appver is returned instead of an
    	// exception.
    	String appVer = "";
		try {
			appVer = getContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVer;
	}
    public String getImageCacheSDPath() {
        String cachePath;
        // Uses app external storage when it is mounted or not removable; otherwise falls back to a
        // Pictures folder under the app data folder.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = getContext().getExternalCacheDir().getPath();
        } else {
            cachePath = getContext().getFilesDir().getParent() + "/" + Environment.DIRECTORY_PICTURES;
        }
        return cachePath;
    }
    public String getImageResourcePath() {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        } else {
            cachePath = getContext().getFilesDir().getParent() + "/" + Environment.DIRECTORY_PICTURES;
        }
        return cachePath;
    }
}
