package com.weltaria.api.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.VolleySingleton;
import com.weltaria.api.utils.FileUtils;
import com.weltaria.api.utils.Logger;
import com.weltaria.api.utils.ResponseData;
import com.weltaria.api.utils.SDKCommonFunc;
import com.weltaria.common.utils.TypeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads a video ad: downloads the video, its end/start cards and icon into the api folder, then
 * reports on the main thread whether the video is there. Hands the ad's fields to VideoAct.
 */
public class VideoController {

	/**
	 * Called once on the main thread after all downloads. It is true only when the video file was
	 * saved.
	 */
	public interface VideoStateListener {
		void LoadSuccess(Boolean isSuccess);
	}

	private Context ctx;
	private ResponseData data;
	private VideoStateListener listener;
	/**
	 * Written by the loader thread, so read these only from LoadSuccess onwards.
	 */
	private String filePath, cadStartFile, cadEndFile, iconFile;

	public VideoController(Context ctx) {
		this.ctx = ctx;
	}

	public void setVideoData(ResponseData data) {
		this.data = data;
	}

	public void setVideoStateListener(VideoStateListener listener) {
		this.listener = listener;
	}

	/**
	 * Each call starts a new thread. setVideoData must run first, or data is null inside the
	 * thread.
	 */
	public void load() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String video = download(data.getVideoVurl(), ".mp4");
				// Stays null on failure, so getFilePath reports a missing video.
				filePath = video == null ? null : FileUtils.getLocatDirPath() + File.separator + video;
				if (data.getVideoCad() != null) {
					for (Map<String, Object> cad : data.getVideoCad()) {
						String file = download(TypeUtil.ObjectToStringDef(cad.get("cAdRes"), null), ".png");
						// Only "end" marks the end card. Every other card overwrites the start
						// card, so the last one wins.
						if ("end".equals(cad.get("occasion"))) cadEndFile = file;
						else cadStartFile = file;
					}
				}
				iconFile = download(data.getIconUrl(), ".png");
				// Cards and icon are optional; only the video decides success.
				final boolean success = video != null;
				// Posted to the main looper so the listener may touch views.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) listener.LoadSuccess(success);
					}
				});
			}
		}).start();
	}

	/**
	 * Saves the URL's content in the api folder (kept from an earlier load) and returns the file
	 * name, or null when there is no URL or the download fails.
	 */
	private String download(String url, String defaultAppend) {
		if (TextUtils.isEmpty(url)) return null;
		String name = SDKCommonFunc.getUrlFileName(url, defaultAppend);
		File file = new File(FileUtils.getLocatDirPath(), name);
		// An existing file is reused with no size or content check, so a cached name returns
		// without any network use.
		if (file.exists()) return name;
		// Writes to a .part file and renames it at the end, so a half-finished download never sits
		// under the final name.
		File part = new File(file.getPath() + ".part");
		try {
			InputStream in = new URL(VolleySingleton.rewriteToServer(url)).openStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
			out.close();
			in.close();
			// A failed rename returns null, like a failed download.
			return part.renameTo(file) ? name : null;
		} catch (Exception e) {
			Logger.LogD("video", "download failed " + url + " : " + e);
			// Removes the partial file so the next load starts over.
			part.delete();
			return null;
		}
	}

	public static void deleteFile(File file) {
		if (file != null && file.exists()) file.delete();
	}

	public String getFilePath() { return filePath; }
	public int getVideoDura() { return data.getVideoVdura(); }
	/**
	 * Copies that are never null: a missing map becomes an empty HashMap, which is Serializable
	 * for the bundle.
	 */
	public HashMap<String, Object> getPgtMap() { return copy(data.getVideoPgtd()); }
	public HashMap<String, Object> getEvtMap() { return copy(data.getVideoEvt()); }
	public HashMap<String, Object> getTrackMap() { return copy(data.getTracking()); }
	public String getCadStartFile() { return cadStartFile; }
	public String getCadEndFile() { return cadEndFile; }
	public String getDeepLink() { return data.getAdDeepLink(); }
	public int getUrlAtt() { return TypeUtil.ObjectToIntDef(data.getActionType(), 0); }
	/**
	 * Requires urlAction to be non-null.
	 */
	public String getUrlAtu() { return TypeUtil.ObjectToStringDef(data.getUrlAction().get("atu"), null); }
	public int getClickPosType() { return data.getClickPositionType(); }
	public String getDlPkg() { return data.getDownloadPackageName(); }
	public int getKeepTime() { return data.getVideoKeep(); }
	public String getIconFile() { return iconFile; }
	public String getTitle() { return data.getTitle(); }
	public String getSubhead() { return data.getSubhead(); }
	public String getText() { return data.getText(); }

	private static HashMap<String, Object> copy(Map<String, Object> map) {
		return map == null ? new HashMap<String, Object>() : new HashMap<String, Object>(map);
	}
}
