/*
 * Encodes a string as Base64 of its UTF-8 bytes with the characters then reversed, and decodes by
 * reversing first and then Base64-decoding into UTF-8 text.
 */
package com.weltaria.api.utils;

import com.weltaria.common.utils.AESCrypt;
import com.weltaria.common.utils.CommonUtil;

public class EncodeUtil {

    /**
     * 加密 Utf-8编码, base64加密, 颠倒字符串
     *
     * @return String
     */
    public static String getBase64Encode(String value) {
        try {
            // Any exception, including one from null input, yields null.
            return CommonUtil.getReverseString(AESCrypt.base64Encode(value
                    .getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解密 
     *
     * @return String
     */
    public static String getBase64Decode(String value) {
        try {
            // Undoes getBase64Encode step by step in reverse order; any failure yields null.
            return new String(AESCrypt.base64Decode(
                    CommonUtil.getReverseString(value)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
