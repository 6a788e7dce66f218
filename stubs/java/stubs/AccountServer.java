// Stand-in for the account server (player_api.php) and the app's panel (ApiIPTV.php), see README:
// the JDK's HTTP server on a loopback port, answering from a data file (stubs/server-data.json).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {

    private final JSONObject data;
    private final HttpServer server;
    private final Set<String> confirmedMessages = ConcurrentHashMap.newKeySet();

    public AccountServer(File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/player_api.php", exchange -> answer(exchange, true));
        server.createContext("/ApiIPTV.php", exchange -> answer(exchange, false));
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** The data the server answers from; a change shows in the next answer. */
    public JSONObject data() {
        return data;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, boolean playerApi) throws IOException {
        byte[] body;
        try {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            synchronized (data) {
                body = (playerApi ? playerApi(query) : panel(query)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String playerApi(Map<String, String> query) throws JSONException {
        JSONObject account = data.getJSONObject("account");
        if (!account.getString("username").equals(query.get("username"))
                || !account.getString("password").equals(query.get("password"))) {
            return "{\"user_info\":{\"auth\":0}}";
        }
        if ("get_live_streams".equals(query.get("action"))) {
            JSONArray streams = data.getJSONArray("live_streams");
            JSONArray found = new JSONArray();
            for (int i = 0; i < streams.length(); i++) {
                String category = query.get("category_id");
                if (category == null || category.equals(streams.getJSONObject(i).getString("category_id"))) {
                    found.put(streams.getJSONObject(i));
                }
            }
            return found.toString();
        }
        if ("get_short_epg".equals(query.get("action"))) {
            JSONArray guide = data.getJSONObject("epg").optJSONArray(query.get("stream_id"));
            JSONArray listings = new JSONArray();
            int limit = Integer.parseInt(query.getOrDefault("limit", "4"));
            for (int i = 0; guide != null && i < guide.length() && i < limit; i++) {
                JSONObject listing = new JSONObject(guide.getJSONObject(i).toString());
                listing.put("title", base64(listing.getString("title")));
                listing.put("description", base64(listing.getString("description")));
                listings.put(listing);
            }
            return new JSONObject().put("epg_listings", listings).toString();
        }
        // With valid credentials and no action, the real player_api.php answers with user_info and
        // server_info objects; here that case and every other unhandled action give an empty
        // array.
        return "[]";
    }

    private String panel(Map<String, String> query) throws JSONException {
        String tag = query.get("tag");
        if ("ann".equals(tag)) {
            return data.getJSONObject("announcement").toString();
        }
        if ("msg".equals(tag)) {
            JSONObject message = data.getJSONObject("message");
            String key = message.getString("msgid") + "-" + query.get("userid");
            if (message.getString("userid").equals(query.get("userid")) && !confirmedMessages.contains(key)) {
                return new JSONObject(message.toString()).put("success", "1").toString();
            }
            return "{\"success\":\"0\"}";
        }
        if ("msg_conf".equals(tag)) {
            confirmedMessages.add(query.get("msgid") + "-" + query.get("userid"));
            return "{\"success\":\"1\"}";
        }
        return "{\"success\":\"0\"}";
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
