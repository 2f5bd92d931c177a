/*
 * Part of the conference server stand-in (see ConferenceServer): the attendees list (with an ETag),
 * blocking and unblocking, a user's private messages, and appointments (a user's list, a new
 * invitation, accepting and declining). State: the shared users, and the "messages" and
 * "appointments" of data/networking.json, changed in memory.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class NetworkingEndpoints {

    private NetworkingEndpoints() {
    }

    static void register(final ConferenceServer server) {
        final JsonObject state = server.data("networking");
        final String appId = server.data("config").getAsJsonObject("configuration").getAsJsonObject("config").get("app_id").getAsString();

        server.route("GET", "/users/global/([^/]+)", true, new ConferenceServer.Handler() {
            @Override
            public Response handle(Request request) {
                if (!appId.equals(request.group(1))) {
                    return Response.status(404);
                }
                JsonArray users = new JsonArray();
                for (JsonObject u : server.users()) {
                    users.add(publicUser(u));
                }
                return Response.withEtag(request, users).gzip();
            }
        });
        server.route("POST", "/users/global/block/([^/]+)/([^/]+)", true, new ConferenceServer.Handler() {
            @Override
            public Response handle(Request request) {
                return setBlocked(server, request, true);
            }
        });
        server.route("PUT", "/users/global/unblock/([^/]+)/([^/]+)", true, new ConferenceServer.Handler() {
            @Override
            public Response handle(Request request) {
                return setBlocked(server, request, false);
            }
        });
        server.route("GET", "/users/([^/]+)/messages", true, new ConferenceServer.Handler() {
            @Override
            public Response handle(Request request) {
                String id = request.group(1);
                if (server.user(id) == null || !appId.equals(request.query.get("app_id"))) {
                    return Response.status(404);
                }
                JsonArray messages = new JsonArray();
                for (JsonElement m : state.getAsJsonArray("messages")) {
                    if (involves(m.getAsJsonObject(), "from_user_id", "to_user_id", id)) {
                        messages.add(m);
                    }
                }
                return Response.json(200, messages);
            }
        });
        server.route("GET", "/users/([^/]+)/appointments", true, new ConferenceServer.Handler() {
            @Override
            public Response handle(Request request) {
                String id = request.group(1);
                if (server.user(id) == null || !appId.equals(request.query.get("app_id"))) {
                    return Response.status(404);
                }
                JsonArray appointments = new JsonArray();
                for (JsonElement a : state.getAsJsonArray("appointments")) {
                    if (involves(a.getAsJsonObject(), "source_user_id", "target_user_id", id)) {
                        appointments.add(withUsers(server, a.getAsJsonObject()));
                    }
                }
                return Response.json(200, appointments);
            }
        });
        server.route("POST", "/appointments", true, new ConferenceServer.Handler() {
            @Override
            public Response handle(Request request) {
                JsonObject data = request.json();
                String source = data.get("source_user_id").getAsString();
                String target = data.get("target_user_id").getAsString();
                if (!source.equals(request.header("user-ID"))) {
                    return Response.status(403);
                }
                if (server.user(target) == null || source.equals(target)) {
                    return Response.status(404);
                }
                String now = now();
                JsonObject appointment = new JsonObject();
                appointment.addProperty("id", server.newId());
                appointment.addProperty("status", "sent");
                appointment.addProperty("message", data.get("message").getAsString());
                appointment.addProperty("source_user_id", source);
                appointment.addProperty("target_user_id", target);
                appointment.addProperty("component_id", data.get("component_id").getAsString());
                appointment.addProperty("created_at", now);
                appointment.addProperty("updated_at", now);
                JsonObject venue = new JsonObject();
                venue.addProperty("id", server.newId());
                venue.addProperty("selected", "1");
                venue.addProperty("room", data.get("room").getAsString());
                venue.addProperty("date", data.get("date").getAsString());
                venue.addProperty("appointment_id", appointment.get("id").getAsString());
                venue.addProperty("created_at", now);
                venue.addProperty("updated_at", now);
                JsonArray venues = new JsonArray();
                venues.add(venue);
                appointment.add("appointment_venues", venues);
                state.getAsJsonArray("appointments").add(appointment);
                return Response.json(201, withUsers(server, appointment));
            }
        });
        server.route("PUT", "/appointments/([^/]+)/(accept|decline)", true, new ConferenceServer.Handler() {
            @Override
            public Response handle(Request request) {
                for (JsonElement e : state.getAsJsonArray("appointments")) {
                    JsonObject a = e.getAsJsonObject();
                    if (!a.get("id").getAsString().equals(request.group(1))) {
                        continue;
                    }
                    if (!a.get("target_user_id").getAsString().equals(request.header("user-ID"))) {
                        return Response.status(403);
                    }
                    if (!a.get("status").getAsString().equals("sent")) {
                        return Response.status(409);
                    }
                    a.addProperty("status", request.group(2).equals("accept") ? "accepted" : "declined");
                    a.addProperty("updated_at", now());
                    return Response.json(200, withUsers(server, a));
                }
                return Response.status(404);
            }
        });
    }

    /** A user as others see it: without the password. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    private static JsonObject withUsers(ConferenceServer server, JsonObject appointment) {
        JsonObject copy = appointment.deepCopy();
        copy.add("source_user", publicUser(server.user(appointment.get("source_user_id").getAsString())));
        copy.add("target_user", publicUser(server.user(appointment.get("target_user_id").getAsString())));
        return copy;
    }

    private static boolean involves(JsonObject item, String fromKey, String toKey, String userId) {
        return item.get(fromKey).getAsString().equals(userId) || item.get(toKey).getAsString().equals(userId);
    }

    /** Blocking marks the user blocked in the attendees list: this demo has one viewer. */
    private static Response setBlocked(ConferenceServer server, Request request, boolean blocked) {
        JsonObject user = server.user(request.group(2));
        if (server.user(request.group(1)) == null || user == null) {
            return Response.status(404);
        }
        user.addProperty("is_blocked", blocked);
        return Response.json(200, "{\"is_blocked\":" + blocked + "}");
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
