/*
 * Part of the conference server stand-in (see ConferenceServer): the photo booth. Photos of a
 * module with the asking user's likes, photo uploads (stored and served back), publishing an
 * uploaded photo with its description, and likes. Demo photos and overlays: data/photobooth.json.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class PhotoBoothEndpoints {

    private PhotoBoothEndpoints() {
    }

    static void register(final ConferenceServer server) {
        final JsonObject data = server.data("photobooth");
        final JsonArray photos = data.has("photos") ? data.getAsJsonArray("photos") : new JsonArray();
        final Map<String, JsonObject> uploads = new HashMap<String, JsonObject>();
        for (JsonElement p : photos) {
            storeImage(server, p.getAsJsonObject());
        }
        if (data.has("configuration") && data.getAsJsonObject("configuration").has("photo_overlays")) {
            for (JsonElement o : data.getAsJsonObject("configuration").getAsJsonArray("photo_overlays")) {
                storeImage(server, o.getAsJsonObject());
            }
        }

        server.route("GET", "/photo_booth/([^/]+)/photos", true, new ConferenceServer.Handler() {
            @Override
            public Response handle(Request request) {
                if (!isModule(server, request.group(1))) {
                    return Response.status(404);
                }
                JsonArray list = new JsonArray();
                for (JsonElement p : photos) {
                    if (p.getAsJsonObject().get("module_id").getAsString().equals(request.group(1))) {
                        list.add(answer(p.getAsJsonObject(), request.query.get("user_id")));
                    }
                }
                JsonObject body = new JsonObject();
                body.add("photos", list);
                return Response.withEtag(request, body);
            }
        });

        server.route("POST", "/photo_booth/uploads", true, new ConferenceServer.Handler() {
            @Override
            public Response handle(Request request) throws IOException {
                Map<String, Request.Part> parts = request.multipart();
                Request.Part user = parts.get("user_id");
                Request.Part photo = parts.get("photo");
                if (user == null || server.user(user.text()) == null) {
                    return Response.json(403, "{\"error\":\"log in to upload photos\"}");
                }
                BufferedImage image = photo == null ? null : ImageIO.read(new ByteArrayInputStream(photo.content));
                if (image == null) {
                    return Response.json(415, "{\"error\":\"not an image\"}");
                }
                JsonObject upload = new JsonObject();
                upload.addProperty("id", server.newId());
                upload.addProperty("url", server.storeFile(photo.filename != null ? photo.filename : "photo.jpg", photo.content));
                upload.addProperty("width", image.getWidth());
                upload.addProperty("height", image.getHeight());
                upload.addProperty("user_id", user.text());
                uploads.put(upload.get("id").getAsString(), upload);
                JsonObject body = new JsonObject();
                body.add("id", upload.get("id"));
                body.add("url", upload.get("url"));
                return Response.json(201, body);
            }
        });

        server.route("POST", "/photo_booth/([^/]+)/photos", true, new ConferenceServer.Handler() {
            @Override
            public Response handle(Request request) {
                String userId = request.header("user-ID");
                if (userId == null || server.user(userId) == null) {
                    return Response.json(403, "{\"error\":\"log in to publish photos\"}");
                }
                JsonObject json = request.json();
                JsonObject upload = json.has("upload_id") ? uploads.get(json.get("upload_id").getAsString()) : null;
                if (!isModule(server, request.group(1)) || upload == null || !upload.get("user_id").getAsString().equals(userId)) {
                    return Response.status(404);
                }
                String description = json.has("description") ? json.get("description").getAsString().trim() : "";
                if (description.isEmpty()) {
                    return Response.json(422, "{\"error\":\"description is required\"}");
                }
                uploads.remove(upload.get("id").getAsString());
                JsonObject photo = new JsonObject();
                photo.addProperty("id", server.newId());
                photo.addProperty("module_id", request.group(1));
                photo.addProperty("description", description);
                photo.add("url", upload.get("url"));
                photo.add("width", upload.get("width"));
                photo.add("height", upload.get("height"));
                photo.addProperty("color", "#9E9E9E");
                photo.addProperty("likes", 0);
                photo.add("likers", new JsonArray());
                photos.add(photo);
                return Response.json(201, answer(photo, userId));
            }
        });

        ConferenceServer.Handler like = new ConferenceServer.Handler() {
            @Override
            public Response handle(Request request) {
                String userId = request.header("user-ID");
                if (userId == null || server.user(userId) == null) {
                    return Response.json(403, "{\"error\":\"log in to like photos\"}");
                }
                JsonObject photo = null;
                for (JsonElement p : photos) {
                    JsonObject o = p.getAsJsonObject();
                    if (o.get("id").getAsString().equals(request.group(2)) && o.get("module_id").getAsString().equals(request.group(1))) {
                        photo = o;
                    }
                }
                if (photo == null) {
                    return Response.status(404);
                }
                JsonObject json = request.json();
                int count = json.has("likes") ? json.get("likes").getAsInt() : 1;
                JsonArray likers = photo.getAsJsonArray("likers");
                JsonPrimitive user = new JsonPrimitive(userId);
                boolean like = request.method.equals("POST");
                if (count < 1 || likers.contains(user) == like) {
                    return Response.json(409, "{\"error\":\"" + (like ? "already liked" : "not liked") + "\"}");
                }
                if (like) {
                    likers.add(user);
                } else {
                    likers.remove(user);
                }
                photo.addProperty("likes", Math.max(0, photo.get("likes").getAsInt() + (like ? count : -count)));
                JsonObject body = new JsonObject();
                body.add("likes", photo.get("likes"));
                return Response.json(200, body);
            }
        };
        server.route("POST", "/photo_booth/([^/]+)/photos/([^/]+)/likes", true, like);
        server.route("DELETE", "/photo_booth/([^/]+)/photos/([^/]+)/likes", true, like);
    }

    /** Serves the data entry's image file and sets its URL and size in the entry. */
    private static void storeImage(ConferenceServer server, JsonObject entry) {
        File file = new File(ConferenceServer.DATA_DIR, entry.get("image").getAsString());
        try {
            BufferedImage image = ImageIO.read(file);
            entry.addProperty("url", server.storeFile(file.getName(), Files.readAllBytes(file.toPath())));
            entry.addProperty("width", image.getWidth());
            entry.addProperty("height", image.getHeight());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isModule(ConferenceServer server, String moduleId) {
        for (JsonElement m : server.data("photobooth").getAsJsonObject("configuration").getAsJsonArray("modules")) {
            if (m.getAsJsonObject().get("id").getAsString().equals(moduleId)) {
                return true;
            }
        }
        return false;
    }

    /** A photo as the app reads it, with whether this user likes it. */
    private static JsonObject answer(JsonObject photo, String userId) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "description", "likes", "color", "width", "height"}) {
            o.add(key, photo.get(key));
        }
        o.add("photo_url", photo.get("url"));
        o.add("thumb_url", photo.get("url"));
        o.addProperty("ratio", photo.get("height").getAsDouble() / photo.get("width").getAsDouble());
        o.addProperty("is_liked", userId != null && photo.getAsJsonArray("likers").contains(new JsonPrimitive(userId)));
        return o;
    }
}
