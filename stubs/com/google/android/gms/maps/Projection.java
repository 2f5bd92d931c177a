/*
 * Stand-in for Google Maps' Projection (the maps service is not rebuilt): a flat projection of the
 * camera onto the map view.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    static double pixelsPerDegree(float zoom) {
        return 256 * Math.pow(2, zoom) / 360;
    }

    public Point toScreenLocation(LatLng location) {
        double ppd = pixelsPerDegree(camera.zoom);
        return new Point((int) (width / 2 + (location.longitude - camera.target.longitude) * ppd), (int) (height / 2 - (location.latitude - camera.target.latitude) * ppd));
    }
}
