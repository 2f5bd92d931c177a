/*
 * Part of the conference server stand-in (see ConferenceServer): the app's configuration, merged
 * from every data file's "configuration" part, with an ETag and gzip; and the conference logo.
 */
package server;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class ConfigEndpoints {

    private ConfigEndpoints() {
    }

    static void register(final ConferenceServer server) {
        JsonObject config = server.data("config").getAsJsonObject("configuration").getAsJsonObject("config");
        try {
            byte[] logo = Files.readAllBytes(new File(ConferenceServer.DATA_DIR, "logo.png").toPath());
            config.addProperty("logo_url", server.storeFile("logo.png", logo));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.route("GET", "/apps/([^/]+)/configuration", false, new ConferenceServer.Handler() {
            @Override
            public Response handle(Request request) {
                JsonObject configuration = server.configuration();
                if (!configuration.getAsJsonObject("config").get("app_id").getAsString().equals(request.group(1))) {
                    return Response.status(404);
                }
                return Response.withEtag(request, configuration).gzip();
            }
        });
    }
}
