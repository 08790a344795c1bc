package cn.alletia.nga.net;

import com.android.volley.VolleySingleton;

import cn.alletia.nga.common.AppInfo;
import cn.alletia.nga.config.ClientInfo;
import cn.alletia.nga.net.http.HttpResponse;
import cn.brivovia.library.task.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The SDK's HTTP client: JSON POSTs to the ad server. When the system property app.server is set
 * (e.g. http://127.0.0.1:8080), every request goes to that server instead of the host in the URL.
 */
public final class NetworkSender {

    private NetworkSender() {
    }

    /**
     * Posts body to url off the calling thread; the callback hears the response or the failure.
     */
    public static void send(final String url, final JSONObject body, final ResponseCallback callback) {
        // Both callback paths run on the executor's thread, not the caller's.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response;
                try {
                    response = post(url, body);
                } catch (Exception e) {
                    // With a null callback the request is fire-and-forget.
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        });
    }

    /**
     * Fetches the SDK config (on the calling thread) for this app and client.
     */
    public static JSONObject fetchConfig(String url, AppInfo appInfo, ClientInfo clientInfo) throws Exception {
        JSONObject body = new JSONObject();
        body.put("appId", clientInfo.getAppId());
        body.put("channel", clientInfo.getChannel());
        body.put("version", clientInfo.getVersion());
        body.put("pkgName", appInfo.getPackageName());
        HttpResponse response = post(url, body);
        // Only HTTP 200 counts, and the body must then be a JSON object or the constructor throws.
        if (response.getCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("config http " + response.getCode());
        }
        return new JSONObject(response.getBody());
    }

    /**
     * Plain GET whose answer nobody reads (trackers).
     */
    public static int get(String url) throws IOException {
        // Reading the status completes the request; the body is never read.
        HttpURLConnection conn = open(url);
        try {
            return conn.getResponseCode();
        } finally {
            conn.disconnect();
        }
    }

    /**
     * A connection to url (through app.server when set).
     */
    public static HttpURLConnection open(String url) throws IOException {
        // Every connection passes through the rewrite, so app.server redirects trackers as well.
        HttpURLConnection conn = (HttpURLConnection) new URL(VolleySingleton.rewriteToServer(url)).openConnection();
        // 10 s each to connect and to read; a timeout surfaces as an IOException.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        return conn;
    }

    static HttpResponse post(String url, JSONObject body) throws IOException {
        HttpURLConnection conn = open(url);
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            // String.valueOf sends "null" for a missing body rather than throwing.
            out.write(String.valueOf(body).getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // For codes of 400 and above the body is on the error stream. That stream may be null,
            // and the body is then empty.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                byte[] b = new byte[4096];
                // Stops at -1, the end of the stream.
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
                in.close();
            }
            // Decoded as UTF-8 only after all bytes are in, so a multibyte character split across
            // reads stays whole.
            return new HttpResponse(code, buf.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
