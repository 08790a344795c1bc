/*
 * Reads and writes string and boolean values in a single SharedPreferences file named after the
 * context's package name, opened in private mode on every call. Writes use commit, which blocks
 * until the value is stored.
 */
package com.weltaria.app.common;

import android.content.Context;

public class GlobalComUtil {
	
	public static String getSharePrefParamValue(Context context,final String param,final String defaultValue) {
		return context.getSharedPreferences(context.getPackageName()
				,Context.MODE_PRIVATE).getString(param, defaultValue);
	}
	
	public static void setSharePrefParamValue(Context context,final String param,final String value) {
		context.getSharedPreferences(context.getPackageName()
				,Context.MODE_PRIVATE).edit().putString(param, value).commit();
	}

	public static void setSharePrefParamValue(Context context,final String param,final boolean value) {
		context.getSharedPreferences(context.getPackageName()
				,Context.MODE_PRIVATE).edit().putBoolean(param, value).commit();
	}
	
	/**
	 * A key written as a string and read here as a boolean makes SharedPreferences throw
	 * ClassCastException.
	 */
	public static boolean getSharePrefParamValue(Context context,final String param,final boolean defaultValue) {

		return context.getSharedPreferences(context.getPackageName()
				,Context.MODE_PRIVATE).getBoolean(param, defaultValue);
	}
}
