/*
 * Stand-in for the ad-revenue event collector (the app's basil events): accepts the JSON events
 * posted under /basil, keeps them (received, readable by tests), prints each one on a line and
 * answers with the event's name and id, or 400 when the body is no JSON event.
 */
package localserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BasilCollectorHandler implements HttpHandler {
    /** Every event received, as posted, oldest first. */
    public static final List<JsonObject> received = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject event;
        try {
            event = JsonParser.parseString(new String(LocalServers.readBody(exchange), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            LocalServers.replyJson(exchange, 400, "{\"code\":400,\"message\":\"not a JSON event\"}");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod()) || !event.has("roas_name")) {
            LocalServers.replyJson(exchange, 400, "{\"code\":400,\"message\":\"not an event\"}");
            return;
        }
        received.add(event);
        System.out.println("basil event: " + event);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("roas_name", event.get("roas_name").getAsString());
        reply.addProperty("roas_id", event.has("roas_id") ? event.get("roas_id").getAsInt() : 0);
        LocalServers.replyJson(exchange, 200, reply.toString());
    }
}
