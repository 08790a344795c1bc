/*
 * AES-CBC decryption with PKCS5 padding: a caller-supplied 16-character seed is the key, and the
 * IV is loaded once from native code when the class initializes.
 */
package cn.brivovia.library.crypto;

import android.util.Base64;

import cn.brivovia.library.util.NativeUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final public class AesUtil {
    public static String key;
    public static String iv;

    static {
        try {
            // Native calls with index 0 and 1. Any failure is swallowed and leaves the field null.
            key = new String(NativeUtil.AbTlEZWNvZGUAry(0));
            iv = new String(NativeUtil.AbTlEZWNvZGUAry(1));
        } catch (Throwable e) {}
    }

    public static byte[] decryptBase64(String content, String seed) {
        byte[] encryBytes = Base64.decode(content, Base64.DEFAULT);
        return encryBytes == null ? null : decrypt(encryBytes, seed);
    }

    /**
     * Returns null if the seed is not exactly 16 characters or if any step fails, including a null
     * iv, a wrong padding or a seed whose default-charset bytes are not a valid AES key length.
     */
    public static byte[] decrypt(byte[] src, String seed) {
        byte[] decryBytes = null;
        if ((seed != null) && (seed.length() == 16)) {
            try {
                //生成AES密钥
                byte[] key = seed.getBytes();
                SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
                //解密字符串
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv.getBytes())); //用加密算法，解密数据
                decryBytes = cipher.doFinal(src);
            } catch (Exception e) {
            }
        }
        return decryBytes;
    }
}
