// Stand-in for the app's backend server (the real one can't be had here), for tests and local runs.
// It answers the routes of privoza.tips.epicktips.api.Api from in-memory data loaded from seed.json,
// and serves image.png (next to the seed) for tip images and tipster thumbnails.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public final class BackendStub {

    private interface Route {
        /** Returns the reply, or null for {"status":"ko"}. */
        JsonObject answer(JsonObject body);
    }

    private interface UserRoute {
        JsonObject answer(JsonObject user, JsonObject body);
    }

    private static final Gson GSON = new Gson();

    private final JsonObject data;
    private final byte[] png;
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer server;

    private BackendStub(int port, Path seed) throws IOException {
        data = new JsonParser().parse(Files.readString(seed)).getAsJsonObject();
        png = Files.readAllBytes(seed.resolveSibling("image.png"));

        routes.put("/api/rest_users/login", this::login);
        routes.put("/api/rest_users/register", this::register);
        routes.put("/api/rest_tips/getList", body -> resources());
        withUser("/api/rest_users/save_device", this::saveDevice);
        withUser("/api/rest_tips/index_pick", this::tips);
        withUser("/api/rest_tips/view_pick", this::tip);
        withUser("/api/rest_tips/follow_pick", this::follow);
        withUser("/api/rest_tips/get_tipsters", this::tipsters);
        withUser("/api/rest_notices/index", (user, body) -> notices(user));
        withUser("/api/rest_notices/view", this::readNotice);
        withUser("/api/rest_notices/delete", this::deleteNotice);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendStub start(int port) throws IOException {
        return new BackendStub(port, Path.of("stubs", "backend", "seed.json"));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** The device_id that save_device stored for the user, for tests to read. */
    public synchronized String deviceOf(String username) {
        JsonObject user = find(list("users"), "username", username);
        return user == null ? null : str(user, "device_id");
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(stub.url());
    }

    // --- HTTP ---

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            Route route = routes.get(exchange.getRequestURI().getPath());
            if ("POST".equals(method) && route != null) {
                JsonObject reply = route.answer(readBody(exchange));
                if (reply == null) {
                    reply = status("ko");
                }
                send(exchange, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(method) && isImage(exchange.getRequestURI())) {
                send(exchange, "image/png", png);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        }
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonElement body = new JsonParser().parse(text);
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            return new JsonObject();
        }
    }

    private static void send(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A tip's Image.path, or timthumb.php whose src (up to the first '&') is a tipster's Image.path. */
    private boolean isImage(URI uri) {
        String path = uri.getPath();
        for (JsonObject tip : list("tips")) {
            if (path.equals(str(tip.getAsJsonObject("Image"), "path"))) {
                return true;
            }
        }
        String query = uri.getRawQuery();
        if (!"/timthumb.php".equals(path) || query == null || !query.startsWith("src=")) {
            return false;
        }
        String src = URLDecoder.decode(query.substring(4).split("&", 2)[0], StandardCharsets.UTF_8);
        for (JsonObject tipster : list("tipsters")) {
            JsonObject image = tipster.getAsJsonObject("User").getAsJsonObject("Image");
            if (image != null && src.equals(str(image, "path"))) {
                return true;
            }
        }
        return false;
    }

    // --- Routes ---

    private void withUser(String path, UserRoute route) {
        routes.put(path, body -> {
            JsonObject user = find(list("users"), "apikey", str(body, "apikey"));
            return user == null ? null : route.answer(user, body);
        });
    }

    private JsonObject login(JsonObject body) {
        JsonObject user = find(list("users"), "username", str(body, "username"));
        if (user == null || !str(user, "password").equals(str(body, "password"))) {
            return null;
        }
        return ok("apikey", user.get("apikey"));
    }

    private JsonObject register(JsonObject body) {
        String username = str(body, "username");
        String email = str(body, "email");
        String password = str(body, "password");
        if (blank(username) || blank(email) || blank(password) || find(list("users"), "username", username) != null) {
            return null;
        }
        int id = 0;
        for (JsonObject user : list("users")) {
            id = Math.max(id, Integer.parseInt(str(user, "id")));
        }
        for (JsonObject tipster : list("tipsters")) {
            id = Math.max(id, Integer.parseInt(str(tipster.getAsJsonObject("User"), "id")));
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(id + 1));
        user.addProperty("username", username);
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("apikey", UUID.randomUUID().toString().replace("-", ""));
        user.add("follows", new JsonArray());
        data.getAsJsonArray("users").add(user);
        return status("ok");
    }

    private JsonObject saveDevice(JsonObject user, JsonObject body) {
        String deviceId = str(body, "device_id");
        if (blank(deviceId)) {
            return null;
        }
        user.addProperty("device_id", deviceId);
        user.addProperty("platform", str(body, "platform"));
        return status("ok");
    }

    private JsonObject resources() {
        JsonObject lists = new JsonObject();
        for (String name : new String[] {"countries", "sports", "bookies"}) {
            lists.addProperty(name, GSON.toJson(data.get(name)));
        }
        return ok("data", lists);
    }

    private JsonObject tips(JsonObject user, JsonObject body) {
        JsonArray tips = new JsonArray();
        for (JsonObject tip : list("tips")) {
            tips.add(forUser(tip, user));
        }
        return ok("tips", tips);
    }

    private JsonObject tip(JsonObject user, JsonObject body) {
        JsonObject tip = tipById(str(body, "tip_id"));
        return tip == null ? null : ok("tip", forUser(tip, user));
    }

    private JsonObject follow(JsonObject user, JsonObject body) {
        JsonObject tip = tipById(str(body, "tip_id"));
        if (tip == null) {
            return null;
        }
        JsonElement id = tip.getAsJsonObject("Tip").get("id");
        JsonArray follows = user.getAsJsonArray("follows");
        if (!follows.contains(id)) {
            follows.add(id);
        }
        return ok("response", new JsonPrimitive(1));
    }

    private JsonObject tipsters(JsonObject user, JsonObject body) {
        String type = str(body, "type");
        if (!"free".equals(type) && !"premium".equals(type)) {
            return null;
        }
        JsonArray tipsters = new JsonArray();
        for (JsonObject tipster : list("tipsters")) {
            if (type.equals(str(tipster.getAsJsonObject("User"), "type"))) {
                tipsters.add(tipster);
            }
        }
        return ok("tipsters", tipsters);
    }

    private JsonObject notices(JsonObject user) {
        JsonArray notices = new JsonArray();
        for (JsonObject notice : list("notices")) {
            if (str(user, "id").equals(str(notice.getAsJsonObject("Notice"), "user_id"))) {
                notices.add(notice);
            }
        }
        return ok("notices", notices);
    }

    private JsonObject readNotice(JsonObject user, JsonObject body) {
        JsonObject notice = noticeOf(user, str(body, "notice_id"));
        if (notice == null) {
            return null;
        }
        notice.getAsJsonObject("Notice").addProperty("readed", "1");
        return ok("notice", notice);
    }

    private JsonObject deleteNotice(JsonObject user, JsonObject body) {
        JsonObject notice = noticeOf(user, str(body, "notice_id"));
        if (notice == null) {
            return null;
        }
        data.getAsJsonArray("notices").remove(notice);
        return ok("response", new JsonPrimitive(1));
    }

    // --- Data helpers ---

    private List<JsonObject> list(String name) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray(name)) {
            objects.add(element.getAsJsonObject());
        }
        return objects;
    }

    private JsonObject tipById(String id) {
        for (JsonObject tip : list("tips")) {
            if (Objects.equals(id, str(tip.getAsJsonObject("Tip"), "id"))) {
                return tip;
            }
        }
        return null;
    }

    private JsonObject noticeOf(JsonObject user, String id) {
        for (JsonObject notice : list("notices")) {
            JsonObject fields = notice.getAsJsonObject("Notice");
            if (Objects.equals(id, str(fields, "id")) && str(user, "id").equals(str(fields, "user_id"))) {
                return notice;
            }
        }
        return null;
    }

    /** A copy of the seeded tip with Tip.following set for the user. */
    private static JsonObject forUser(JsonObject tip, JsonObject user) {
        JsonObject copy = new JsonParser().parse(GSON.toJson(tip)).getAsJsonObject();
        JsonObject fields = copy.getAsJsonObject("Tip");
        fields.addProperty("following", user.getAsJsonArray("follows").contains(fields.get("id")) ? 1 : 0);
        return copy;
    }

    private static JsonObject find(List<JsonObject> objects, String key, String value) {
        for (JsonObject object : objects) {
            if (value != null && value.equals(str(object, key))) {
                return object;
            }
        }
        return null;
    }

    private static String str(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private static boolean blank(String value) {
        return value == null || value.isEmpty();
    }

    private static JsonObject status(String status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        return reply;
    }

    private static JsonObject ok(String key, JsonElement value) {
        JsonObject reply = status("ok");
        reply.add(key, value);
        return reply;
    }
}
