/*
 * Stand-in for Google Maps' BitmapDescriptor (the maps service is not rebuilt): a marker icon.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    /** Read by the map stand-in to draw the marker. */
    public final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
