/*
 * Stand-in for Google Maps' CameraUpdate (the maps service is not rebuilt): a change of the
 * camera, worked out against the map's current camera and view size.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    abstract CameraPosition apply(GoogleMap map);
}
