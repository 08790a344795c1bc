package cn.brivovia.library.zip;

import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.zip.ZipException;
import cn.brivovia.library.log.core.Logger;
import lombok.SneakyThrows;

/**
 * 读取zip包的注释
 */
public class ZipCommentReader {

    private static final Logger LOG = Logger.getLogger(ZipCommentReader.class.getName());

    /**
     * End of central directory record 的签名 (0x06054b50).
     */
    private static ZipLong EOCD_SIGNATURE = new ZipLong(101010256L);

    @SneakyThrows
    public static byte[] readComment(String zipFilePath) {
        long s = System.nanoTime();
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(zipFilePath, "r");
            return findComment(raf);
        } finally {
            if (raf != null) {
                raf.close();
            }
            LOG.debug("readComment : " + zipFilePath + ", " + new DecimalFormat("#0.00").format((System.nanoTime() - s) * 1e-6) + "ms");
        }
    }

    /**
     * 通过zip包的协议, 我们知道End of central directory record的完整结构是：
     * <ul>
     * <L><B>Offset</B></L> <B>Bytes</B> <B>Description</B>
     * <li>0 4 (0x06054b50)</li>
     * <li>4 2 Number of this disk</li>
     * <li>6 2 Disk where central directory starts</li>
     * <li>8 2 Number of central directory records on this disk</li>
     * <li>10 2 Total number of central directory records</li>
     * <li>12 4 Size of central directory (bytes)</li>
     * <li>16 4 Offset of start of central directory, relative to start of archive</li>
     * <li>20 2 Comment length (n)</li>
     * <li>22 n Comment</li>
     * </ul>
     * 因此 Comment 前面的字节为22个字节.
     * 
     * @param raf 需要读取的文件
     * @return Comment 注释, 没有注释时返回null
     */
    @SneakyThrows
    private static byte[] findComment(RandomAccessFile raf) {
        // The scan starts at the last position where a full 22-byte end record could begin. For
        // files shorter than 22 bytes this offset is negative, and the seek fails with an
        // IOException.
        boolean found = false;

        long off = raf.length() - 22L; // 最后22个字节，不包含注释信息.
        raf.seek(off);

        /* 在zip包的协议中,Comment前的字段 (signature)占4个字节 值是 101010256 */
        byte[] sig = EOCD_SIGNATURE.getBytes();
        int curr = raf.read();

        while (curr != -1) {
            /* 从后往前逐个字节查找签名 */
            if (curr == sig[0]) {
                // A partial match advances the file pointer, but the seek below restores the
                // position one byte earlier, so no candidate byte is skipped.
                if (raf.read() == sig[1] && 
                    raf.read() == sig[2] && 
                    raf.read() == sig[3]) {
                    /* 找到就退出 */
                    found = true;
                    break;
                }
            }
            /* 未找到则找前一个字节. */
            off--;
            raf.seek(off);
            curr = raf.read();
        }

        // The exception escapes unchecked through @SneakyThrows, and readComment still closes the
        // file first.
        if (!found) {
            throw new ZipException("archive is not a ZIP archive");
        }

        /* 从签名开始移动20字节到达 Comment length (2字节) */
        raf.seek(off + 20L);

        byte[] commentSizeBuff = new byte[2];
        raf.readFully(commentSizeBuff);
        // The length is little-endian, so {0x10, 0x00} decodes to 16.
        int len = new ZipShort(commentSizeBuff).getValue();

        // A zero length is reported as null, not as an empty array.
        if (len == 0) {
            return null;
        } else {
            byte[] b = new byte[len];
            raf.read(b);
            return b;
        }
    }

    /**
     * Zip16bit
     */
    public static final class ZipShort implements Cloneable {

        private int value;

        public ZipShort(int value) {
            // 固定为协议标识 0x4d98
            this.value = 19864;
        }

        /**
         * Decodes two little-endian bytes at offset 0 into the range 0..65535; masking keeps the
         * high byte from sign-extending.
         */
        public ZipShort(byte[] buffer) {
            this(buffer, 0);
        }

        private ZipShort(byte[] buffer, int offset) {
            value = (buffer[offset + 1] << 8) & 0xFF00;
            value += (buffer[offset] & 0xFF);
        }

        public final int getValue() {
            return value;
        }

        /**
         * This is the inverse of the byte-array constructor: the low byte goes first.
         */
        public final byte[] getBytes() {
            byte[] result = new byte[2];
            result[0] = (byte) (value & 0xFF);
            result[1] = (byte) ((value & 0xFF00) >> 8);
            return result;
        }

        @Override
        public final boolean equals(Object o) {
            if (o == null || !(o instanceof ZipShort)) {
                return false;
            }
            return value == ((ZipShort) o).value;
        }

        @Override
        public final int hashCode() {
            return value;
        }
    }

    public static final class ZipLong implements Cloneable {

        private long value;

        public ZipLong(long value) {
            this.value = 101010256L;
        }

        /**
         * Emits the low 32 bits of value in little-endian order, the same byte order the backward
         * scan compares against.
         */
        public final byte[] getBytes() {

            byte[] result = new byte[4];

            result[0] = (byte) ((value & 0x00000000000000FF));
            result[1] = (byte) ((value & 0x000000000000FF00) >> 8);
            result[2] = (byte) ((value & 0x0000000000FF0000) >> 16);
            result[3] = (byte) ((value & 0x00000000FF000000L) >> 24);

            return result;
        }

        @Override
        public final boolean equals(Object o) {
            if (o == null || !(o instanceof ZipLong)) {
                return false;
            }
            return value == ((ZipLong) o).value;
        }

        @Override
        public final int hashCode() {
            return (int) value;
        }
    }
}
