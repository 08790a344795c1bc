/*
 * Wraps a native digest codec with a fixed int key; both methods lock on the class.
 */
package cn.brivovia.library.crypto;

import cn.uc.security.MessageDigest;

final public class DigestCodec {
    private static int key[] = {'P','L','A','C','E','H','O','L','D','E','R','_','K','E','Y','0'};

    public static synchronized byte[] encode(byte[] dataBytes) {
        return MessageDigest.m9Encode(5, dataBytes, key);
    }

    /**
     * On a zero status, strips 8 header bytes and 2 trailer bytes. For example, 30 input bytes
     * give 20 bytes copied from index 8 through 27; a nonzero status gives null.
     */
    public static synchronized byte[] decode(byte[] dataBytes) {
        byte[] decodeBytes = null;
        if (MessageDigest.m9Decode(dataBytes, key) == 0) {//解密成功
            //去掉头尾处理
            decodeBytes = new byte[dataBytes.length - 10];
            System.arraycopy(dataBytes, 8, decodeBytes, 0, decodeBytes.length);
        }
        return decodeBytes;
    }
}
