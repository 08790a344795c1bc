package com.weltaria.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 请求数据的编码与摘要。
 * DBT_EasyEncrypt 用于 GET 参数（URL 安全的 Base64），DBT_DynamicEncrypt 用于 POST 的 ENCODE_DATA（Base64）；
 * 服务端按同样的编码解出请求内容。
 */
public class EncryptUtil {

	public static String getMD5String(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// Each byte becomes two lowercase hex digits, giving 32 characters in total.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new AppRuntimeException(e.toString());
		}
	}

	public static String DBT_EasyEncrypt(String s) {
		// URL-safe alphabet without padding or line breaks, so the result can sit in a query
		// string.
		return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	public static String DBT_DynamicEncrypt(String s) {
		return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
