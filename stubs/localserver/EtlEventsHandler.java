/*
 * Stand-in for the ad core's event servers, under /etl: the ETL endpoint (.../api/v1/event?type=..,
 * a protobuf body) and the custom event endpoint (.../api/v1/custom_event, a JSON body). It decodes
 * each body, records it and answers with what it read; a test may make it refuse events.
 */
package localserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.UnknownFieldSet;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EtlEventsHandler implements HttpHandler {
    /** Decoded ETL events (by field number) with the type from their query. */
    public static final List<Object[]> ETL_EVENTS = new CopyOnWriteArrayList<>();
    public static final List<JsonObject> CUSTOM_EVENTS = new CopyOnWriteArrayList<>();
    /** While true, every event is answered with 503 and not recorded. */
    public static volatile boolean refuse;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = LocalServers.readBody(exchange);
        if (refuse || !"POST".equals(exchange.getRequestMethod())) {
            LocalServers.replyJson(exchange, refuse ? 503 : 405, "{\"error\":\"not accepted\"}");
            return;
        }
        try {
            if (exchange.getRequestURI().getPath().endsWith("/custom_event")) {
                JsonObject event = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                CUSTOM_EVENTS.add(event);
                LocalServers.replyJson(exchange, 200, "{\"received\":\"" + event.get("event_name").getAsString() + "\"}");
            } else {
                String query = String.valueOf(exchange.getRequestURI().getQuery());
                String type = query.replaceAll(".*\\btype=([^&]*).*", "$1");
                UnknownFieldSet event = UnknownFieldSet.parseFrom(body);
                ETL_EVENTS.add(new Object[]{type, event});
                LocalServers.replyJson(exchange, 200, "{\"type\":\"" + type + "\",\"fields\":" + event.asMap().size() + "}");
            }
        } catch (RuntimeException | IOException e) {
            LocalServers.replyJson(exchange, 400, "{\"error\":\"cannot decode\"}");
        }
    }
}
