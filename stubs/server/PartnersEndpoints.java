/*
 * Part of the conference server stand-in (see ConferenceServer): the images of the partners and
 * venues data (partner logos, venue photos, venue plans), stored as data/partners_<name>.png.
 */
package server;

import java.io.File;
import java.nio.file.Files;

final class PartnersEndpoints {

    private PartnersEndpoints() {
    }

    static void register(final ConferenceServer server) {
        server.route("GET", "/partners/images/([a-z_]+)\\.png", false, new ConferenceServer.Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                File file = new File(ConferenceServer.DATA_DIR, "partners_" + request.group(1) + ".png");
                return file.exists() ? Response.bytes("image/png", Files.readAllBytes(file.toPath())) : Response.status(404);
            }
        });
    }
}
