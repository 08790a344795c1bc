package cn.alletia.nga.net.http.codec;

import java.nio.charset.Charset;

/**
 * Keeps stat rows unreadable at rest: XOR with the key (placeholder value).
 */
public final class StatCodec {

    public static final byte[] key = "PLACEHOLDER_KEY0".getBytes(Charset.forName("UTF-8"));

    private StatCodec() {
    }

    /**
     * XOR is its own inverse, so encoding again with the same key decodes. The key must not be
     * empty or the modulo throws. Example: 20 bytes with a 16-byte key reuse key bytes 0 to 3 for
     * the last four.
     */
    public static byte[] encode(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    public static String decode(byte[] data, byte[] key) {
        return new String(encode(data, key), Charset.forName("UTF-8"));
    }
}
