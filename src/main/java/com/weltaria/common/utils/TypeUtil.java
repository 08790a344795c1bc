package com.weltaria.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 类型转换工具：把任意对象转成字符串、数字、布尔和日期。
 */
public class TypeUtil {

	public static String ObjectToString(Object o) {
		return o == null ? null : o.toString();
	}

	public static String ObjectToStringDef(Object o, String def) {
		return o == null ? def : o.toString();
	}

	public static int ObjectToInt(Object o) {
		return ObjectToIntDef(o, 0);
	}

	public static int ObjectToIntDef(Object o, int def) {
		// Narrowing cast: values beyond int range wrap, so 4294967297 becomes 1.
		return (int) ObjectToLongDef(o, def);
	}

	public static long ObjectToLongDef(Object o, long def) {
		if (o instanceof Number) {
			// Doubles and floats truncate toward zero: 3.9 gives 3.
			return ((Number) o).longValue();
		}
		if (o == null) {
			return def;
		}
		String s = o.toString().trim();
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			try {
				// Fallback for decimal text: "12.7" gives 12 and "1e3" gives 1000.
				return (long) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	public static double ObjectToDouble(Object o) {
		return ObjectToDoubleDef(o, 0);
	}

	public static double ObjectToDoubleDef(Object o, double def) {
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		if (o == null) {
			return def;
		}
		try {
			return Double.parseDouble(o.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static boolean ObjectToBooleanDef(Object o, boolean def) {
		if (o instanceof Boolean) {
			return (Boolean) o;
		}
		if (o == null) {
			return def;
		}
		String s = o.toString().trim();
		// Only true/false in any case and 1/0 are recognised; "yes" or "2" return def.
		if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
			return true;
		}
		if ("false".equalsIgnoreCase(s) || "0".equals(s)) {
			return false;
		}
		return def;
	}

	public static String formatDate(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		// A new formatter on each call, since SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	public static String getCurDateStr() {
		return formatDate(new Date(), "yyyy-MM-dd");
	}

	public static String getCurTimeStr() {
		return formatDate(new Date(), "HH:mm:ss");
	}

	public static String getCurDateTimeStr() {
		return formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	public static class DateTimeConverter {
		/**
		 * Tried in order, longest first: parse ignores trailing text, so "yyyy-MM-dd" tried first
		 * would drop the time from a full date-time.
		 */
		static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "HH:mm:ss"};

		/** 解析日期时间文本，不能解析时返回 null */
		public static Date StrToDateTime(String s) {
			if (s == null) {
				return null;
			}
			for (String p : PATTERNS) {
				SimpleDateFormat f = new SimpleDateFormat(p, Locale.getDefault());
				// Strict parsing rejects values like month 13 instead of rolling them over.
				f.setLenient(false);
				try {
					return f.parse(s.trim());
				} catch (ParseException e) {
					// 试下一种格式
				}
			}
			return null;
		}
	}
}
