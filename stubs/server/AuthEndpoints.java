/*
 * Part of the conference server stand-in (see ConferenceServer): email login, password reset,
 * registration (email, Facebook or Google+), app subscription, LinkedIn login, profile update and
 * profile photo upload. State: the shared users of data/users.json and its "participants", the
 * emails allowed to register. A new user's password and a reset one are mailed to standard output.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class AuthEndpoints {

    private static final String[] PROFILE_KEYS = {"name", "organization", "role", "bio", "photo_url", "photo_thumb_url"};
    private static final String[] SOCIAL_NETWORKS = {"facebook", "twitter", "linkedin", "google_plus"};
    private static final String[] SOCIAL_KEYS = {"_id", "_profile_url", "_friends_counter", "_followers_counter", "_connections_counter"};

    private AuthEndpoints() {
    }

    static void register(final ConferenceServer server) {
        final String appId = server.data("config").getAsJsonObject("configuration").getAsJsonObject("config").get("app_id").getAsString();
        final List<String> participants = new ArrayList<String>();
        for (JsonElement email : server.data("users").getAsJsonArray("participants")) {
            participants.add(email.getAsString().toLowerCase());
        }

        server.route("POST", "/auth/login/email", true, new ConferenceServer.Handler() {
            @Override
            public Response handle(Request request) {
                JsonObject body = request.json();
                JsonObject user = server.userByEmail(text(body, "email"));
                if (!appId.equals(text(body, "app_id")) || user == null || !text(user, "password").equals(text(body, "password"))) {
                    return Response.json(401, "{\"error\":\"wrong email or password\"}");
                }
                return Response.json(200, NetworkingEndpoints.publicUser(user));
            }
        });
        server.route("POST", "/auth/reset_password", true, new ConferenceServer.Handler() {
            @Override
            public Response handle(Request request) {
                JsonObject user = server.userByEmail(text(request.json(), "email").trim());
                if (user == null) {
                    return Response.json(404, "{\"error\":\"unknown email\"}");
                }
                mailNewPassword(user);
                return Response.json(200, "{\"sent\":true}");
            }
        });
        server.route("POST", "/auth/register", true, new ConferenceServer.Handler() {
            @Override
            public Response handle(Request request) {
                JsonObject body = request.json();
                if (!appId.equals(text(body, "app_id"))) {
                    return Response.status(404);
                }
                String email = text(body, "email").trim();
                String network = !text(body, "facebook_id").isEmpty() ? "facebook"
                        : !text(body, "google_plus_id").isEmpty() ? "google_plus" : null;
                JsonObject user = network == null ? null : bySocialId(server, network, text(body, network + "_id"));
                if (user == null && !email.isEmpty()) {
                    user = server.userByEmail(email);
                    if (user != null && network == null) {
                        return Response.json(409, "{\"error\":\"user exists\"}");
                    }
                }
                if (user != null) {
                    copySocial(body, user, network);
                    return Response.json(200, NetworkingEndpoints.publicUser(user));
                }
                if (!participants.contains(email.toLowerCase())) {
                    return Response.json(403, "{\"error\":\"not on the participants list\"}");
                }
                user = newUser(server.newId(), email);
                mailNewPassword(user);
                copy(body, user, PROFILE_KEYS);
                if (network != null) {
                    copySocial(body, user, network);
                }
                server.users().add(user);
                return Response.json(201, NetworkingEndpoints.publicUser(user));
            }
        });
        server.route("POST", "/auth/subscribe", true, new ConferenceServer.Handler() {
            @Override
            public Response handle(Request request) {
                JsonObject body = request.json();
                if (!appId.equals(text(body, "app_id")) || server.user(text(body, "user_id")) == null) {
                    return Response.status(404);
                }
                return Response.json(200, "{\"subscribed\":true}");
            }
        });
        server.route("POST", "/auth/login/linkedin", true, new ConferenceServer.Handler() {
            @Override
            public Response handle(Request request) {
                JsonObject body = request.json();
                JsonObject user = bySocialId(server, "linkedin", text(body, "linkedin_id"));
                if (user == null && !text(body, "linkedin_id").isEmpty()) {
                    user = server.userByEmail(text(body, "email"));
                    if (user != null) {
                        user.add("linkedin_id", body.get("linkedin_id"));
                    }
                }
                return user == null ? Response.json(404, "{\"error\":\"unknown LinkedIn account\"}") : Response.json(200, NetworkingEndpoints.publicUser(user));
            }
        });
        server.route("POST", "/auth/profile", true, new ConferenceServer.Handler() {
            @Override
            public Response handle(Request request) {
                JsonObject body = request.json();
                JsonObject user = server.user(text(body, "user_id"));
                if (user == null || !text(body, "user_id").equals(request.header("user-ID"))) {
                    return Response.json(403, "{\"error\":\"not this user's profile\"}");
                }
                copy(body, user, PROFILE_KEYS);
                for (String network : SOCIAL_NETWORKS) {
                    copySocial(body, user, network);
                }
                return Response.json(200, NetworkingEndpoints.publicUser(user));
            }
        });
        server.route("POST", "/auth/profile/photo", true, new ConferenceServer.Handler() {
            @Override
            public Response handle(Request request) {
                Map<String, Request.Part> parts = request.multipart();
                Request.Part photo = parts.get("photo");
                JsonObject user = parts.containsKey("user_id") ? server.user(parts.get("user_id").text()) : null;
                if (user == null || !text(user, "id").equals(request.header("user-ID"))) {
                    return Response.json(403, "{\"error\":\"not this user's profile\"}");
                }
                if (photo == null || photo.filename == null || photo.content.length == 0) {
                    return Response.json(400, "{\"error\":\"no photo\"}");
                }
                String url = server.storeFile(photo.filename, photo.content);
                user.addProperty("photo_url", url);
                user.addProperty("photo_thumb_url", url);
                return Response.json(200, NetworkingEndpoints.publicUser(user));
            }
        });
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static JsonObject bySocialId(ConferenceServer server, String network, String id) {
        for (JsonObject u : server.users()) {
            if (!id.isEmpty() && id.equals(text(u, network + "_id"))) {
                return u;
            }
        }
        return null;
    }

    private static void copy(JsonObject from, JsonObject to, String[] keys) {
        for (String key : keys) {
            if (from.has(key)) {
                to.add(key, from.get(key));
            }
        }
    }

    private static void copySocial(JsonObject from, JsonObject to, String network) {
        for (String suffix : SOCIAL_KEYS) {
            if (from.has(network + suffix)) {
                to.add(network + suffix, from.get(network + suffix));
            }
        }
    }

    /**
     * Sets a new password and mails it to the user: standard output is the stand-in's outbox.
     */
    private static void mailNewPassword(JsonObject user) {
        String password = UUID.randomUUID().toString().substring(0, 8);
        user.addProperty("password", password);
        System.out.println("To: " + text(user, "email") + "\nSubject: Your conference app password\n\nYour password: " + password + "\n");
    }

    private static JsonObject newUser(String id, String email) {
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("email", email);
        user.addProperty("status", "");
        user.addProperty("color", "#00aeef");
        for (String key : PROFILE_KEYS) {
            user.addProperty(key, "");
        }
        for (String network : SOCIAL_NETWORKS) {
            user.addProperty(network + "_id", "");
            user.addProperty(network + "_profile_url", "");
        }
        user.addProperty("facebook_friends_counter", 0);
        user.addProperty("twitter_followers_counter", 0);
        user.addProperty("linkedin_connections_counter", 0);
        user.addProperty("google_plus_friends_counter", 0);
        user.addProperty("is_online", false);
        user.addProperty("is_blocked", false);
        return user;
    }
}
