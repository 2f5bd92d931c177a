/*
 * Stand-in for Google Maps' GoogleMap (the map renderer and service are not rebuilt): it keeps the
 * markers, camera, map type and listeners it is given, draws each marker's icon on a plain
 * background (light for normal, dark for satellite) at its place on a flat projection, hands
 * marker and info-window taps to the listeners, and shows one info window at a time through the
 * InfoWindowAdapter. The map counts as loaded once its view has a size.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes to markers, camera, map type or the shown info window call render. render rebuilds every
 * child view of the frame from this state, and does nothing before setView supplies a frame.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private OnMapLoadedCallback loadedCallback;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindow;
    private FrameLayout view;

    /** Called by SupportMapFragment with its view (null when the view goes). */
    void setView(FrameLayout frame) {
        view = frame;
        if (frame != null) {
            frame.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                render();
                            }
                        });
                        loaded();
                    }
                }
            });
            render();
        }
    }

    int width() {
        return view == null ? 0 : view.getWidth();
    }

    int height() {
        return view == null ? 0 : view.getHeight();
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (width() > 0) {
            loaded();
        }
    }

    private void loaded() {
        final OnMapLoadedCallback callback = loadedCallback;
        loadedCallback = null;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Does nothing here, where Google Maps would show its my-location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * Ignored here, where Google Maps would enable indoor maps.
     */
    public void setIndoorEnabled(boolean enabled) {
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        render();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        render();
        return marker;
    }

    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        infoWindow = null;
        render();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height());
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(this);
        render();
    }

    /**
     * Ignores durationMs and calls onFinish synchronously after the jump, whereas Google Maps
     * animates and calls onFinish when the animation ends.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** Marker.showInfoWindow(): the adapter's window, else its contents in a plain frame. */
    public void showInfoWindow(Marker marker) {
        // With no adapter, or null from both methods, nothing shows here, whereas Google Maps uses
        // its default window.
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window != null && markers.contains(marker)) {
            infoWindowMarker = marker;
            infoWindow = window;
            render();
        }
    }

    public void hideInfoWindow(Marker marker) {
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
            infoWindow = null;
            render();
        }
    }

    public boolean isInfoWindowShown(Marker marker) {
        return infoWindowMarker == marker;
    }

    private void render() {
        if (view == null) {
            return;
        }
        view.removeAllViews();
        view.setBackgroundColor(mapType == MAP_TYPE_SATELLITE ? Color.rgb(40, 70, 40) : Color.rgb(232, 228, 216));
        Projection projection = getProjection();
        for (final Marker marker : markers) {
            ImageView pin = new ImageView(view.getContext());
            pin.setImageBitmap(marker.getIcon().bitmap);
            Point point = projection.toScreenLocation(marker.getPosition());
            pin.setTranslationX(point.x - marker.getIcon().bitmap.getWidth() / 2f);
            pin.setTranslationY(point.y - marker.getIcon().bitmap.getHeight());
            pin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Google Maps by default also centres the camera on the marker; here only the
                    // info window opens.
                    if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                        marker.showInfoWindow();
                    }
                }
            });
            view.addView(pin, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (infoWindow != null) {
            final Marker marker = infoWindowMarker;
            if (infoWindow.getParent() != null) {
                ((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
            }
            FrameLayout frame = new FrameLayout(view.getContext());
            frame.setBackgroundColor(Color.WHITE);
            frame.setPadding(8, 8, 8, 8);
            // The adapter's view stays live here and can take taps, while Google Maps draws info
            // windows as a static image.
            frame.addView(infoWindow);
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoWindowClickListener != null) {
                        infoWindowClickListener.onInfoWindowClick(marker);
                    }
                }
            });
            frame.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            Point point = projection.toScreenLocation(marker.getPosition());
            frame.setTranslationX(point.x - frame.getMeasuredWidth() / 2f);
            frame.setTranslationY(point.y - marker.getIcon().bitmap.getHeight() - frame.getMeasuredHeight());
            view.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
