/*
 * Stand-in for the conference backend (not the real server): a small working HTTP server on this
 * machine, written from the requests that ServerManager and the app's tasks send. It keeps its state
 * in memory, loaded from the demo conference in stubs/server/data/*.json, and checks the Basic
 * authorisation that ServerManager sends. Each area registers its endpoints in its own class.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import us.elrotro.conferenceappdemo.BuildConfig;

public final class ConferenceServer {

    /** The credentials ServerManager sends with its Basic authorisation. */
    static final String BASIC_LOGIN = "conferenceapp";
    static final String BASIC_PASSWORD = "YOUR_BASIC_AUTH_PASSWORD";
    static final File DATA_DIR = new File("stubs/server/data");

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean auth;
        final Handler handler;

        Route(String method, String path, boolean auth, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.auth = auth;
            this.handler = handler;
        }
    }

    private static ConferenceServer instance;

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<Route>();
    private final Map<String, JsonObject> data = new java.util.TreeMap<String, JsonObject>();
    /** Users of the demo conference, shared by the areas that read or change them. */
    private final List<JsonObject> users = new ArrayList<JsonObject>();
    private final Map<String, byte[]> files = new java.util.HashMap<String, byte[]>();
    private int nextId = 1000;

    private ConferenceServer(int port) throws IOException {
        for (File f : DATA_DIR.listFiles()) {
            if (f.getName().endsWith(".json")) {
                String area = f.getName().substring(0, f.getName().length() - 5);
                JsonObject areaData = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                addServerUrl(areaData);
                data.put(area, areaData);
            }
        }
        JsonObject usersData = data.get("users");
        if (usersData != null && usersData.has("users")) {
            for (JsonElement u : usersData.getAsJsonArray("users")) {
                users.add(u.getAsJsonObject());
            }
        }
        route("GET", "/files/(.+)", false, new Handler() {
            @Override
            public Response handle(Request request) {
                byte[] file = files.get(request.group(1));
                return file == null ? Response.status(404) : Response.bytes("application/octet-stream", file);
            }
        });
        Endpoints.registerAll(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    /** Makes the data's relative image paths ("news/photo.png") addresses on this server. */
    private static void addServerUrl(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) {
                addServerUrl(e);
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                String value = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "";
                if (e.getKey().endsWith("_url") && !value.isEmpty() && !value.contains("://")) {
                    e.setValue(new JsonPrimitive(BuildConfig.SERVER_URL + value));
                } else {
                    addServerUrl(e.getValue());
                }
            }
        }
    }

    /** Starts the server once, on the port of the app's server setting. */
    public static synchronized ConferenceServer start() {
        if (instance == null) {
            try {
                instance = new ConferenceServer(URI.create(BuildConfig.SERVER_URL).getPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /** Stops the server; the next start() loads the demo data again. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance = null;
        }
    }

    public void route(String method, String pathRegex, boolean auth, Handler handler) {
        routes.add(new Route(method, pathRegex, auth, handler));
    }

    /** The data file stubs/server/data/{area}.json, as loaded (and changed) in memory. */
    public JsonObject data(String area) {
        JsonObject areaData = data.get(area);
        return areaData != null ? areaData : new JsonObject();
    }

    /** The "configuration" parts of every data file merged: arrays are joined, other values set. */
    public synchronized JsonObject configuration() {
        JsonObject merged = new JsonObject();
        for (JsonObject area : data.values()) {
            if (!area.has("configuration")) {
                continue;
            }
            for (Map.Entry<String, JsonElement> e : area.getAsJsonObject("configuration").entrySet()) {
                if (e.getValue().isJsonArray() && merged.has(e.getKey())) {
                    merged.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
                } else {
                    merged.add(e.getKey(), e.getValue().deepCopy());
                }
            }
        }
        return merged;
    }

    public List<JsonObject> users() {
        return users;
    }

    /** The user with this id, or null. */
    public synchronized JsonObject user(String id) {
        for (JsonObject u : users) {
            if (u.get("id").getAsString().equals(id)) {
                return u;
            }
        }
        return null;
    }

    public synchronized JsonObject userByEmail(String email) {
        for (JsonObject u : users) {
            if (u.has("email") && u.get("email").getAsString().equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    /** Stores an uploaded file and returns the URL it is served back from. */
    public synchronized String storeFile(String name, byte[] content) {
        String key = newId() + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(key, content);
        return BuildConfig.SERVER_URL + "files/" + key;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange);
            response = dispatch(request);
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.json(500, "{\"error\":\"" + e + "\"}");
        }
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        byte[] body = response.body;
        String encoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (response.gzip && body.length > 0 && encoding != null && encoding.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            GZIPOutputStream out = new GZIPOutputStream(zipped);
            out.write(body);
            out.close();
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        boolean empty = response.status == 304 || response.status == 204 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(response.status, empty ? -1 : body.length);
        if (!empty) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private synchronized Response dispatch(Request request) throws Exception {
        boolean pathFound = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(request.path);
            if (!m.matches()) {
                continue;
            }
            pathFound = true;
            if (!route.method.equals(request.method)) {
                continue;
            }
            if (route.auth && !authorised(request.header("Authorization"))) {
                return Response.json(401, "{\"error\":\"unauthorised\"}");
            }
            request.matcher = m;
            return route.handler.handle(request);
        }
        return Response.status(pathFound ? 405 : 404);
    }

    static boolean authorised(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        return pair.equals(BASIC_LOGIN + ":" + BASIC_PASSWORD);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A JSON array of the given objects. */
    public static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }
}
