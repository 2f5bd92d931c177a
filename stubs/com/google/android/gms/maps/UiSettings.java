/*
 * Stand-in for Google Maps' UiSettings (the maps service is not rebuilt): the stand-in draws no
 * controls and handles no gestures, so these settings have nothing to change.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
