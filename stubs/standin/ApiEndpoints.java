/*
 * Stand-in for the self-served ad SDK's server (com.weltaria.api): its config, ad fetch, tracking,
 * landing page and resources (images, config zips, video). The ads and the config it serves are in
 * api-ads.json beside this file; "{SERVER}" there becomes this server's own address.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class ApiEndpoints {

    /** Query strings of the tracking hits received, in order. */
    public static final List<String> tracks = Collections.synchronizedList(new ArrayList<String>());

    private ApiEndpoints() {
    }

    static void register(StandInServer s) {
        s.context("/dbtapi/config", ex -> StandInServer.reply(ex, 200, "application/json; charset=utf-8",
                bytes(data(ex).getAsJsonObject("config").toString())));
        s.context("/dbtapi/ads", ApiEndpoints::ads);
        s.context("/dbtapi/track", ex -> {
            tracks.add(ex.getRequestURI().getRawQuery());
            StandInServer.reply(ex, 200, "ok");
        });
        s.context("/dbtapi/land", ex -> StandInServer.reply(ex, 200, "text/html; charset=utf-8",
                bytes("<html><body><h1>" + ex.getRequestURI().getRawQuery() + "</h1></body></html>")));
        s.context("/dbtapi/res/", ApiEndpoints::resource);
    }

    /** The data file, with {SERVER} made this server's address as the client reached it. */
    private static JsonObject data(HttpExchange ex) throws IOException {
        String text = new String(Files.readAllBytes(new File("stubs/standin/api-ads.json").toPath()), StandardCharsets.UTF_8);
        String server = "http://" + ex.getRequestHeaders().getFirst("Host");
        return JsonParser.parseString(text.replace("{SERVER}", server)).getAsJsonObject();
    }

    /** Ads of the asked position, stored by the client under the asked api id. */
    private static void ads(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInServer.params(ex);
        String pos = p.get("pos");
        JsonElement ads = data(ex).getAsJsonObject("ads").get(pos == null ? "" : pos);
        JsonObject answer = new JsonObject();
        if (ads == null) {
            answer.addProperty("status", "error");
            answer.addProperty("msg", "no ads for " + pos);
        } else {
            answer.addProperty("status", "success");
            answer.addProperty("msg", "");
            answer.addProperty("count", ads.getAsJsonArray().size());
            answer.addProperty("type", pos);
            answer.addProperty("adid", Integer.parseInt(p.get("apiid")));
            answer.add("adsinfo", ads);
        }
        StandInServer.reply(ex, 200, "application/json; charset=utf-8", bytes(answer.toString()));
    }

    /** NAME.png?w=&h= a plain image; TYPE_zh.zip the config's images of that ad type; *.mp4 a video file. */
    private static void resource(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/dbtapi/res/".length());
        Map<String, String> p = StandInServer.params(ex);
        if (name.endsWith(".png")) {
            StandInServer.reply(ex, 200, "image/png", png(name, size(p.get("w")), size(p.get("h"))));
        } else if (name.endsWith(".zip")) {
            String type = name.substring(0, name.lastIndexOf('_'));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (JsonElement list : data(ex).getAsJsonObject("config").getAsJsonArray("adsList")) {
                    if (!type.equals(list.getAsJsonObject().get("adType").getAsString())) continue;
                    for (JsonElement platform : list.getAsJsonObject().getAsJsonArray("platform")) {
                        for (String key : new String[] {"img", "subImg", "icon"}) {
                            JsonElement img = platform.getAsJsonObject().get(key);
                            if (img == null) continue;
                            zip.putNextEntry(new ZipEntry(img.getAsString()));
                            zip.write(png(img.getAsString(), 320, 180));
                            zip.closeEntry();
                        }
                    }
                }
            }
            StandInServer.reply(ex, 200, "application/zip", bytes.toByteArray());
        } else if (name.endsWith(".mp4")) {
            // The body is the text "video " plus the name, not a playable MP4, though it is sent
            // as video/mp4.
            StandInServer.reply(ex, 200, "video/mp4", bytes("video " + name));
        } else {
            StandInServer.reply(ex, 404, "no resource " + name);
        }
    }

    private static int size(String value) {
        return value == null ? 100 : Math.max(1, Math.min(2000, Integer.parseInt(value)));
    }

    /** A solid image whose colour follows from its name. */
    private static byte[] png(String name, int w, int h) throws IOException {
        // Each image is a solid colour drawn on request, and the name only picks its hue.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
