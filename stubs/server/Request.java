/*
 * Part of the conference server stand-in (see ConferenceServer): one HTTP request as the
 * endpoints read it: path groups, query, headers, and a form, JSON or multipart body.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

public final class Request {

    /** A part of a multipart body: a file has a filename, a text field only its bytes. */
    public static final class Part {
        public final String filename;
        public final byte[] content;

        Part(String filename, byte[] content) {
            this.filename = filename;
            this.content = content;
        }

        public String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final byte[] body;
    private final HttpExchange exchange;
    Matcher matcher;

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getPath();
        this.query = decodeForm(exchange.getRequestURI().getRawQuery());
        this.body = ConferenceServer.readAll(exchange.getRequestBody());
    }

    /** The n-th group of the route's path pattern. */
    public String group(int n) {
        return matcher.group(n);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The url-encoded form fields of the body. */
    public Map<String, String> form() {
        return decodeForm(text());
    }

    /** The JSON body; a body of the form {"data": {...}}, as the app sends it, gives the inner object. */
    public JsonObject json() {
        JsonElement json = JsonParser.parseString(text());
        JsonObject object = json.getAsJsonObject();
        if (object.has("data") && object.get("data").isJsonObject()) {
            return object.getAsJsonObject("data");
        }
        return object;
    }

    /** The parts of a multipart/form-data body by name. */
    public Map<String, Part> multipart() {
        Map<String, Part> parts = new HashMap<String, Part>();
        String type = header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String section : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = section.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = section.substring(0, headerEnd);
            String content = section.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            if (name != null) {
                parts.put(name, new Part(attribute(headers, "filename"), content.getBytes(StandardCharsets.ISO_8859_1)));
            }
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static Map<String, String> decodeForm(String raw) {
        Map<String, String> values = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return values;
    }
}
