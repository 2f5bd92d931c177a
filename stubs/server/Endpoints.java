/*
 * Part of the conference server stand-in (see ConferenceServer): registers every area's endpoints.
 */
package server;

final class Endpoints {

    private Endpoints() {
    }

    static void registerAll(ConferenceServer server) {
        // One line per area: AreaEndpoints.register(server);
        PhotoBoothEndpoints.register(server);
        AuthEndpoints.register(server);
        PartnersEndpoints.register(server);
        NewsEndpoints.register(server);
        ConfigEndpoints.register(server);
        NetworkingEndpoints.register(server);
    }
}
