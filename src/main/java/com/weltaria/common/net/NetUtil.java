package com.weltaria.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.VolleySingleton;
import com.weltaria.common.UserApp;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 网络工具
 * 系统属性 app.server（如 http://127.0.0.1:8080）设置时，连通检测和数据上报都发往它的主机：
 * 上报用的TCP端口是 app.server 的端口加1。
 */
public class NetUtil {
    static final int CONNECT_TIMEOUT = 5000;

    /**
     * 是否有可用的网络连接
     */
    public static boolean isConnectingNet(Context ctx) {
        if (ctx == null) {
            // A null context falls back to the application.
            ctx = UserApp.curApp();
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * 网络是否真正可达：先看连接状态，再连一次服务器
     */
    public static boolean isPingConnecting(Context ctx) {
        if (!isConnectingNet(ctx)) {
            return false;
        }
        URI server = getServer();
        if (server == null) {
            // Without app.server there is nothing to probe, so connection state alone decides.
            return true;
        }
        Socket socket = new Socket();
        try {
            // Plain TCP connect that gives up after 5 s; no data is sent. A URI without a port
            // gives -1, which throws and reports unreachable.
            socket.connect(new InetSocketAddress(server.getHost(), server.getPort()), CONNECT_TIMEOUT);
            return true;
        } catch (Exception e) {
            UserApp.LogD("ping " + server + " failed: " + e);
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 通过TCP把数据（UTF-8）发给上报服务器
     */
    public static void sendDataByDbtClient(String data, String domain, String ip, int port) {
        // A null or empty ip falls back to domain.
        String host = (ip != null && ip.length() > 0) ? ip : domain;
        URI server = getServer();
        if (server != null) {
            host = server.getHost();
            port = server.getPort() + 1;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            OutputStream os = socket.getOutputStream();
            // Written once with no framing and no reply read; failures are only logged.
            os.write(data.getBytes("UTF-8"));
            os.flush();
            UserApp.LogD("report sent to " + host + ":" + port);
        } catch (Exception e) {
            UserApp.LogD("report to " + host + ":" + port + " failed: " + e);
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            // Any failure, including a null input, returns s as given.
            return s;
        }
    }

    public static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            // Malformed escapes such as a lone % return s unchanged.
            return s;
        }
    }

    static URI getServer() {
        // A Java system property, not one from android.os.SystemProperties.
        String s = System.getProperty(VolleySingleton.SERVER_PROPERTY);
        if (s == null || s.length() == 0) {
            return null;
        }
        try {
            URI u = URI.create(s);
            // Strings that parse but carry no host, such as an opaque URI, count as unset.
            return u.getHost() == null ? null : u;
        } catch (Exception e) {
            return null;
        }
    }
}
