/*
 * Sets and reads the current window's brightness on a 0 to 100 scale, falling back to the system
 * brightness setting when the window has no override.
 */
package com.weltaria.common.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

public class DBTBrightnessUtil {
	/**
	 * 设置屏幕亮度
	 * @param activity
	 * @param brightness
	 */
	public static void setScreenBrightness(Activity activity, int brightness) {
		//不能小于1
		if (brightness < 1)
			brightness =1;
		if (brightness > 100)
			brightness =100;
		// After clamping, 45 maps to 0.45, and values below 1 become 0.01, so the override never
		// reaches zero.
		DBTBrightnessUtil.changeBrightness(activity, (float)brightness / 100);
	}

	/**
	 * 获取屏幕亮度  0～100
	 * @param activity
	 * @return
	 */
	public static int getScreenBrightness(Activity activity) {
		float screenbrightness = activity.getWindow().getAttributes().screenBrightness;
		// -1 means the window follows the system, so the system setting is read instead; for
		// example 128 of a maximum 255 gives about 0.50 and returns 50.
		if (screenbrightness == -1) {
			try {
				int value = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
				if (value <= getBrightnessMax()) {
					screenbrightness = (float) value / getBrightnessMax();
				}
			} catch (Exception e) {
			}
		}
		// Unreadable or non-positive values report 50.
		if (screenbrightness == -1 || screenbrightness <= 0) {
			screenbrightness = (float)0.5;
		}
		return (int)(screenbrightness*100);
	}

	/**
	 * 改变亮度
	 * @param activity
	 * @param brightness
	 */
	private static void changeBrightness(Activity activity, float brightness) {
		Log.d("DBTBrightnessUtil","changeBrightness:"+brightness);
		// Keeps the value inside the override range 0.01 to 1.0.
		if (brightness < 0.01f)
			brightness = (float) 0.01;
		if (brightness > 1.0f)
			brightness = 1f;
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness =brightness;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 获取系统定义的亮度最大值
	 * @return
	 */
	private static int getBrightnessMax() {
		// Defaults to 255 when the system resource is absent or unreadable.
		int MAXIMUM_BACKLIGHT = 255;
		try {
			final Resources res = Resources.getSystem();
			int id = res.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
			if (id != 0) {
				MAXIMUM_BACKLIGHT = res.getInteger(id);
			}
		} catch (Exception e) {
		}
		return MAXIMUM_BACKLIGHT;
	}

}
