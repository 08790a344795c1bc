/*
 * Resolves the app's channel string and its two integer IDs, and keeps copies in shared
 * preferences and in an in-memory map that is mirrored to a params.json file under the public
 * Downloads folder. getAppChannel tries stored values first. Only when none exist does it parse
 * the manifest "UMENG_CHANNEL" meta-data, picking one channel either by index or by weight, and
 * saveChannelToSP then writes the result to every store. The file map is loaded once into a static
 * cache and written back on the app thread pool. hasStoragePermission gates both steps, and as
 * shown it returns false, so the map stays empty and no file is read or written.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChannelUtil {
	public static final String TAG = "DBT-ChannelUtil";

	/**
	 * Set while a background params.json write is queued or running, so saveSDCardParams skips new
	 * requests until it clears.
	 */
	private boolean isSaveSDCardParamsIng;
	/**
	 * Static cache of the params.json contents, shared by all instances; it is null until the
	 * first getSDCardParamCacheMap call and never null afterwards.
	 */
	private static Map sdCardParamMap;

	private static ChannelUtil instance;
	/**
	 * Lazily creates the single instance with double-checked locking on the class.
	 */
	public static ChannelUtil instance() {
		if (instance == null) {
			synchronized(ChannelUtil.class) {
				if (instance == null) {
					instance = new ChannelUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * Lookup order is the "apptool_channel" preference, then the SD cache "UMENG_CHANNEL", then
	 * the "UMENG_CHANNEL" preference (copied into the SD cache), and only then the manifest.
	 * Because saveChannelToSP writes that preference, the random pick normally happens once and
	 * later calls return the stored value. Returns "" when the meta-data is empty, when no
	 * weighted range matches, or on any exception, which also shows a toast.
	 */
	public String getAppChannel() {
		String channel = UserApp.getSharePrefParamValue(UserApp.curApp(), "apptool_channel", "");
		if (!TextUtils.isEmpty(channel)) {
			return channel;
		}

		channel = getSDCardParamValue("UMENG_CHANNEL", "");
		if (!TextUtils.isEmpty(channel)) {
			return channel;
		} else {
			channel = UserApp.curApp().getSharePrefParamValue("UMENG_CHANNEL", "");
			if (!TextUtils.isEmpty(channel)) {
				saveSDCardParamValue("UMENG_CHANNEL", channel);
				return channel;
			}
		}

		int channelId;
		try {
			//Manifest中配置的渠道
			String mateDataChannel = getMetaDataChannel();
			if(TextUtils.isEmpty(mateDataChannel)) {
				Log.e(TAG, "渠道(channel)为空");
				return "";
			} else if(mateDataChannel.contains("|") && !mateDataChannel.contains(":")) {
				// Unweighted list such as "a|b|c": one entry is picked by index. Only index 0
				// rolls the extra 0/1 ad flag; other indices store -1.
				Log.d(TAG, "多渠道。没有比例" + mateDataChannel);
				String[] channelArr = mateDataChannel.split("\\|");
				int index = CommonUtil.getRandom(0, channelArr.length - 1);
				String channel1 = channelArr[index];
				if (index == 0) {
					// An adFlag of 1 stores the getChannelEndWith9 variant and 0 stores the plain
					// name; both record the flag.
					int adFlag = CommonUtil.getRandom(0, 1);
					if (adFlag != 0) {
						return saveChannelToSP(getChannelEndWith9(channel1), index, adFlag);
					}

					return saveChannelToSP(channel1, index, adFlag);
				}

				return saveChannelToSP(channel1, index, -1);
			} else if(mateDataChannel.contains("|") && mateDataChannel.contains(":")) {
				Log.d(TAG, "多渠道。有比例：" + mateDataChannel);
			} else {
				// Reached by any value without "|", including one with ":" such as "a:5", which is
				// then used literally. The ad flag is rolled here too, with index -1.
				Log.d(TAG, "只有单一渠道：" + mateDataChannel);
				int adFlag = CommonUtil.getRandom(0, 1);
				if (adFlag == 0) {
					return saveChannelToSP(mateDataChannel, -1, adFlag);
				}

				return saveChannelToSP(getChannelEndWith9(mateDataChannel), -1, adFlag);
			}

			// Weighted list such as "a:30|b:70": each name:number pair becomes a bean whose id is
			// its match order, and text that does not match the pattern is skipped. A number too
			// large for int throws and lands in the catch.
			Matcher matcher = CHANNEL_PATTERN.matcher(mateDataChannel);
			//存放ChannelRendomBean集合
			List<ChannelRendomBean> channelRateList = new ArrayList<ChannelRendomBean>();
			//总比例
			int rateSum = 0;
			//循环匹配结果
			int id = 0;
			while (matcher.find()) {
				//获取，以冒号为分隔符前后两部分
				String channelVal = matcher.group(1);
				int rateNum = Integer.valueOf(matcher.group(2));
				rateSum += rateNum;
				ChannelRendomBean channelRandomBean = new ChannelRendomBean(id,rateNum,channelVal);
				channelRateList.add(channelRandomBean);
				id++;
			}
			// Math.random is in [0,1), so with a positive total some range always contains it.
			Double rand = Math.random();
			Log.d(TAG, "渠道随机数：" + rand);
			//分配比例计算
			int rateCount = 0;
			for (int i = 0; i < channelRateList.size(); i++) {
				ChannelRendomBean bean = channelRateList.get(i);
				// Cumulative ranges: for "a:30|b:70", a gets [0,0.3] and b gets [0.3,1.0], so rand
				// 0.45 picks b, id 1, stored with ad flag -1. A shared endpoint goes to the
				// earlier bean because the loop returns on the first match. If all weights are 0,
				// 0/0 is NaN, nothing matches and "" is returned.
				bean.setRateBegin(1.0*rateCount/(1.0*rateSum));
				rateCount += bean.getRateNum();
				bean.setRateEnd(1.0*rateCount/(1.0*rateSum));
				//匹配随机数
				if(rand>=bean.getRateBegin() && rand<=bean.getRateEnd()) {
					Log.d(TAG, "渠道随机数匹配到的区间：" + bean.getRateBegin()+"到"+bean.getRateEnd());
					channelId = bean.getId();
					Log.d(TAG, "渠道随机数匹配到的id：" + channelId);
					String beanChannel = bean.getChannel();
					Log.d(TAG, "渠道随机数匹配到的渠道：" + beanChannel);
					if (channelId == 0) {
						int adFlag = CommonUtil.getRandom(0, 1);
						if (adFlag != 0) {
							return saveChannelToSP(getChannelEndWith9(beanChannel), channelId, adFlag);
						}

						return saveChannelToSP(beanChannel, channelId, adFlag);
					} else {
						return saveChannelToSP(beanChannel, channelId, -1);
					}
				}
			}

		} catch (Exception e) {
			Log.d(TAG, "渠道读取异常：" + e.getMessage());
			UserApp.showToastInThread(UserApp.curApp(), "渠道读取异常:"+e.getMessage(), true);
		}

		return "";
	}

	/**
	 * Captures a letters-and-digits name and a digit weight on either side of a colon.
	 */
	private static final Pattern CHANNEL_PATTERN = Pattern.compile("([a-zA-Z0-9]+):([0-9]+)");

	/**
	 * Returns the cached value as text, or defaultValue when the key is missing or its value is
	 * empty.
	 */
	private String getSDCardParamValue(String key, String defaultValue) {
		Object value = getSDCardParamCacheMap().get(key);
		if (value != null && !TextUtils.isEmpty(value.toString())) {
			return value.toString();
		}

		return defaultValue;
	}

	/**
	 * Loads the cache on first use; without permission, or with a missing or empty file, it falls
	 * back to an empty HashMap so callers never see null.
	 */
	private Map getSDCardParamCacheMap() {
		if (sdCardParamMap == null) {
			if (hasStoragePermission()) {
				//读取SD卡下的参数文件到缓存
				String pmJson = readSDCardParamFile(getSDCardParamPath(UserApp.curApp()), "params.json");
				sdCardParamMap = new Gson().fromJson(pmJson, Map.class);
			}
			if (sdCardParamMap == null) {
				sdCardParamMap = new HashMap();
			}
		}
		return sdCardParamMap;
	}

	/**
	 * Changes only the in-memory cache; saveSDCardParams must run to persist it.
	 */
	private void setSDCardParamCache(String key, String val) {
		if (hasStoragePermission()) {
			Map pmMap = getSDCardParamCacheMap();
			pmMap.put(key, val);
		}
	}

	/**
	 * Lines are concatenated without separators, which JSON tolerates. If the stream fails to
	 * open, sb stays null and String.valueOf yields "null", which Gson turns into null and the
	 * caller replaces with an empty map.
	 */
	private String readSDCardParamFile(String dirPath, String fileName) {
		File file = new File(dirPath, fileName);
		if (!file.exists()) {
			return "";
		}
		long fileSize = file.length();
		if (fileSize == 0) {
			return "";
		}
		FileInputStream fis = null;
		BufferedReader br = null;
		InputStreamReader is = null;
		StringBuilder sb = null;
		String line = null;
		try {
			fis = new FileInputStream(file);
			is = new InputStreamReader(fis, "utf-8");
			br = new BufferedReader(is);
			sb = new StringBuilder();
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (is != null) {
					is.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return String.valueOf(sb);
	}

	/**
	 * 获取SD参数文件所在目录
	 * @param ctx 上下文
	 * @return
	 */
	public String getSDCardParamPath(Context ctx) {
		// Builds "<Downloads path>/<package name>". Returns "" when external storage is neither
		// mounted nor built-in, or when the lookup throws.
		String paramCacheDir = "";
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			try {
				File file = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOWNLOADS);
				paramCacheDir = file.getAbsolutePath() + "/" + ctx.getPackageName();
			} catch (Exception e) {
				UserApp.LogE("读取DIRECTORY_DOWNLOADS异常：" + e.getMessage());
			}
		}

		return paramCacheDir;
	}

	/**
	 * Weighted candidate: rateNum is its weight, and rateBegin/rateEnd are its cumulative share of
	 * the total, set by getAppChannel.
	 */
	static class ChannelRendomBean {
		private int id;
		private int rateNum;
		private String channel;
		private double rateBegin;
		private double rateEnd;

		public ChannelRendomBean(int id,int rateNum) {
			this.id = id;
			this.rateNum = rateNum;
		}
		public ChannelRendomBean(int id,int rateNum,String channel) {
			this.id = id;
			this.rateNum = rateNum;
			this.channel = channel;
		}

		public String getChannel() {
			return channel;
		}

		public void setChannel(String channel) {
			this.channel = channel;
		}

		public double getRateBegin() {
			return rateBegin;
		}

		public void setRateBegin(double rateBegin) {
			this.rateBegin = rateBegin;
		}

		public double getRateEnd() {
			return rateEnd;
		}

		public void setRateEnd(double rateEnd) {
			this.rateEnd = rateEnd;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getRateNum() {
			return rateNum;
		}

		public void setRateNum(int rateNum) {
			this.rateNum = rateNum;
		}

	}


	/**
	 * 保存渠道
	 * @param channel 渠道
	 * @return
	 */
	public String saveChannelToSP(String channel, int channelId, int adChannelId) {
		// Names containing "google" get "-" plus getChannelLocal() appended before storage, so the
		// stored and returned value differs from the input. A null channel throws here.
		if (channel.contains("google")) {
			String uiChannel = UserApp.curApp().getChannelLocal();
			channel += "-" + uiChannel;
		}

		// All three values go to preferences and to the SD cache; an adChannelId of -1 marks that
		// no ad flag was rolled.
		UserApp.curApp().setSharePrefParamValue("UMENG_CHANNEL", channel);
		UserApp.curApp().setSharePrefParamIntValue("UMENG_CHANNEL_ID", channelId);
		UserApp.curApp().setSharePrefParamIntValue("UMENG_CHANNEL_AD_ID", adChannelId);
		Log.d(TAG, "渠道,channel=" + channel + ", channel id = " + channelId + ", 广告渠道 id = " + adChannelId);
		setSDCardParamCache("UMENG_CHANNEL", channel);
		setSDCardParamCache("UMENG_CHANNEL_ID", String.valueOf(channelId));
		setSDCardParamCache("UMENG_CHANNEL_AD_ID", String.valueOf(adChannelId));

		//保存参数
		saveSDCardParams();

		return channel;
	}

	private void saveSDCardParams() {
		if (hasStoragePermission()) {
			// A save already pending wins; the pending task serializes the map when it runs, so
			// values put before then are still written.
			if (isSaveSDCardParamsIng) {
				return;
			}
			isSaveSDCardParamsIng = true;
			UserApp.curApp().getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					String pmJson = new Gson().toJson(getSDCardParamCacheMap());
					boolean result = writeJsonToFile(getSDCardParamPath(UserApp.curApp()), "params.json", pmJson);
					// Cleared before the result is checked, so a failed write does not block later
					// saves.
					isSaveSDCardParamsIng = false;
					if (!result) {
						UserApp.LogE("写SD没有成功");
					}
				}
			});
		}
	}

	private void saveSDCardParamValue(String key, String val) {
		if (hasStoragePermission()) {
			setSDCardParamCache(key, val);
			saveSDCardParams();
		}
	}

	/**
	 * Gates every SD cache read and write.
	 */
	private boolean hasStoragePermission() {
		return false;
	}

	/**
	 * 将数据写到sd卡上,如果没有文件名则创建文件
	 * @param data
	 * @param dirPath
	 * @param fileName
	 */
	public boolean writeJsonToFile(String dirPath, String fileName, String data) {
		try {
			// Returns false only on IOException; the utf-8 encoding name is always supported.
			byte[] b = data.getBytes("utf-8");
			writeBytes(b, dirPath, fileName);
		} catch (IOException e) {
			UserApp.LogE("写数据writeJsonToFile异常：" + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * 将字节数组写入到文件中
	 * @param data
	 * @param dirPath
	 * @param fileName
	 * @throws IOException
	 */
	public static void writeBytes(byte[] data, String dirPath, String fileName) throws IOException {

		// mkdir creates only the last path level and its result is ignored; a missing parent makes
		// the stream open throw IOException. FileOutputStream truncates existing content, so the
		// file is fully replaced.
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdir();
		}
		File file = new File(dirPath, fileName);
		if (!file.exists()) {
			file.createNewFile();
		}
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;

		try {
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(data);
		} finally {
			if (bos != null) {
				bos.close();
			}

			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * 渠道尾数 1-> 9，否则末尾追加9
	 * @param channel
	 * @return
	 */
	private String getChannelEndWith9(String channel) {
		// Only when the ads A/B test is on, "ch101" becomes "ch109" and "ch10" becomes "ch109";
		// otherwise the name is unchanged.
		if (BaseActivityHelper.isAdsABTest()) {
			//修改渠道尾号
			if (channel.endsWith("1")) {
				channel = channel.substring(0, channel.length() - 1) + "9";
			} else {
				channel = channel + "9";
			}
		}
		return channel;
	}

	/**
	 * 保存的渠道 ID
	 * @return
	 */
	public int getAppChannelId() {
		// Prefers the SD cache; otherwise it reads the int preference and mirrors it into the
		// cache. A result of -1 means not found or not parseable.
		int id = -1;
		try {
			String chId = getSDCardParamValue("UMENG_CHANNEL_ID", "");
			if (!chId.isEmpty()) {
				id = TypeUtil.ObjectToIntDef(chId, -1);
			} else {
				id = UserApp.curApp().getSharePrefParamIntValue("UMENG_CHANNEL_ID", -1);
				saveSDCardParamValue("UMENG_CHANNEL_ID", String.valueOf(id));
			}
		} catch (Exception e) {
			UserApp.LogE("获取渠道ID出错:" + e.getMessage());
			//再尝试从SP获取
			try {
				// Fallback reads the same key as a string, defaulting to "-1".
				String stringChannel = UserApp.curApp().getSharePrefParamValue("UMENG_CHANNEL_ID", "-1");
				id = TypeUtil.ObjectToIntDef(stringChannel, -1);
				saveSDCardParamValue("UMENG_CHANNEL_ID", String.valueOf(id));
			} catch (Exception e1) {
				UserApp.LogE("获取渠道ID出错2:" + e1.getMessage());
			}
		}

		return id;
	}

	/**
	 * 获取广告渠道ID
	 * @return
	 */
	public int getAdChannelId() {
		// Returns -1 unless isInstallVersion reports true, before any stored value is read.
		if (!BaseActivityHelper.isInstallVersion(UserApp.curApp())) {
			//非安装版不返回广告渠道ID
			return -1;
		}

		int id = -1;
		try {
			String adChId = getSDCardParamValue("UMENG_CHANNEL_AD_ID", "");
			if (!adChId.isEmpty()) {
				id = TypeUtil.ObjectToIntDef(adChId, -1);
			} else {
				id = UserApp.curApp().getSharePrefParamIntValue("UMENG_CHANNEL_AD_ID", -1);
				saveSDCardParamValue("UMENG_CHANNEL_AD_ID", String.valueOf(id));
			}
		} catch (Exception e) {
			UserApp.LogE("获取渠道ID出错:" + e.getMessage());
			//再尝试从SP获取
			try {
				String stringChannel = UserApp.curApp().getSharePrefParamValue("UMENG_CHANNEL_AD_ID", "-1");
				id = TypeUtil.ObjectToIntDef(stringChannel, -1);
				saveSDCardParamValue("UMENG_CHANNEL_AD_ID", String.valueOf(id));
			} catch (Exception e1) {
				UserApp.LogE("获取渠道ID出错2:" + e1.getMessage());
			}
		}

		return id;
	}

	/**
	 * manifest文件 渠道名
	 */
	public String getMetaDataChannel() {
		try {
			PackageManager pm = UserApp.curApp().getPackageManager();
			Context context = UserApp.curApp();
			ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = applicationInfo.metaData;
			// A null metaData Bundle throws here and is caught, giving "".
			Object objChannel = metaData.get("UMENG_CHANNEL");
			return TypeUtil.ObjectToString(objChannel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 查看当前渠道是否是多渠道处理模式
	 * @return
	 */
	public boolean isSpliteChannelMode() {
		// True for both weighted and unweighted lists, since both contain "|".
		String channel = getMetaDataChannel();
		if(channel!=null) {
			return channel.contains("|");
		}

		return false;
	}
}
