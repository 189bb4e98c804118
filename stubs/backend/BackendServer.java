/*
 * Stand-in for the game's sign-in and payment server (a game's server, not rebuilt): a small HTTP
 * server on 127.0.0.1 that answers Backend's URIs and serves the pages of Backend.APP_DOMAIN, each
 * page redirecting to its "...finished.php" URL. Error answers carry a body.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {
    private final HttpServer server;
    private final Map<String, JSONObject> usersById = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> usersByAuthorization = new ConcurrentHashMap<>();
    /** Device token stored for each user id by storedevicekoken.php. */
    public final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
    /** Purchase tokens of the receipts that validategoogleiap.php accepted. */
    public final List<String> purchases = new CopyOnWriteArrayList<>();
    private int nextId = 1;

    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** http://127.0.0.1:port, the value for Backend.APP_DOMAIN. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery(), true);
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            JSONObject user = authorization == null ? null : usersByAuthorization.get(authorization);
            switch (exchange.getRequestURI().getPath()) {
                case "/tryout.php":
                    String application = exchange.getRequestHeaders().getFirst("UserApplication");
                    if (application == null || application.isEmpty()) {
                        answer(exchange, 400, "{\"error\":\"no UserApplication\"}");
                    } else {
                        answer(exchange, 200, newUser("").toString());
                    }
                    break;
                case "/checkuserapplication.php":
                    String checked = exchange.getRequestHeaders().getFirst("UserApplication");
                    if (checked != null && checked.matches("Android/[^/]+/[^/]+")) {
                        answer(exchange, 200, "{\"status\":\"1\"}");
                    } else {
                        answer(exchange, 400, "{\"alertCode\":\"1\"}");
                    }
                    break;
                case "/checkaccesstoken.php":
                    if (user == null) {
                        answer(exchange, 401, "{\"error\":\"invalid authorization\"}");
                    } else {
                        answer(exchange, 200, user.toString());
                    }
                    break;
                case "/validategoogleiap.php":
                    validatePurchase(exchange, user);
                    break;
                case "/storedevicekoken.php":
                    Map<String, String> form = parse(body(exchange), false);
                    String userId = form.get("userId");
                    String deviceToken = form.get("deviceToken");
                    if (userId == null || !usersById.containsKey(userId) || deviceToken == null || deviceToken.isEmpty()) {
                        answer(exchange, 400, "{\"error\":\"unknown user or no token\"}");
                    } else {
                        deviceTokens.put(userId, deviceToken);
                        answer(exchange, 200, "{\"status\":\"1\"}");
                    }
                    break;
                case "/connectto2t.php":
                    redirect(exchange, "/connectto2tfinished.php?authorization=" + newUser("2t").getString("authorization"));
                    break;
                case "/activation.php":
                    JSONObject trial = usersById.get(String.valueOf(query.get("userid")));
                    if (trial == null) {
                        answer(exchange, 404, "<html><body>Unknown user</body></html>");
                    } else {
                        if (trial.getString("id2t").isEmpty()) {
                            trial.put("id2t", "2t" + trial.getString("_id"));
                        }
                        redirect(exchange, "/activationfinished.php?authorization=" + trial.getString("authorization"));
                    }
                    break;
                case "/consumption.php":
                    redirect(exchange, "/consumptionfinished.php?responsecode=" + consume(query));
                    break;
                default:
                    answer(exchange, 200, "<html><body>" + exchange.getRequestURI().getPath() + "</body></html>");
            }
        } catch (JSONException | RuntimeException e) {
            answer(exchange, 500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    /** "1" when the user is known and the amount is above 0, "0" otherwise. */
    private String consume(Map<String, String> query) {
        try {
            boolean known = usersById.containsKey(String.valueOf(query.get("userid")));
            return known && Float.parseFloat(query.get("amount")) > 0 ? "1" : "0";
        } catch (NumberFormatException | NullPointerException e) {
            return "0";
        }
    }

    private void validatePurchase(HttpExchange exchange, JSONObject user) throws IOException {
        if (user == null) {
            answer(exchange, 401, "{\"error\":\"invalid authorization\"}");
            return;
        }
        Map<String, String> form = parse(body(exchange), false);
        String status = "0";
        try {
            String signature = form.get("signature");
            String token = new JSONObject(form.get("receipt")).getString("purchaseToken");
            if (!token.isEmpty() && !purchases.contains(token)
                    && signature != null && !signature.isEmpty() && !signature.equals("null")) {
                purchases.add(token);
                status = "1";
            }
        } catch (JSONException | NullPointerException e) {
            status = "0";
        }
        answer(exchange, 200, "{\"status\":\"" + status + "\"}");
    }

    private synchronized JSONObject newUser(String id2tPrefix) throws JSONException {
        String id = String.valueOf(nextId++);
        JSONObject user = new JSONObject()
                .put("_id", id)
                .put("id2t", id2tPrefix.isEmpty() ? "" : id2tPrefix + id)
                .put("username", (id2tPrefix.isEmpty() ? "guest" : "player") + id)
                .put("displayName", "Player " + id)
                .put("authorization", UUID.randomUUID().toString())
                .put("phones", new JSONArray())
                .put("emails", new JSONArray());
        usersById.put(id, user);
        usersByAuthorization.put(user.getString("authorization"), user);
        return user;
    }

    private void redirect(HttpExchange exchange, String path) throws IOException {
        exchange.getResponseHeaders().set("Location", base() + path);
        answer(exchange, 302, "<html><body>Redirecting</body></html>");
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Pairs "k=v&k=v&"; the query is URL-encoded, the POST body is written verbatim. */
    private static Map<String, String> parse(String text, boolean decode) {
        Map<String, String> pairs = new HashMap<>();
        if (text == null) {
            return pairs;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                pairs.put(pair.substring(0, eq), decode ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
            }
        }
        return pairs;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
