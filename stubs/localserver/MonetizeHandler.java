/*
 * Stand-in for the level-monetization server: GET <prefix>/eve/?… answers the switch flag and
 * GET <prefix>/apple/?… the level config, both from the state stored here. A request without the
 * parameters the app sends, or whose sign does not match them, is refused.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import net.vallara.common.utils.HashUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MonetizeHandler implements HttpHandler {
    /** The signing suffix the app's URL builder appends. */
    private static final String SIGN_SECRET = "YOUR_SIGN_SECRET";

    /** Stored switch flag; true keeps the app's validation on. */
    public static volatile boolean switchFlag = true;
    /** Stored level config, sent as is. */
    public static volatile String levelConfig = "{\"level0\":true,\"level1\":true,\"level2\":true,\"level3\":true,"
            + "\"privacyalert\":false,\"coinalert\":false,\"dialog\":false,\"strategy\":{\"maximum\":50,\"exclude\":[],"
            + "\"home\":{\"interval\":10000,\"frequency\":3},\"timer\":{\"interval\":300000,\"frequency\":2},\"cvrate\":0,"
            + "\"ext_data\":{\"cpminfo_rules_switch\":true,\"organic_ratio\":1.0,\"event_postback\":[{\"event_id\":17043,\"postback\":1.0},"
            + "{\"event_id\":17044,\"postback\":0.5}],\"level_rules\":[]}}}";
    /** Query parameters of every request received, in order. */
    public static final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        requests.add(query);
        String path = exchange.getRequestURI().getPath();
        if (!"GET".equals(exchange.getRequestMethod())) {
            LocalServers.replyJson(exchange, 405, "{\"error\":\"GET only\"}");
            return;
        }
        if (!query.containsKey("bundle") || !query.containsKey("ts") || !query.containsKey("sign")) {
            LocalServers.replyJson(exchange, 400, "{\"error\":\"missing parameters\"}");
            return;
        }
        String expected = HashUtils.hash(value(query, "bundle") + value(query, "imei") + value(query, "oaid")
                + value(query, "android_id") + value(query, "ts") + SIGN_SECRET);
        if (!expected.equals(query.get("sign"))) {
            LocalServers.replyJson(exchange, 403, "{\"error\":\"bad sign\"}");
            return;
        }
        if (path.endsWith("/eve/")) {
            LocalServers.replyJson(exchange, 200, "{\"flag\":" + switchFlag + "}");
        } else if (path.endsWith("/apple/")) {
            LocalServers.replyJson(exchange, 200, levelConfig);
        } else {
            LocalServers.replyJson(exchange, 404, "{\"error\":\"unknown path\"}");
        }
    }

    private static String value(Map<String, String> query, String name) {
        String value = query.get(name);
        return value == null ? "" : value;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery == null) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }
}
