package cn.brivovia.library.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import cn.brivovia.library.log.core.Logger;

public class ShellUtil {

    private static final Logger LOG = Logger.getLogger(ShellUtil.class.getName());

    private static Process shellProcess;

    private static final Object lock = new Object();

    /**
     * 获取shell进程, 已经存在时直接复用.
     * @return shell进程, 创建失败时返回null
     */
    private static Process getShell(boolean useRoot) {
        try {
            if (shellProcess == null) {
                if (useRoot) {
                    shellProcess = new ProcessBuilder("su").redirectErrorStream(true).start();
                } else {
                    shellProcess = new ProcessBuilder("sh").redirectErrorStream(true).start();
                }
            }
        } catch (Exception e) {
            LOG.warn(e);
        }
        return shellProcess;
    }

    /**
     * 静默安装apk安装包.静默安装不会弹框. 请注意这里默认这加入了LD_LIBRARY_PATH这个目录
     * @param apkPath apk安装包的路径
     * @return true or false
     */

    public static boolean installApk(String apkPath) {
        StringBuilder builder = new StringBuilder();
        builder.append("export LD_LIBRARY_PATH=/vendor/lib*:/system/lib*").append('\n');
        // 单引号包裹路径, 防止shell注入
        builder.append("pm install -r '").append(String.valueOf(apkPath).replace("'", "'\\''")).append('\'').append('\n');
        // The echoed marker ends the reader's loop, so output can be collected from the long-lived
        // shell without waiting for end of stream.
        builder.append("echo BRIVOVIA_CMD_END").append('\n');
        synchronized (lock) {
            String resultInfo = execCommand(builder.toString(), true);
            // Success means the output contains "success" in any case. On any other result the
            // shell is destroyed and cleared, so the next call starts a new one.
            if (resultInfo != null && resultInfo.toLowerCase().contains("success")) {
                return true;
            } else {
                if (shellProcess != null) {
                    shellProcess.destroy();
                    shellProcess = null;
                }
                return false;
            }
        }
    }

    private static String execCommand(String command, boolean useRoot) {
        String cmdResult = null;
        try {
            synchronized (lock) {
                Process process = getShell(true);
                if (process != null) {
                    OutputStream outputStream = process.getOutputStream();
                    outputStream.write(command.getBytes());
                    outputStream.flush();
                    ShellReaderThread shellThread = new ShellReaderThread(shellProcess.getInputStream());
                    shellThread.start();
                    // wait releases the lock, which lets the reader thread enter its synchronized
                    // block; the reader notifies when it finishes.
                    lock.wait();
                    cmdResult = shellThread.getOutput();
                }
            }
        } catch (Exception e) {
            LOG.warn(e);
        }
        return cmdResult;
    }

    /**
     * 异步线程，用于异步获取shell的相应信息.
     */
    static final class ShellReaderThread extends Thread {

        private BufferedReader reader;

        private String output;

        public ShellReaderThread(InputStream inputStream) {
            this.setName(this.getClass().getSimpleName());
            reader = new BufferedReader(new InputStreamReader(inputStream));
        }

        public final String getOutput() {
            return this.output;
        }

        @Override
        public final void run() {
            // The reader needs the same lock as the waiting caller. The notify in the finally
            // block wakes the caller even when reading fails, and output is then null.
            synchronized (lock) {
                try {
                    StringBuilder builder = new StringBuilder();
                    for (String line = null; ((line = reader.readLine()) != null);) {
                        if ("BRIVOVIA_CMD_END".equals(line)) {
                            break;
                        }
                        builder.append(line).append('\n');
                    }
                    this.output = builder.toString();
                } catch (Exception e) {
                    LOG.warn(e);
                    this.output = null;
                } finally {
                    lock.notify();
                }
            }
        }
    }
}
