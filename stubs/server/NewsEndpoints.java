/*
 * Part of the conference server stand-in (see ConferenceServer): the news of the social feed
 * modules, from the "news" array of data/news.json (tests may add items to it).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class NewsEndpoints {

    private NewsEndpoints() {
    }

    static void register(final ConferenceServer server) {
        // The module's news, newest first, with an ETag.
        server.route("GET", "/news/(\\d+)", true, new ConferenceServer.Handler() {
            @Override
            public Response handle(Request request) {
                List<JsonObject> items = new ArrayList<JsonObject>();
                for (JsonElement e : server.data("news").getAsJsonArray("news")) {
                    if (e.getAsJsonObject().get("component_id").getAsString().equals(request.group(1))) {
                        items.add(e.getAsJsonObject());
                    }
                }
                Collections.sort(items, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Long.compare(b.get("date").getAsLong(), a.get("date").getAsLong());
                    }
                });
                return Response.withEtag(request, ConferenceServer.array(items)).gzip();
            }
        });
        server.route("GET", "/news/photo\\.png", false, new ConferenceServer.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                return Response.bytes("image/png", Files.readAllBytes(new File(ConferenceServer.DATA_DIR, "news_photo.png").toPath()));
            }
        });
    }
}
