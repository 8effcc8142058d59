// Stands in for the Twitter API's list statuses (GET /1.1/lists/statuses.json) that the Twitter Kit
// stand-in asks for: answers, as JSON, the statuses of the lists held here.
package dststub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists by "owner_screen_name/slug", newest status first. Honours count, include_rts (a retweet's
 * text starts with "RT @") and since_id; an unknown list answers 404.
 */
public class TweetsHandler implements HttpHandler {

    record Status(long id, String name, String screenName, String text) {}

    private static final Map<String, List<Status>> LISTS = Map.of("sample_account/control-usb", List.of(
            new Status(105, "Control de Estudios USB", "control_usb", "Abierto el retiro de asignaturas hasta la semana 9"),
            new Status(104, "DII USB", "dii_usb", "RT @control_usb: Publicado el calendario del trimestre"),
            new Status(103, "Control de Estudios USB", "control_usb", "Publicado el calendario del trimestre"),
            new Status(102, "Biblioteca USB", "biblioteca_usb", "Horario extendido durante la semana de exámenes"),
            new Status(101, "Control de Estudios USB", "control_usb", "Inscripciones del próximo trimestre: 12 al 14 de marzo")));

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        // Only owner_screen_name with slug finds a list here; Twitter's endpoint also accepts
        // list_id, which this stub ignores, so such a request gets 404.
        List<Status> list = LISTS.get(query.get("owner_screen_name") + "/" + query.get("slug"));
        // No authorization header is checked, whereas Twitter's API rejects unauthenticated calls.
        if (!exchange.getRequestURI().getPath().equals("/1.1/lists/statuses.json") || list == null) {
            send(exchange, 404, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
            return;
        }
        int count = Integer.parseInt(query.getOrDefault("count", "20"));
        boolean retweets = !"false".equals(query.get("include_rts"));
        long sinceId = Long.parseLong(query.getOrDefault("since_id", "0"));
        StringBuilder json = new StringBuilder("[");
        for (Status s : list) {
            // Retweets are recognised here by the "RT @" text prefix, not by a retweeted_status
            // object as in Twitter's data, and max_id is ignored.
            if (count == 0 || s.id() <= sinceId || (!retweets && s.text().startsWith("RT @"))) continue;
            count--;
            if (json.length() > 1) json.append(',');
            json.append("{\"id\":").append(s.id()).append(",\"text\":\"").append(esc(s.text()))
                    .append("\",\"user\":{\"name\":\"").append(esc(s.name())).append("\",\"screen_name\":\"")
                    .append(esc(s.screenName())).append("\"}}");
        }
        send(exchange, 200, json.append(']').toString());
    }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
