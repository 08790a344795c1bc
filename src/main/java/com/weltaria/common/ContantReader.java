/*
 * Reads public static fields of com.weltaria.ad.AdsConstant by reflection. Each getter prints the
 * stack trace and returns the given default when the class or field is missing, the field has
 * another type, or a null value fails unboxing.
 */
package com.weltaria.common;

import java.lang.reflect.Field;

public class ContantReader {
	static String AdsConstantClass = "com.weltaria.ad.AdsConstant";
	public static boolean getAdsContantValueBool(String fieldName,boolean defaultValue)
	{
		try {
			Class<?> cls = Class.forName(AdsConstantClass);
			Field field = cls.getField(fieldName);
			// The object argument is ignored for a static field; an instance field throws here,
			// and the default is returned.
			boolean value = (Boolean) field.get(cls);  
			return value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultValue;
	}
	
	public static String getAdsContantValueString(String fieldName,String defaultValue)
	{
		try {
			Class<?> cls = Class.forName(AdsConstantClass);
			Field field = cls.getField(fieldName);
			String value = (String) field.get(cls);  
			return value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultValue;
	}
	
	public static int getAdsContantValueInt(String fieldName,int defaultValue)
	{
		try {
			Class<?> cls = Class.forName(AdsConstantClass);
			Field field = cls.getField(fieldName);
			int value = (Integer) field.get(cls);  
			return value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultValue;
	}
}
