/*
 * Copies native libraries for one ABI out of the installed APK into a directory: it finds the APK
 * path through PackageManager, scans the APK's zip entries and writes every .so under lib/<abi>/
 * to the output directory, returning whether the scan completed.
 */
package cn.brivovia.library.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.brivovia.library.log.core.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 提取so文件
 * 
 */
public class ApkSoExtractor {
	private final static Logger logger = Logger.getLogger(ApkSoExtractor.class
			.getName());

	/**
	 * Returns false for a null context, an empty output path, an unknown APK path or any I/O
	 * error; true means the whole APK was scanned, even if no entry matched.
	 */
	public static boolean extractSoLibs(Context context, String abi,
			String outputPath) {
		if (context == null || TextUtils.isEmpty(outputPath)) {
			return false;
		}
		final int BUFFER = 1024;
		byte data[] = new byte[BUFFER];
		String apkFilePath = null;
		ZipInputStream zipIn = null;
		boolean isUnzipSuccess = false;
		PackageManager packageManager = context.getPackageManager();
		try {
			ApplicationInfo appinfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
			apkFilePath = appinfo.sourceDir;
		} catch (Exception e) {
			logger.error(e);
		}
		try {
			File f = new File(outputPath);
			if (!f.exists()) {
				f.mkdirs();
			}
			if(null != apkFilePath){
				zipIn = new ZipInputStream(new FileInputStream(apkFilePath));
			}
			ZipEntry entry = null;
			File zipoutputfile = null;
			FileOutputStream zos = null;
			String checkPath = "lib/" + abi + "/";

			if (zipIn != null) {
				while ((entry = zipIn.getNextEntry()) != null) {
					String name = entry.getName();
					// For abi arm64-v8a, entry lib/arm64-v8a/libfoo.so becomes
					// outputPath/libfoo.so; entries for other ABIs and non-.so files are skipped.
					if (null != name && name.endsWith(".so") && name.startsWith(checkPath)) {
						name = name.substring(checkPath.length());
						zipoutputfile = new File(outputPath + File.separator
								+ name);
						zos = new FileOutputStream(zipoutputfile);
						int len = 0;
						// read on a ZipInputStream stops at the end of the current entry, so this
						// loop copies exactly one file.
						while ((len = zipIn.read(data)) > 0) {
							zos.write(data, 0, len);
						}
						zos.close();
					}
					zipIn.closeEntry();
				}
				logger.info("unzipApkForGetSo success.");
				isUnzipSuccess = true;
			}
		} catch (Exception e) {
			logger.error(e);
		} finally {
			if (null != zipIn) {
				try {
					// Closing the zip stream also closes the FileInputStream it wraps.
					zipIn.close();
				} catch (IOException e) {
					logger.error(e);
				}
			}
		}
		return isUnzipSuccess;
	}
}
