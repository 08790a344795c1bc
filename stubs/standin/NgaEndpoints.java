/*
 * Stand-in for the ad SDK's server (api.adserver.example, SdkUrls.baseUrl ".../v3/"): the SDK
 * config, ad fetch, ad template page, stat log upload, tracker hits and app downloads. It serves
 * the apps, positions and switches it holds in stubs/standin/nga-data.json and keeps what it
 * receives (log lines, tracker hits) for tests to read.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class NgaEndpoints {

    /** Stat lines uploaded to /v3/log, as received ("ct=...`pv=N"). */
    public static final List<String> logLines = Collections.synchronizedList(new ArrayList<String>());
    /** Tracker URLs called (path and query). */
    public static final List<String> trackerHits = Collections.synchronizedList(new ArrayList<String>());
    /** While true, /v3/log answers 500 and keeps nothing. */
    public static volatile boolean failLogs;

    private static final Map<String, JsonObject> served = new ConcurrentHashMap<>();
    private static final AtomicInteger counter = new AtomicInteger();
    private static JsonObject data;
    private static String publicKey;

    private NgaEndpoints() {
    }

    static void register(StandInServer s) {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(
                    new File("stubs/standin/nga-data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            // A new key pair is made at each start, and its private half is dropped, so nothing
            // encrypted with this key is ever read here.
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            publicKey = Base64.getEncoder().encodeToString(gen.generateKeyPair().getPublic().getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException("nga stand-in data", e);
        }
        s.context("/v3/config", NgaEndpoints::config);
        s.context("/v3/ad", NgaEndpoints::ad);
        s.context("/v3/log", NgaEndpoints::log);
        s.context("/v3/track", ex -> {
            trackerHits.add(ex.getRequestURI().toString());
            StandInServer.reply(ex, 200, "");
        });
        s.context("/v3/template", NgaEndpoints::template);
        s.context("/v3/apk/", NgaEndpoints::apk);
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(StandInServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static void json(HttpExchange ex, int code, JsonObject o) throws IOException {
        StandInServer.reply(ex, code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject app(String appId) {
        JsonObject apps = data.getAsJsonObject("apps");
        return appId != null && apps.has(appId) ? apps.getAsJsonObject(appId) : null;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** The SDK config for a known app: server time, key, template page and switches. */
    private static void config(HttpExchange ex) throws IOException {
        JsonObject req = body(ex);
        JsonObject app = app(req.has("appId") ? req.get("appId").getAsString() : null);
        if (app == null) {
            json(ex, 404, error(1, "unknown app"));
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("st", System.currentTimeMillis());
        o.addProperty("rsaPublicKey", publicKey);
        // the ad web views load the template page as given: the stand-in's own address
        o.addProperty("templateUrl", "http://" + ex.getRequestHeaders().getFirst("Host") + "/v3/template");
        o.addProperty("templateVer", app.get("templateVer").getAsString());
        o.addProperty("apolloLibUrl", "http://api.adserver.example/v3/apollo.lib.7z");
        o.add("systemConfig", data.get("systemConfig"));
        json(ex, 200, o);
    }

    /**
     * A bid for a position of a known app (new impression ids each time, kept under its pid), or,
     * asked with {"pid"}, the answer given before under that pid (the template page asks so).
     */
    private static void ad(HttpExchange ex) throws IOException {
        JsonObject req = body(ex);
        if (req.has("pid")) {
            JsonObject old = served.get(req.get("pid").getAsString());
            json(ex, old == null ? 404 : 200, old == null ? error(10002, "no such pid") : old);
            return;
        }
        JsonObject app = app(req.has("appId") ? req.get("appId").getAsString() : null);
        String posId = req.has("positionId") ? req.get("positionId").getAsString() : "";
        if (app == null || !app.getAsJsonObject("positions").has(posId)) {
            json(ex, 200, error(10002, "no ad for position " + posId));
            return;
        }
        JsonObject pos = app.getAsJsonObject("positions").getAsJsonObject(posId);
        String pid = "pid" + counter.incrementAndGet();
        String impId = "imp" + counter.incrementAndGet();
        String track = "http://api.adserver.example/v3/track?imp=" + impId + "&e=";
        JsonObject bid = new JsonObject();
        bid.addProperty("impId", impId);
        bid.addProperty("bid", pos.get("bid").getAsString());
        if (pos.has("title")) {
            bid.addProperty("title", pos.get("title").getAsString());
        }
        if (pos.has("video")) {
            JsonObject video = new JsonObject();
            video.addProperty("url", "http://api.adserver.example" + pos.get("video").getAsString());
            JsonArray videos = new JsonArray();
            videos.add(video);
            bid.add("videos", videos);
        }
        bid.add("impTrackers", urls(track + "imp"));
        bid.add("clickTrackers", urls(track + "click&x=__DOWN_X__&y=__DOWN_Y__"));
        bid.add("downloadTrackers", urls(track + "download"));
        bid.add("videoPlayTrackers", urls(track + "play"));
        bid.add("videoCompleteTrackers", urls(track + "complete"));
        JsonArray seatbids = new JsonArray();
        seatbids.add(bid);
        JsonObject d = new JsonObject();
        for (String k : new String[]{"platform", "platformId", "platformAppId", "platformPositionId"}) {
            if (pos.has(k)) {
                d.add(k, pos.get(k));
            }
        }
        d.addProperty("pid", pid);
        d.add("seatbids", seatbids);
        JsonObject o = error(0, "");
        o.add("data", d);
        served.put(pid, o);
        json(ex, 200, o);
    }

    private static JsonArray urls(String url) {
        JsonArray a = new JsonArray();
        a.add(url);
        return a;
    }

    /** Stat upload {"logs":[...],"appId"}: kept when the app is known. */
    private static void log(HttpExchange ex) throws IOException {
        JsonObject req = body(ex);
        if (failLogs) {
            json(ex, 500, error(1, "stat store unavailable"));
            return;
        }
        if (app(req.has("appId") ? req.get("appId").getAsString() : null) == null || !req.has("logs")) {
            json(ex, 400, error(1, "bad upload"));
            return;
        }
        for (JsonElement line : req.getAsJsonArray("logs")) {
            logLines.add(line.getAsString());
        }
        json(ex, 200, error(0, ""));
    }

    /** APK bytes of the size the data file gives it. */
    private static void apk(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/v3/apk/".length());
        JsonObject apks = data.getAsJsonObject("apks");
        if (!apks.has(name)) {
            StandInServer.reply(ex, 404, "no such apk");
            return;
        }
        // Only the first two bytes are set, to the zip signature, and the rest are zeros, so the
        // file cannot be installed.
        byte[] bytes = new byte[apks.get(name).getAsInt()];
        bytes[0] = 'P';
        bytes[1] = 'K';
        StandInServer.reply(ex, 200, "application/vnd.android.package-archive", bytes);
    }

    /**
     * The ad template page. Its script talks to the SDK through the NativeBridge object: it gets
     * the bid (callServer to /v3/ad with the pid of its query, or getAdData for a video end card),
     * shows it, and raises the ad events (AdLoadSucc, AdReady, AdShow, AdClick, AdClose).
     */
    private static void template(HttpExchange ex) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta name='viewport' content='width=device-width'>"
                + "<style>body{margin:0;font:14px sans-serif;background:#1565c0;color:#fff}"
                + "#ad{padding:8px}#close{position:fixed;top:2px;right:6px}</style></head><body>"
                + "<div id='ad'>...</div><span id='close'>X</span><script>\n"
                + "var q={};location.search.substring(1).split('&').forEach(function(p){var i=p.indexOf('=');"
                + "q[p.substring(0,i)]=decodeURIComponent(p.substring(i+1));});\n"
                + "var cbs={},n=0,impId='';\n"
                + "function call(m,a){return NativeBridge.callNative(JSON.stringify({clz:'NGA',method:m,args:a}));}\n"
                + "function ev(t,extras){extras=extras||{};extras.impId=impId;call('adEvent',{type:t,data:{code:0,msg:'',extras:extras}});}\n"
                + "window.JSBridge={onCallback:function(id,r){var f=cbs[id];delete cbs[id];if(f)f(r);},"
                + "onEvent:function(t){if(t==='onWebViewShown')ev('AdShow');}};\n"
                + "function show(ad){var b=ad.data.seatbids[0];impId=b.impId;"
                + "document.getElementById('ad').textContent=b.title||'';ev('AdLoadSucc');ev('AdReady');}\n"
                + "var data=call('getAdData');\n"
                + "if(data){show(JSON.parse(data));}else{var id='c'+(++n);"
                + "cbs[id]=function(r){if(r.result)show(r.data);else ev('AdLoadFail');};"
                + "call('callServer',{api:'http://api.adserver.example/v3/ad',data:{data:{pid:q.pid}},callbackId:id});}\n"
                + "document.getElementById('ad').onclick=function(e){ev('AdClick',{touchStartX:''+e.clientX,touchStartY:''+e.clientY});};\n"
                + "document.getElementById('close').onclick=function(){ev('AdClose');};\n"
                + "</script></body></html>";
        StandInServer.reply(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
