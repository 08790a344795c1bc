/*
 * Copies the zip bundled in the app's assets to zipPath plus zipName and unpacks it into
 * documentPath, creating both folders first. Any I/O failure reaches the caller as an IOException.
 */
package com.weltaria.app.common.html;

import android.content.Context;

import com.weltaria.app.common.ziputil.ComZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

//把压缩包文件war.zip copy到本地的指定目录 ，然后解压到指定的目录
public class H5LocalInitializer {
	//初始化本地压缩包并解压到指定的目录
    public static void initLocalH5(Context activity,String zipAssetsName
    		,String zipPath,String zipName,String documentPath) throws IOException {
        decomH5(activity, zipAssetsName ,zipPath ,zipName ,documentPath);
    }

    private static void decomH5(Context activity,String zipAssetsName
    		,String zipPath,String zipName,String documentPath) throws IOException {
    	InputStream is;
    	File zipFile = new File(zipPath);
    	if(!zipFile.exists())
    		zipFile.mkdirs();
    	
		// zipPath must end with a separator because the name is appended directly; createNewFile
		// leaves an existing file in place.
		zipFile = new File(zipPath+zipName);
		zipFile.createNewFile();
		is = activity.getAssets().open(zipAssetsName);
		ComZipUtil.writeStreamToFile(is, zipFile);
		
    	File downLoadZipFile = new File(documentPath);
    	
    	if(!downLoadZipFile.exists())
    		downLoadZipFile.mkdirs();
        ComZipUtil.decompressionZip(zipPath+zipName, documentPath);
    }
}
