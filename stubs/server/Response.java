/*
 * Part of the conference server stand-in (see ConferenceServer): the answer of an endpoint.
 */
package server;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Response {

    final int status;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<String, String>();
    boolean gzip;

    private Response(int status, byte[] body, String contentType) {
        this.status = status;
        this.body = body;
        if (contentType != null) {
            headers.put("Content-Type", contentType);
        }
    }

    public static Response status(int status) {
        return new Response(status, new byte[0], null);
    }

    public static Response json(int status, String json) {
        return new Response(status, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    }

    public static Response json(int status, JsonElement json) {
        return json(status, json.toString());
    }

    public static Response bytes(String contentType, byte[] content) {
        return new Response(200, content, contentType);
    }

    /**
     * A 200 answer with an ETag computed from the body, or 304 when the request's If-None-Match
     * already names that ETag.
     */
    public static Response withEtag(Request request, JsonElement json) {
        String body = json.toString();
        String etag = "\"" + Integer.toHexString(body.hashCode()) + "\"";
        Response response = etag.equals(request.header("If-None-Match")) ? status(304) : json(200, body);
        return response.header("ETag", etag);
    }

    public Response header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** Gzips the body when the request accepts it. */
    public Response gzip() {
        gzip = true;
        return this;
    }
}
