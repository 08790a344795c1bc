package cn.alletia.nga.util;

import java.security.MessageDigest;

/**
 * Lower-case hex MD5 of a string (cache file names, hashed ids).
 */
public final class CacheKeyGenerator {

    private CacheKeyGenerator() {
    }

    public static String generate(String value) {
        try {
            // String.valueOf makes null hash as the text "null".
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(value).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Two hex digits per byte, so 16 digest bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return String.valueOf(value.hashCode());
        }
    }
}
