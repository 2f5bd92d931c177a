/*
 * Keeps one shared router whose formats are added by map and resolved by paramsForUrl.
 * paramsForUrl walks the formats in the order they were added and returns the captured segments of
 * the first one that fits. The callbacks are stored, but paramsForUrl never runs them.
 */
package us.elrotro.conferenceapp2.managers;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps in-app URLs such as "webviews/17" to parameters, by formats such as ":menuType/:moduleType":
 * a ":name" segment captures the URL's segment under that name, any other segment must match as is.
 */
public class Router {

    private static Router router;

    /**
     * LinkedHashMap keeps insertion order, so an earlier format wins when several fit. Mapping the
     * same format again replaces its callback but keeps its first place.
     */
    private final Map<String, RouterCallback> routes = new LinkedHashMap<String, RouterCallback>();

    public static Router sharedRouter() {
        if (router == null) {
            router = new Router();
        }
        return router;
    }

    public void map(String format, RouterCallback callback) {
        routes.put(format, callback);
    }

    public RouterParams paramsForUrl(String url) {
        String[] parts = url.split("/");
        for (String format : routes.keySet()) {
            String[] formatParts = format.split("/");
            // Segment counts must be equal, so "webviews/17" (2 parts) never fits a three-part
            // format.
            if (formatParts.length != parts.length) {
                continue;
            }
            Map<String, String> params = new HashMap<String, String>();
            boolean matches = true;
            for (int i = 0; i < parts.length && matches; i++) {
                if (formatParts[i].startsWith(":")) {
                    // For example, ":menuType/:moduleType" with "webviews/17" gives
                    // menuType=webviews and moduleType=17.
                    params.put(formatParts[i].substring(1), parts[i]);
                } else {
                    matches = formatParts[i].equals(parts[i]);
                }
            }
            if (matches) {
                RouterParams routerParams = new RouterParams();
                routerParams.openParams = params;
                return routerParams;
            }
        }
        // Unchecked, so callers must catch it when no format fits.
        throw new RouteNotFoundException("No route found for url " + url);
    }

    public static abstract class RouterCallback {
        public abstract void run(Map<String, String> params);
    }

    public static class RouterParams {
        public Map<String, String> openParams;
    }

    public static class RouteNotFoundException extends RuntimeException {

        public RouteNotFoundException(String message) {
            super(message);
        }
    }
}
