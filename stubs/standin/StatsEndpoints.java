/*
 * Stand-in for the online-config server (ops.vendor.example) and the two statistics servers
 * (event-stat.example, rt.event.example, and the debug host the stat agents use in debug builds).
 * Serves the config held in stubs/standin/online_config.json, encrypted as DBTOnlineConfigAgent
 * decrypts it (AES/CBC/PKCS5, Base64, the code's placeholder key and IV); decodes each statistics
 * upload as EncryptUtil encodes it, checks its sign, stores its rows and answers "0" ("-1" when it
 * cannot take the upload).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class StatsEndpoints {
    static final String CONFIG_FILE = "stubs/standin/online_config.json";
    static final String AES_KEY = "YOUR_AES_KEY_16B";
    static final String AES_IV = "0000000000000000";

    /** Rows received by DBTStatisticsAgent's endpoint (EventStatServ) and DBTStatistics2's (EventStatSeqRTServ). */
    public static final List<Map<String, Object>> eventRows = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    public static final List<Map<String, Object>> seqRows = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    /** "EventStatServ:event" / "EventStatSeqRTServ:event" of each row of the refused uploads. */
    public static final List<String> refusedEvents = Collections.synchronizedList(new ArrayList<String>());
    /** Decoded config requests; configHits counts every request, answered or not. */
    public static final List<Map<String, Object>> configRequests = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    public static final AtomicInteger configHits = new AtomicInteger();
    /** When false the statistics endpoints refuse every upload, answering refusal. */
    public static volatile boolean acceptUploads = true;
    public static volatile String refusal = "-1";
    /** When false the config endpoint is unavailable (HTTP 503). */
    public static volatile boolean configUp = true;

    private StatsEndpoints() {
    }

    static void register(StandInServer s) {
        s.context("/OpsServ/query.do", StatsEndpoints::config);
        s.context("/EventStatServ/report.do", ex -> report(ex, "EventStatServ", eventRows));
        s.context("/EventStatSeqRTServ/report.do", ex -> report(ex, "EventStatSeqRTServ", seqRows));
    }

    @SuppressWarnings("unchecked")
    private static void config(HttpExchange ex) throws java.io.IOException {
        Map<String, String> p = StandInServer.params(ex);
        configHits.incrementAndGet();
        if (!configUp) {
            StandInServer.reply(ex, 503, "");
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            String json = new String(Base64.getUrlDecoder().decode(p.get("ENCODE_DATA")), StandardCharsets.UTF_8);
            Map<String, Object> request = (Map<String, Object>) JSONValue.parse(json);
            if (request == null || request.get("pkg") == null) {
                throw new IllegalArgumentException("no request");
            }
            configRequests.add(request);
            answer.put("code", 0);
            answer.put("opsContents", JSONValue.parse(new String(Files.readAllBytes(new File(CONFIG_FILE).toPath()), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            answer.put("code", -1);
        }
        StandInServer.reply(ex, 200, encrypt(answer.toJSONString()));
    }

    @SuppressWarnings("unchecked")
    private static void report(HttpExchange ex, String name, List<Map<String, Object>> rows) throws java.io.IOException {
        Map<String, String> p = StandInServer.params(ex);
        String answer = "-1";
        boolean accept = acceptUploads;
        try {
            String json = new String(Base64.getDecoder().decode(p.get("ENCODE_DATA")), StandardCharsets.UTF_8);
            JSONObject batch = (JSONObject) JSONValue.parse(json);
            if (md5(json).equals(p.get("sign")) && batch.get("data") instanceof JSONArray) {
                for (Object row : (JSONArray) batch.get("data")) {
                    ((JSONObject) row).put("upid", batch.get("uuid"));
                    if (accept) {
                        rows.add((JSONObject) row);
                    } else {
                        refusedEvents.add(name + ":" + ((JSONObject) row).get("event"));
                    }
                }
                answer = accept ? "0" : refusal;
            }
        } catch (Exception e) {
            answer = "-1";
        }
        StandInServer.reply(ex, 200, answer);
    }

    private static String encrypt(String text) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
