/*
 * Stand-in for the update service (ops.gameupdates.example: app update info with its apk, and the game's
 * resource root) and the feedback page that the app's feedback screen shows. Part of StandInServer; not
 * the real servers: it answers from the update info it holds and keeps the feedback it receives.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GameEndpoints {
    /** The newest app version this server offers: code, what is new, and its package file. */
    public static volatile int appVerCode = 2;
    public static volatile String updateInfo = "1.1.0: new levels, fixes";
    /**
     * The default bytes are text, not an installable package.
     */
    public static volatile byte[] apk = "placeholder apk of version 1.1.0".getBytes(StandardCharsets.UTF_8);
    /** The game's resource root when its resources need an update; null when they are current. */
    public static volatile String resRoot = null;
    /** Feedback messages received, in order. */
    public static final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());

    static void register(StandInServer s) {
        s.context("/OpsServ/getAppUpdateInfo.do", GameEndpoints::appUpdate);
        s.context("/OpsServ/apk/", GameEndpoints::apkFile);
        s.context("/OpsServ/getUpdateInfo.do", GameEndpoints::resourceRoot);
        s.context("/OpsServ/feedback.do", GameEndpoints::feedbackPage);
    }

    /** ENCODE_DATA holds the client's JSON (Base64, as EncryptUtil.DBT_DynamicEncrypt writes it). */
    private static String clientJson(Map<String, String> p) {
        String data = p.get("ENCODE_DATA");
        return data == null ? "" : new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Answers the newest version it holds; the app compares it with its own version code. */
    private static void appUpdate(HttpExchange ex) throws IOException {
        String pkg = field(clientJson(StandInServer.params(ex)), "pkg");
        if (pkg.isEmpty()) {
            StandInServer.reply(ex, 400, "{\"code\":-1}");
            return;
        }
        String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/OpsServ/apk/" + pkg + "-" + appVerCode + ".apk";
        StandInServer.reply(ex, 200, "{\"code\":0,\"verCode\":" + appVerCode + ",\"updateInfo\":" + quote(updateInfo) + ",\"appUrl\":" + quote(url) + "}");
    }

    private static void apkFile(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().endsWith("-" + appVerCode + ".apk")) {
            StandInServer.reply(ex, 404, "no such package");
            return;
        }
        StandInServer.reply(ex, 200, "application/vnd.android.package-archive", apk);
    }

    private static void resourceRoot(HttpExchange ex) throws IOException {
        if (clientJson(StandInServer.params(ex)).isEmpty()) {
            StandInServer.reply(ex, 400, "{\"code\":-1}");
            return;
        }
        String root = resRoot;
        StandInServer.reply(ex, 200, root == null ? "{\"code\":0}" : "{\"code\":1,\"msg\":" + quote(root) + "}");
    }

    /** GET shows the page with the messages sent so far; POST (field "msg") adds one. */
    private static void feedbackPage(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInServer.params(ex);
        String msg = p.get("msg");
        if ("POST".equals(ex.getRequestMethod()) && msg != null && !msg.trim().isEmpty()) {
            feedback.add(msg.trim());
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>意见反馈</title></head><body>")
                .append("<form method=\"post\"><textarea name=\"msg\"></textarea><button type=\"submit\">提交</button></form><ul>");
        synchronized (feedback) {
            for (String f : feedback) {
                html.append("<li>").append(f.replace("&", "&amp;").replace("<", "&lt;")).append("</li>");
            }
        }
        html.append("</ul></body></html>");
        StandInServer.reply(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }
}
