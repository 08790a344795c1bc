package com.weltaria.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding 解密与 Base64 编解码
 */
public class AESCrypt {

	/** 解密 Base64 文本；key 与 iv 为 16 字节字符串 */
	public static String decrypt(String base64Text, String key, String iv) {
		try {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// Key and IV are the UTF-8 bytes of the strings, so 16 ASCII characters give AES-128
			// and a 16-byte IV.
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
					new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
			return new String(c.doFinal(base64Decode(base64Text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Any failure, such as bad padding or a wrong key length, surfaces unchecked.
			throw new AppRuntimeException("decrypt: " + e);
		}
	}

	public static String base64Encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] base64Decode(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}
}
