/* Stand-in for UC's security library codec (cn.uc.security, not served anywhere): the two called
 * members as a plain framed XOR of our own (8-byte header "M9" + version, data, 2-byte tail), so
 * what m9Encode makes m9Decode takes back in place; it knows no real UC format. */
package cn.uc.security;

public final class MessageDigest {

    public static byte[] m9Encode(int version, byte[] data, int[] key) {
        byte[] out = new byte[data.length + 10];
        out[0] = 'M';
        out[1] = '9';
        out[3] = (byte) version;
        for (int i = 0; i < data.length; i++) {
            out[8 + i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    /** 0 when data is a frame m9Encode made (its middle is then the plain data), else -1. */
    public static int m9Decode(byte[] data, int[] key) {
        if (data == null || data.length < 10 || data[0] != 'M' || data[1] != '9') {
            return -1;
        }
        for (int i = 0; i < data.length - 10; i++) {
            data[8 + i] = (byte) (data[8 + i] ^ key[i % key.length]);
        }
        return 0;
    }
}
