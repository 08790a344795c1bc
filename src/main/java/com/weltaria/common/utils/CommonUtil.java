package com.weltaria.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Random;

/**
 * 常用工具：尺寸换算、随机数、字符串和屏幕尺寸。
 */
public class CommonUtil {
	private static final Random random = new Random();

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to nearest: 7 dp at density 1.5 is 10.5 and becomes 11.
		return (int) (dpValue * scale + 0.5f);
	}

	/** min 到 max 之间的随机整数，两端都包含 */
	public static int getRandom(int min, int max) {
		// max must not be below min or nextInt throws; getRandom(1, 6) yields 1 through 6.
		return min + random.nextInt(max - min + 1);
	}

	public static String getReverseString(String s) {
		return s == null ? null : new StringBuilder(s).reverse().toString();
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
