/*
 * Stand-in for the project's own ad server (the com.ad.adcaffe SDK's OFFLINE_AD_URL and the URLs
 * its ads carry), under /adcaffe of the local server. A bid request is answered with one ad made
 * for the requested placement, size and format, or 403 when its signature does not match, or 204
 * when it names no placement. It also serves the trackers, images, landing pages and APKs that
 * the ads point to. What it received is kept in `received` for tests.
 */
package localserver;

import com.ad.adcaffe.network.RequestSigner;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class AdCaffeServer implements HttpHandler {
    /** Path and query of every request, in order. */
    public static final List<String> received = new CopyOnWriteArrayList<>();
    private static final String BASE = LocalServers.BASE_URL + "/adcaffe";
    private static final String[] FORMATS = {"banner", "interstitial", "rewarded", "splash", "native"};

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/adcaffe".length());
        String query = exchange.getRequestURI().getRawQuery();
        received.add(path + (query == null ? "" : "?" + query));
        if (path.equals("/offlinead/v2/request")) {
            bid(exchange);
        } else if (path.startsWith("/img/")) {
            String[] size = path.substring(5).replace(".png", "").split("x");
            LocalServers.reply(exchange, 200, "image/png", png(Integer.parseInt(size[0]), Integer.parseInt(size[1])));
        } else if (path.equals("/landing")) {
            LocalServers.reply(exchange, 200, "text/html; charset=utf-8",
                    ("<html><body><h1>Landing page of ad " + query + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/apk/")) {
            // an empty zip archive: the smallest file an installer opens
            byte[] emptyZip = {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            LocalServers.reply(exchange, 200, "application/vnd.android.package-archive", emptyZip);
        } else {
            LocalServers.reply(exchange, 200, "text/plain", new byte[0]);
        }
    }

    private void bid(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(new String(LocalServers.readBody(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject imp = request.has("imp") && request.getAsJsonArray("imp").size() > 0
                ? request.getAsJsonArray("imp").get(0).getAsJsonObject() : null;
        String tagId = imp == null || !imp.has("tagid") ? "" : imp.get("tagid").getAsString();
        if (tagId.isEmpty()) {
            LocalServers.reply(exchange, 204, "application/json", new byte[0]);
            return;
        }
        String sign = RequestSigner.sign(request.get("ts").getAsString(), tagId,
                request.getAsJsonObject("app").get("bundle").getAsString());
        if (!request.has("bid") || !sign.equals(request.get("bid").getAsString())) {
            LocalServers.replyJson(exchange, 403, "{\"error\":\"bad signature\"}");
            return;
        }
        String id = request.get("id").getAsString();
        int format = imp.get("adformat").getAsInt();
        int w = Math.max(imp.get("w").getAsInt(), 1);
        int h = Math.max(imp.get("h").getAsInt(), 1);
        String track = BASE + "/track/";
        String ref = "?id=" + id + "&tag=" + tagId;

        JsonObject content = new JsonObject();
        content.add("urls", list(BASE + "/img/" + w + "x" + h + ".png"));
        content.addProperty("icon", BASE + "/img/50x50.png");
        content.addProperty("title", FORMATS[format % FORMATS.length] + " ad for " + tagId);
        content.addProperty("description", w + "x" + h + " " + FORMATS[format % FORMATS.length] + " ad");
        content.addProperty("appname", tagId);
        JsonObject ad = new JsonObject();
        ad.add("ad", content);
        // bigger slots and rewarded videos earn more
        double price = Math.round((0.5 + w * (double) h / 1_000_000 * (format == 2 ? 2 : 1)) * 100) / 100.0;
        ad.addProperty("price", price);
        ad.addProperty("buyertype", 2);
        ad.add("nurls", list(track + "win" + ref + "&price=" + price));
        ad.add("imptrackers", list(track + "imp" + ref + "&placement={placementid}&t={reachtime}"));
        ad.add("clicktrackers", list(track + "click" + ref));
        String tag = tagId.toLowerCase(Locale.ROOT);
        if (tag.contains("download")) {
            content.addProperty("ctaurl", BASE + "/apk/" + tagId + ".apk");
            content.addProperty("cta", "下载");
            ad.addProperty("ctatype", 2);
        } else {
            content.addProperty("ctaurl", BASE + "/landing" + ref);
            content.addProperty("cta", "查看");
            ad.addProperty("ctatype", 1);
        }
        if (tag.contains("deeplink")) {
            content.addProperty("deeplink", "adcaffe-demo://ad" + ref);
            JsonObject deeplinkTracers = new JsonObject();
            for (String event : new String[]{"open_url_app", "open_fallback_url", "dpl_success", "dpl_failed"}) {
                deeplinkTracers.add(event, list(track + event + ref));
            }
            ad.add("deeplinktracers", deeplinkTracers);
        }
        if (format == 2) {
            // a rewarded "video": markup that reports the end of play after three seconds
            ad.addProperty("isadm", 1);
            ad.addProperty("admtype", 1);
            ad.addProperty("adm", "<html><body style='background:#000;color:#fff'><h1>" + tagId
                    + "</h1><script>setTimeout(function(){adcaffejava.onPlayEnd();adcaffejava.showClose();},3000);</script></body></html>");
            JsonObject videoTracers = new JsonObject();
            videoTracers.add("breaktracer", list(track + "break" + ref + "&t=${CLIENT_TIMESTAMP}"));
            videoTracers.add("endtracer", list(track + "end" + ref));
            videoTracers.add("rewardtracer", list(track + "reward" + ref));
            ad.add("videotracers", videoTracers);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("id", id);
        JsonArray ads = new JsonArray();
        ads.add(ad);
        reply.add("ads", ads);
        LocalServers.replyJson(exchange, 200, reply.toString());
    }

    private static JsonArray list(String url) {
        JsonArray array = new JsonArray();
        array.add(url);
        return array;
    }

    /** A plain image of the requested size (at most 2048 a side), its colour taken from the size. */
    private static byte[] png(int w, int h) throws IOException {
        BufferedImage image = new BufferedImage(Math.min(w, 2048), Math.min(h, 2048), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((w * 31 + h) % 360 / 360f, 0.5f, 0.8f));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
