/*
 * Static helpers for file and asset I/O: reading a whole file into a byte array, writing a byte
 * array to a file, testing whether an asset opens, checking free space on external storage with a
 * toast on failure, and copying or closing streams. loadAssestPicBitmap chains copy and
 * closeStream to decode an asset image. The only shared state is the IO_BUFFER_SIZE constant.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.weltaria.common.UserApp;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.ByteArrayBuffer;

public class FilesUtil {

	/**
	 * 4 * 1024 = 4096 bytes. It is the chunk size in copy and the buffer size in
	 * loadAssestPicBitmap.
	 */
	public static final int IO_BUFFER_SIZE = 4 * 1024; // 4k

	/** 读数据 **/
	public static byte[] readData(String filePath, String fileName) throws IOException {
		// Plain concatenation, so filePath must end with a separator, e.g. "/data/" + "a.bin".
		filePath = filePath + fileName;
		File f = new File(filePath);
		ByteArrayBuffer baf = null;
		// A missing file returns null rather than throwing, so callers must check for null. An
		// existing empty file yields a zero-length array.
		if (f.exists()) {
			InputStream is = new FileInputStream(f);
			baf = new ByteArrayBuffer(1024);
			int current = 0;
			byte[] buf = new byte[1024];
			while ((current = is.read(buf)) != -1) {
				baf.append(buf, 0, current);
			}
			is.close();
		} else
			return null;

		return baf.toByteArray();
	}

	/** 写数据 **/
	public static void saveData(String filePath, String fileName, byte[] data) throws IOException {
		// 如果不存在则建个
		File f = new File(filePath + fileName);
		// FileOutputStream below replaces any existing content, so data is never appended.
		if (!f.exists()) {
			f.createNewFile();
		}

		// 写数据
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(data);
		fos.close();
	}

	/**
	 * 判断资产文件是否存在
	 * */
	public static boolean assetFileExists(Context ctx, String filePath) {
		AssetManager am = ctx.getAssets();
		try {
			// Existence is inferred only from whether open throws IOException.
			am.open(filePath);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	public static boolean checkStorage(Context context, long requeseSize){
		boolean hasEnoughSpace = false;
		
		// Only MEDIA_MOUNTED counts as usable, so a read-only mount is reported as unavailable.
		boolean sdCardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(!sdCardExit){
			UserApp.showToast(context, "SD卡不可用，检查是否存在SD卡。或者检查USB连接方式是否为磁盘驱动器方式。");
		}else{
			// 获取可用存储空间：sdcard的可用空间
			File fileRoot = Environment.getExternalStorageDirectory();
			android.os.StatFs statfs = new android.os.StatFs(fileRoot.getPath()); 
			// 获取Block的SIZE 
			long blocSize = statfs.getBlockSize(); 
			// 可使用的Block的数量
			long availaBlock = statfs.getAvailableBlocks(); 
			// Free bytes are block size times available blocks, e.g. 4096 × 1000 = 4,096,000. Both
			// values are long, so the product is computed in long.
			long blockTotalsize = blocSize * availaBlock; 
			long size = blockTotalsize; 
			Log.e("手机可用空间", size+"");
			// Returns true only when free space is strictly greater than requeseSize.
			if(size <= requeseSize){
				UserApp.showToast(context, "存贮空间不足，请卸载部分应用或者删除一些文件释放存贮空间！");
			}else{
				hasEnoughSpace = true;
			}
		}

		// Returns false when storage is not mounted or is too small, and a toast has been shown in
		// either case.
		return hasEnoughSpace;
	}

	public static void closeStream(Closeable closeable) {
		try {
			// Null is ignored and close errors are only printed, so calls in finally blocks never
			// throw.
			if (closeable != null)
				closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Neither stream is closed here. An IOException is swallowed, so the caller cannot tell a
	 * partial copy from a full one.
	 */
	public static void copy(InputStream inStream, OutputStream outStream) {
		try {
			byte[] buffer = new byte[IO_BUFFER_SIZE];
			int read = 0;
			while ((read = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Bitmap loadAssestPicBitmap(String path, String name, Context ctx) {
		InputStream inStream = null;
		OutputStream outStream = null;
		Bitmap bitmap = null;
		try {
			inStream = ctx.getResources().getAssets().open(path + "/" + name);
			ByteArrayOutputStream outstr = new ByteArrayOutputStream();
			outStream = new BufferedOutputStream(outstr, IO_BUFFER_SIZE);
			copy(inStream, outStream);
			// The flush pushes the last buffered bytes (up to 4096) into outstr; without it,
			// toByteArray would miss them.
			outStream.flush();
			byte[] imgbyte = outstr.toByteArray();
			// bitmap stays null if the asset fails to open or the bytes do not decode as an image.
			bitmap = BitmapFactory.decodeByteArray(imgbyte, 0, imgbyte.length);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(inStream);
			closeStream(outStream);
		}
		return bitmap;
	}
}
