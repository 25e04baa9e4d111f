/*
 * Stand-in for the A/B strategy server: POST <prefix>/strategy with the app's request JSON (app,
 * device, the strategies it holds) answers {"bid", "ts", "func_strategy": [...]} with the strategies
 * stored here. A strategy the app already holds keeps the start time the app sent; a new one
 * starts now. A request without app bundle or device is refused.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ABTestHandler implements HttpHandler {
    /** One stored strategy: id, group id and the content handed to the game. */
    public static final class Strategy {
        final int id;
        final int groupId;
        final String content;

        public Strategy(int id, int groupId, String content) {
            this.id = id;
            this.groupId = groupId;
            this.content = content;
        }
    }

    public static final List<Strategy> strategies = new CopyOnWriteArrayList<>();
    /** Bodies of every request received, in order. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    static {
        strategies.add(new Strategy(1, 1, "{\"group\":\"A\"}"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(LocalServers.readBody(exchange), StandardCharsets.UTF_8);
        requests.add(body);
        if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/strategy")) {
            LocalServers.replyJson(exchange, 404, "{\"error\":\"POST /strategy only\"}");
            return;
        }
        JsonObject request;
        try {
            request = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            LocalServers.replyJson(exchange, 400, "{\"error\":\"bad json\"}");
            return;
        }
        JsonObject app = request.has("app") ? request.getAsJsonObject("app") : null;
        if (app == null || !app.has("bundle") || !request.has("device")) {
            LocalServers.replyJson(exchange, 400, "{\"error\":\"app bundle and device required\"}");
            return;
        }
        long now = System.currentTimeMillis();
        JsonArray held = request.has("func_strategy") ? request.getAsJsonArray("func_strategy") : new JsonArray();
        JsonArray result = new JsonArray();
        for (Strategy strategy : strategies) {
            JsonObject item = new JsonObject();
            item.addProperty("stg_id", strategy.id);
            item.addProperty("stg_g_id", strategy.groupId);
            item.addProperty("start_ts", startTime(held, strategy.id, now));
            item.addProperty("content", strategy.content);
            result.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("bid", request.has("bid") ? request.get("bid").getAsString() : "");
        reply.addProperty("ts", now);
        reply.add("func_strategy", result);
        LocalServers.replyJson(exchange, 200, reply.toString());
    }

    private static long startTime(JsonArray held, int id, long now) {
        for (JsonElement element : held) {
            JsonObject item = element.getAsJsonObject();
            if (item.has("stg_id") && item.get("stg_id").getAsInt() == id && item.has("start_ts")) {
                return item.get("start_ts").getAsLong();
            }
        }
        return now;
    }
}
