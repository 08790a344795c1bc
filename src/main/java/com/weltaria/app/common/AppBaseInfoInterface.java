package com.weltaria.app.common;

/**
 * 应用基础信息：H5热更新和网络请求头用到的应用、设备与路径信息
 */
public interface AppBaseInfoInterface {
	String getAppId();
	String getPackageName();
	String getOSType();
	String getLanguage();
	boolean isFirstInstall();
	void setFirstInstall(boolean b);
	void setLastUpver(String s);
	String getLastUpver();
	String getZipPath();
	String getDocumentPath();
	String getCopypathRoot();
	String getChnl();
	String getOsVer();
	String getModel();
	String getEncryptVersion();
	String getDever();
	String getEncodeVer();
	String getH5HotUpdateUrl();
	String getZipAssetsName();
	String getZipName();
	String getUNIX();
	String getAppVer();
}
