/*
 * Stand-in for Google Maps' CameraUpdateFactory (the maps service is not rebuilt). Zoom z shows
 * 256 * 2^z / 360 pixels per degree, on a flat projection.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Each update reads the map's camera and view size only when moveCamera applies it.
 */
public final class CameraUpdateFactory {

    static final float MAX_ZOOM = 21;

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return new CameraPosition(latLng, map.getCameraPosition().zoom);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return new CameraPosition(map.getCameraPosition().target, zoom);
            }
        };
    }

    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                CameraPosition camera = map.getCameraPosition();
                double ppd = Projection.pixelsPerDegree(camera.zoom);
                return new CameraPosition(new LatLng(camera.target.latitude - yPixel / ppd, camera.target.longitude + xPixel / ppd), camera.zoom);
            }
        };
    }

    /** Centres the bounds and zooms so they fit the map view less the padding on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                // A view not yet laid out falls back to 1 pixel here, instead of the
                // IllegalStateException that Google Maps throws before layout.
                double width = Math.max(map.width() - 2 * padding, 1);
                double height = Math.max(map.height() - 2 * padding, 1);
                double ppd = Math.min(width / Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-9),
                        height / Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-9));
                float zoom = (float) Math.min(Math.log(ppd * 360 / 256) / Math.log(2), MAX_ZOOM);
                LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2, (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
                return new CameraPosition(centre, zoom);
            }
        };
    }
}
