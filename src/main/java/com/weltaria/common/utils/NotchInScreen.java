/*
 * Finds the height of the display notch and passes it to a NotchInfoListener. On API 28 and up, it
 * reads the platform DisplayCutout by reflection in a runnable posted to the decor view, so the
 * listener is called later on the UI thread. On API 26 and 27, it tries four vendor checks in turn
 * and calls the listener at once. Below that, it reports the stored height without probing. The
 * result lives in notch_height and hasNotchInScreen on one shared instance, and any positive
 * height is served from that cache on later calls.
 */
package com.weltaria.common.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.weltaria.common.UserApp;
import com.weltaria.common.UserSystemProperties;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

public class NotchInScreen {
	public static final String TAG = "DBT-NotchInScreen";

	/**
	 * Set to true when any detection path finds a notch; nothing in this class sets it back to
	 * false.
	 */
	public boolean hasNotchInScreen = false;// 默认没有凹槽

	/**
	 * Feature flag passed to FtFeature.isFeatureSupport in hasNotchInScreenVivo.
	 */
	private static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;// 是否有凹槽
	private static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;// 是否有圆角

	/**
	 * Cached notch height. 0 means none was found yet, so detection runs again on each
	 * getNotchInfo call until a positive height is stored.
	 */
	private int notch_height = 0;

	private static Object lock = new Object();
	private static volatile NotchInScreen instance = null;

	private NotchInScreen(Context context) {
	}

	/**
	 * Returns the one shared instance, created on the first call; once it exists, the context
	 * argument of later calls is not used.
	 */
	public static synchronized NotchInScreen getInstance(Context context) {
		if (instance == null) {
			synchronized (lock.getClass()) {
				if (instance == null) {
					instance = new NotchInScreen(context);
				}
			}
		}
		return instance;
	}

	public int getNotchHeight() {
		return notch_height;
	}

	@SuppressLint("NewApi")
	public void getNotchInfo(final Context context, final NotchInfoListener listener) {
		// A positive cached height skips all detection, and the listener receives it
		// synchronously.
		if (notch_height > 0) {
			if (listener != null) {
				listener.onComplete(notch_height);
			}
			return;
		}

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			UserApp.LogD(TAG, "NotchInScreen---大于28");
			getNotchParams(context, listener);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Only the first matching check measures the notch. If none match, notch_height keeps
			// its value (0 on a first run), and the listener still fires below.
			if (hasNotchInScreenHuawei(context)) {
				UserApp.LogD(TAG, "NotchInScreen---huawei");
				getNotchSizeHuawei(context);
				hasNotchInScreen = true;
			} else if (hasNotchInScreenOppo(context)) {
				UserApp.LogD(TAG, "NotchInScreen---oppo");
				getNotchSizeOppo(context);
				hasNotchInScreen = true;
			} else if (hasNotchInScreenVivo(context)) {
				UserApp.LogD(TAG, "NotchInScreen---vivo");
				getNotchSizeVivo(context);
				hasNotchInScreen = true;
			} else if (hasNotchInScreenXiaomi(context)) {
				UserApp.LogD(TAG, "NotchInScreen---xiaomi");
				getNotchSizeXiaomi(context);
				hasNotchInScreen = true;
			}
			if (listener != null) {
				listener.onComplete(notch_height);
			}
		} else {
			// Below API 26 nothing is probed; the listener gets whatever height is stored,
			// normally 0.
			if (listener != null) {
				listener.onComplete(notch_height);
			}
		}
	}

	@TargetApi(28)
	private void getNotchParams(Context context, final NotchInfoListener listener) {
		UserApp.LogD(TAG, "开始调用Google函数获取异形屏参数");
		// The context must be an Activity, because its window's decor view is needed. Posting
		// moves the inset read onto a later pass of the UI thread's queue.
		final View decorView = ((Activity) context).getWindow().getDecorView();
		decorView.post(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				Object displayCutout = null;
				WindowInsets windowInsets = null;
				windowInsets = decorView.getRootWindowInsets();
				try {
					// getDisplayCutout and getBoundingRects are looked up by reflection. A null
					// cutout means no notch and leaves notch_height unchanged.
					Method m = windowInsets.getClass().getMethod("getDisplayCutout");
					displayCutout = m.invoke(windowInsets);
					if (displayCutout != null) {
						Class c = Class.forName("android.view.DisplayCutout");
						Method getBoundingRects = c.getMethod("getBoundingRects");

						List<Rect> rects = (List<Rect>) getBoundingRects.invoke(displayCutout);
						if (rects == null || rects.size() == 0) {
							return;
						}

						hasNotchInScreen = true;
						UserApp.LogD(TAG, "获取异形屏数量:" + rects.size());
						// The height comes from the first bounding rect only; for example, top 0
						// and bottom 80 give 80. Further rects are only logged.
						notch_height = rects.get(0).bottom - rects.get(0).top;
						for (Rect rect : rects) {
							UserApp.LogD(TAG, String.format(Locale.ENGLISH, "rect:{%d, %d, %d, %d}", rect.left,
									rect.top, rect.right, rect.bottom));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on every exit, including the early return for an empty list and any
					// reflection failure, so each posted run calls the listener exactly once.
					if (listener != null) {
						listener.onComplete(notch_height);
					}
				}
			}
		});
	}

	/**
	 * 判断华为是否有刘海
	 */
	private boolean hasNotchInScreenHuawei(Context context) {// 华为判断刘海方法
		UserApp.LogD(TAG, "hasNotchInScreenHuawei");
		boolean ret = false;
		try {
			ClassLoader classLoader = context.getClassLoader();
			Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			// The static method is invoked with the class as receiver, which reflection ignores
			// for static methods. A result that cannot be read falls back to false.
			ret = TypeUtil.ObjectToBooleanDef(get.invoke(HwNotchSizeUtil), false);
		} catch (Exception e) {
			UserApp.LogD(TAG, "huawei hasNotchInScreen Exception");
		} finally {
			UserApp.LogD(TAG, "huawei hasNotchInScreen:" + ret);
			// Returning from finally swallows any exception, so the method yields ret, which stays
			// false unless the call succeeded.
			return ret;
		}
	}

	/**
	 * 华为获取刘海尺寸：width、height 返回int数组，width、height notchSize[0]:刘海宽度 notchSize[1]:刘海高度
	 */
	private void getNotchSizeHuawei(Context context) {// 华为获取刘海尺寸
		UserApp.LogD(TAG, "getNotchSizeHuawei");
		int[] notchSize = new int[] { 0, 0 };
		try {
			ClassLoader classLoader = context.getClassLoader();
			Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("getNotchSize");
			// The returned array is {width, height}; only index 1, the height, is kept.
			notchSize = (int[]) get.invoke(HwNotchSizeUtil);
			this.notch_height = notchSize[1];
		} catch (Exception e) {
			UserApp.LogD(TAG, "huawei getNotchSize Exception");
		}
	}

	/**
	 * 判断oppo是否有刘海
	 */
	@SuppressLint("NewApi")
	private boolean hasNotchInScreenOppo(Context context) {// oppo判断刘海方法
		UserApp.LogD(TAG, "hasNotchInScreenOppo");
		// Presence is read from a package-manager system feature rather than by reflection.
		return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}

	/**
	 * oppo获取刘海尺寸：width、height notchSize[0]:刘海宽度 notchSize[1]:刘海高度
	 */
	private void getNotchSizeOppo(Context context) {// oppo获取刘海尺寸
		UserApp.LogD(TAG, "getNotchSizeOppo");
		int[] notchSize = new int[4];
		// The size is fixed rather than queried, and 80 becomes the stored height.
		notchSize[0] = 324;
		notchSize[1] = 80;
		this.notch_height = notchSize[1];
	}

	/**
	 * 判断vivo是否有刘海
	 */
	private boolean hasNotchInScreenVivo(Context context) {// vivo判断刘海方法
		UserApp.LogD(TAG, "hasNotchInScreenVivo");
		boolean ret = false;
		try {
			ClassLoader classLoader = context.getClassLoader();
			Class FtFeature = classLoader.loadClass("android.util.FtFeature");
			Method method = FtFeature.getMethod("isFeatureSupport", int.class);
			// The result is turned into text and parsed, so only text equal to "true" (ignoring
			// case) counts as a notch; any failure leaves ret false.
			ret = Boolean.parseBoolean(TypeUtil.ObjectToString(method.invoke(FtFeature, NOTCH_IN_SCREEN_VOIO)));// 是否有凹槽
		} catch (Exception e) {
			UserApp.LogD(TAG, "vivo hasNotchInScreen Exception");
		} finally {
			UserApp.LogD(TAG, "vivo hasNotchInScreen:" + ret);
			return ret;
		}
	}

	/**
	 * vivo获取刘海尺寸：width、height
	 */
	private void getNotchSizeVivo(Context context) {// vivo获取刘海尺寸
		UserApp.LogD(TAG, "getNotchSizeVivo");
		int[] notchSize = new int[4];
		int notchHeight = CommonUtil.dip2px(context, 27);// 刘海高度按27dp计算
		int screenWidth = CommonUtil.getScreenWidth(context);// 屏幕宽度
		notchSize[0] = screenWidth;
		notchSize[1] = notchHeight;
		this.notch_height = notchSize[1];
	}

	/**
	 * 判断小米是否有刘海
	 */
	private boolean hasNotchInScreenXiaomi(Context context) {
		UserApp.LogD(TAG, "hasNotchInScreenXiaomi");
		// The system property must equal 1; a missing property defaults to 0, which means no
		// notch.
		return UserSystemProperties.getInt("ro.miui.notch", 0) == 1;
	}

	/**
	 * 小米获取刘海尺寸：以状态栏高度作为刘海高度
	 */
	private void getNotchSizeXiaomi(Context context) {
		UserApp.LogD(TAG, "getNotchSizeXiaomi");
		int[] notchSize = new int[] { 0, 0 };
		// getIdentifier returns 0 when the dimen resource is absent, which leaves height at 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int height = 0;
		if (resourceId > 0) {
			height = context.getResources().getDimensionPixelSize(resourceId);
		}
		notchSize[1] = height;
		this.notch_height = notchSize[1];
	}
}
