package cn.brivovia.library.util;

import cn.brivovia.library.setting.UtilSetting;

/**
 * 使用NDK编译的本地方法
 */
public class NativeUtil {
    static {
        // A load failure is handed to the setting handler instead of being rethrown. Class
        // initialization still completes, and each native call then fails on its own.
        try {
            System.loadLibrary("ng_util");
        } catch (Throwable e) {
            UtilSetting.getInstance3().onLoadLibraryFailed(e, "ng_util");
        }
    }

    public native static boolean fileExists(String path);

    public native static long lastAccessTime(String path);

    public native static String getProcessInfo(String path);

    public native static String getMd5(String path);

    public native static int EbTlFbmNvZGUSize(final int value);

    public native static int EbTlFbmNvZGU(byte []key, byte []out);

    public native static int DbTlEZWNvZGUSize(final int value);

    public native static int DbTlEZWNvZGU(byte []key, byte []out);

    public native static byte[] AbTlEZWNvZGUAry(final int size);

    /**
     * Returns null for null input, for a non-positive size, or for a nonzero status from the
     * native call. The output size is queried first so the buffer is allocated before the call.
     */
    public static byte[] runNative(byte []bytes) {
		byte[] buffer = null;
		if (null != bytes) {
			int size = DbTlEZWNvZGUSize(bytes.length);
			if (size > 0) {
				buffer = new byte[size];
				if (DbTlEZWNvZGU(bytes, buffer) != 0) {
					buffer = null;
				}
			}
		}
		return buffer;
	}
}
