/*
 * Resolves app-specific storage directories through the current UserApp instance.
 */
package com.weltaria.api.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.weltaria.common.UserApp;

public class FileUtils {
	private static final String TAG = "FileUtils";
	/**
	 * 存储目录名
	 */
	public static final String LOCATDIR = "api";

	/**
	 * 存储位置, 外部不可用时使用内部目录
	 * 
	 * @return String
	 */
	public static String getLocatDirPath() {
		// Uses the external api directory first.
		String path = null;
		try {
			path = UserApp.curApp().getExternalFilesDir(LOCATDIR)
					.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.LogD(TAG, " e : " + e.getMessage());
			path = null;
		}
		// An empty or null path, including one left after an exception, switches to the internal
		// files directory.
		if (TextUtils.isEmpty(path)) {
			path = UserApp.curApp().getFilesDir().getAbsolutePath();
		}
		return path;
	}

	/**
	 * 下载存储位置
	 *
	 * @return String
	 */
	public static String getExternalDownload() {
		// Unlike getLocatDirPath this has no internal fallback; the result is null when the
		// external directory lookup fails.
		String path = null;
		try {
			path = UserApp.curApp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
					.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.LogD(TAG, " e : " + e.getMessage());
			path = null;
		}
		return path;
	}
}
