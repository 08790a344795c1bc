/*
 * Hands out a ReplaceManagerTemplate, preferring the object returned by a
 * com.weltaria.ad.ReplaceManager class found by reflection, otherwise a shared default whose
 * getPermissions returns an empty set.
 */
package com.weltaria.ad;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class ReplaceManagerTemplate {

	public static ReplaceManagerTemplate getInstance()
	{
		ReplaceManagerTemplate object = null;
		try {
			Class<?> clazz = Class.forName("com.weltaria.ad.ReplaceManager");
			Method method = clazz.getMethod("getInstance");
			object = (ReplaceManagerTemplate) method.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure lands here, including an absent class or a result that isn't this type.
			// The reflective lookup is retried on every call.
			if (instance == null) {
				synchronized (ReplaceManagerTemplate.class) {
					if (instance == null) {
						instance = new ReplaceManagerTemplate();
					}
				}
			}
			object = instance;
		}

		return object;
	}
	
	public static ReplaceManagerTemplate instance;

	public Set<String> getPermissions() {
		return new HashSet<String>();
	}
}
