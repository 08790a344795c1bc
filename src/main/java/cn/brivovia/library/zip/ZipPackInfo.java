package cn.brivovia.library.zip;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ProtocolException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Properties;
import cn.brivovia.library.log.core.Logger;
import cn.brivovia.library.zip.ZipCommentReader.ZipShort;
import lombok.SneakyThrows;

/**
 * <p>
 * Comment的协议： 标识(2字节, 0x4d98) + 信息的长度(2字节) + 信息的内容(Properties格式) + 扩展数据.
 * PS: 这里所有的byte[2]数据都使用小字节序列,
 * 例如 小字节序的4352, 它的编码数组为 {0x00, 0x11}
 */
public final class ZipPackInfo {

    private static final Logger LOG = Logger.getLogger(ZipPackInfo.class.getName());

    private static final ZipShort PROTOCOL_MAGIC = new ZipShort(19864);

    /**
     * 读取zip包注释中自定义数据字段 c 的值
     * 
     * @param fileZipPath 文件路径
     * @return 没有注释时返回null
     */
    public static String getComment(String fileZipPath) {
        // Returns null when the zip has no comment, and also when the parsed properties have no
        // "c" entry.
        byte[] commentBytes = ZipCommentReader.readComment(fileZipPath);
        if (commentBytes == null) {
            return null;
        }
        // Malformed comment data makes this constructor throw (unchecked, via @SneakyThrows)
        // instead of returning null.
        PackInfo zipPackInfo = new PackInfo(commentBytes);
        return zipPackInfo.properties.getProperty("c");
    }

    static final class PackInfo {

        Properties properties = new Properties();

        private byte[] extendData;

        @SneakyThrows
        PackInfo(byte[] data) {
            if (data == null) {
                throw new IOException("data is null");
            }
            // Every get advances the buffer, so the fields must be read in order: magic, length,
            // properties text, extension data.
            ByteBuffer buffer = ByteBuffer.wrap(data);

            /* 验证前两个字节是否是标识信息 0x4d98 */
            PROTOCOL_MAGIC.getBytes();
            byte[] magic = new byte[2];
            buffer.get(magic);
            if (!PROTOCOL_MAGIC.equals(new ZipShort(magic))) {
                throw new ProtocolException("unknow protocl [" + Arrays.toString(data) + "]");
            }
            /*
             * 除去前两个标识字节后，剩余的字节数不大于2的话，表示什么数据信息都没有.
             */
            if (data.length - 2 <= 2) {
                throw new IOException("data.length is less than 2");
            }
            byte[] commLength = new byte[2];
            buffer.get(commLength);
            int commLen = new ZipShort(commLength).getValue();

            /* 剩余的字节数不能小于信息的长度 */
            if (data.length - 2 - 2 < commLen) {
                throw new IOException("data.length is not right");
            }

            byte[] commBytes = new byte[commLen];
            buffer.get(commBytes);
            // Properties.load on a byte stream decodes the text as ISO 8859-1.
            properties.load(new ByteArrayInputStream(commBytes));

            /*
             * 除去前面已经计算过的字节数，剩余的字节数是扩展的数据，这里仅仅保留它的值.
             */
            int extendLen = data.length - 2 - commLen - 2;
            if (extendLen > 0) {
                extendData = new byte[extendLen];
                buffer.get(extendData);
            }

            LOG.debug(this.toString());
            LOG.debug("ZipPackInfoOut data bytes: " + Arrays.toString(data));
            LOG.debug("ZipPackInfoOut data String: " + new String(data, "utf-8"));
        }

        @Override
        public final String toString() {
            return "ZipPackInfoOut [properties=" + properties + ", extendData=" + Arrays.toString(extendData) + "]";
        }
    }
}
