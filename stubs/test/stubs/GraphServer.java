// Stand-in for Facebook's Graph API and dialog server (a sign-in service), on 127.0.0.1. It holds the users, friends
// and signed-in user that its caller gives it, the tokens it issued, and the Open Graph objects and actions posted to
// it. Point the SDK at it with Settings.setFacebookDomain("localhost:" + port()).
package stubs;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphServer {

    private static boolean routed;

    public final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
    public final Map<String, String> pictures = new ConcurrentHashMap<String, String>();
    public final Map<String, List<String>> friends = new ConcurrentHashMap<String, List<String>>();
    public final Map<String, JSONObject> objects = new ConcurrentHashMap<String, JSONObject>();
    public final List<Map<String, String>> actions = new ArrayList<Map<String, String>>();
    public volatile String signedIn;

    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    private final HttpServer server;
    private int ids = 1000;

    public GraphServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        server.start();
        route();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // A token for the user, as a sign-in gives it.
    public String issue(String userId) {
        String token = "token" + newId();
        tokens.put(token, userId);
        return token;
    }

    private synchronized String newId() {
        return String.valueOf(ids++);
    }

    // Android's HTTP stack, OkHttp, in place of the JDK's: https://*.localhost:PORT goes to http://127.0.0.1:PORT.
    private static synchronized void route() {
        if (!routed) {
            final OkUrlFactory okHttp = new OkUrlFactory(new OkHttpClient());
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return okHttp.open(url.getHost().endsWith("localhost") ? new URL("http", "127.0.0.1", url.getPort(), url.getFile()) : url);
                }
            });
            routed = true;
        }
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        // Only the v2.2 prefix is stripped, so requests under any other version get the 803 error,
        // though Facebook's server serves other versions.
        String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/").replaceFirst("^/v2.2", "");
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (body.length > 0 && "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        params.putAll(form(new String(body, StandardCharsets.UTF_8)));
        if (path.startsWith("/dialog/")) {
            exchange.getResponseHeaders().add("Location", dialog(path.substring(8), params));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        String user = tokens.get(String.valueOf(params.get("access_token")));
        JSONObject answer = user == null ? null : graph(path.replaceFirst("^/me(?=/|$)", "/" + user), user, params);
        if (answer != null) {
            answer(exchange, 200, answer);
        } else {
            JSONObject error = new JSONObject().put("type", "OAuthException").put("code", user == null ? 190 : 803)
                    .put("message", user == null ? "Invalid OAuth access token." : "(#803) Some of the aliases you requested do not exist: " + path);
            answer(exchange, 400, new JSONObject().put("error", error));
        }
    }

    // The answer to a Graph API request by the user, or null for an unknown path or id.
    private JSONObject graph(String path, String user, Map<String, String> params) throws JSONException {
        String[] parts = path.substring(1).split("/");
        if (parts.length == 1 && users.containsKey(parts[0])) {
            if (String.valueOf(params.get("fields")).startsWith("picture")) {
                // Without a stored picture there is no url, only is_silhouette true, whereas the
                // real Graph API also gives the url of its default silhouette.
                JSONObject data = new JSONObject().put("is_silhouette", !pictures.containsKey(parts[0])).putOpt("url", pictures.get(parts[0]));
                return new JSONObject().put("id", parts[0]).put("picture", new JSONObject().put("data", data));
            }
            return users.get(parts[0]);
        }
        if (parts.length == 2 && parts[1].equals("friends") && parts[0].equals(user)) {
            JSONArray data = new JSONArray();
            for (String friend : friends.getOrDefault(user, List.of())) {
                data.put(users.get(friend));
            }
            return new JSONObject().put("data", data);
        }
        if (parts.length == 3 && parts[1].equals("objects") && parts[0].equals(user) && params.containsKey("object")) {
            String id = newId();
            objects.put(id, new JSONObject(params.get("object")));
            return new JSONObject().put("id", id);
        }
        if (parts.length == 2 && parts[1].contains(":") && parts[0].equals(user) && params.values().stream().anyMatch(objects::containsKey)) {
            params.put("type", parts[1]);
            synchronized (actions) {
                actions.add(params);
            }
            return new JSONObject().put("id", newId());
        }
        return null;
    }

    // Where the signed-in browser is sent when the dialog is done.
    private String dialog(String name, Map<String, String> params) {
        String done = "fbconnect://success";
        switch (name) {
            case "oauth":
                // Every requested scope comes back granted and none denied, with a fixed expiry,
                // so a user can't decline single permissions as on Facebook.
                return signedIn == null ? done + "?error=access_denied&error_reason=user_denied"
                        : done + "#access_token=" + issue(signedIn) + "&expires_in=5184000&granted_scopes=" + params.get("scope") + "&denied_scopes=";
            case "feed":
                // The feed dialog always reports a new post; it never gives a cancel.
                return done + "?post_id=" + newId();
            default:
                // Any other dialog name is answered as a request to every friend of the signed-in
                // user, whatever the params, while Facebook lets the user pick recipients.
                StringBuilder to = new StringBuilder(done + "?request=" + newId());
                List<String> ids = friends.getOrDefault(signedIn, List.of());
                for (int i = 0; i < ids.size(); i++) {
                    to.append("&to%5B").append(i).append("%5D=").append(ids.get(i));
                }
                return to.toString();
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String field : encoded.split("&")) {
                String[] pair = field.split("=", 2);
                params.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
