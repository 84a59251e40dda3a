/*
 * Stand-in for the Google Maps SDK's GoogleMap. Nothing is rendered: it keeps the map type, the
 * camera position, the polylines and markers added and the UI settings. Camera updates are applied
 * at once (no animation): a new camera position as given, or LatLngBounds fitted into the map
 * view's size in Web Mercator. Each camera change calls the move and idle listeners.
 * The my-location layer is only a flag (no location is shown and no permission is checked).
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MAX_ZOOM = 21f;

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    /** The placeholder view the map stands in; its size is used to fit bounds. */
    View view;
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private final UiSettings uiSettings = new UiSettings();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private boolean myLocationEnabled;
    private OnCameraMoveListener moveListener;
    private OnCameraIdleListener idleListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public final void setMapType(int type) {
        mapType = type;
    }

    public final int getMapType() {
        return mapType;
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public final void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options) {
            @Override
            public void remove() {
                polylines.remove(this);
            }
        };
        polylines.add(line);
        return line;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options) {
            @Override
            public void remove() {
                markers.remove(this);
            }
        };
        markers.add(marker);
        return marker;
    }

    /** Removes all polylines and markers. */
    public final void clear() {
        polylines.clear();
        markers.clear();
    }

    public final void moveCamera(CameraUpdate update) {
        apply(update);
    }

    public final void animateCamera(CameraUpdate update) {
        apply(update);
    }

    private void apply(CameraUpdate update) {
        if (update.position != null) {
            camera = update.position;
        } else {
            camera = fit(update.bounds, update.padding);
        }
        if (moveListener != null) {
            moveListener.onCameraMove();
        }
        if (idleListener != null) {
            idleListener.onCameraIdle();
        }
    }

    // Centre of the bounds and the largest zoom at which they fit inside the view less the
    // padding. A map that has no size yet counts as one 256-pixel tile.
    private CameraPosition fit(LatLngBounds b, int padding) {
        float density = 1f;
        int w = 0, h = 0;
        if (view != null) {
            density = view.getResources().getDisplayMetrics().density;
            w = view.getWidth();
            h = view.getHeight();
        }
        if (w <= 0 || h <= 0) {
            w = h = Math.round(256 * density);
        }
        double west = b.southwest.longitude, east = b.northeast.longitude;
        if (east < west) {
            east += 360;
        }
        double x0 = (west + 180) / 360, x1 = (east + 180) / 360;
        double y0 = mercatorY(b.northeast.latitude), y1 = mercatorY(b.southwest.latitude);
        double availW = Math.max(1, w - 2 * padding) / density / 256.0;
        double availH = Math.max(1, h - 2 * padding) / density / 256.0;
        double zoom = MAX_ZOOM;
        if (x1 > x0) {
            zoom = Math.min(zoom, log2(availW / (x1 - x0)));
        }
        if (y1 > y0) {
            zoom = Math.min(zoom, log2(availH / (y1 - y0)));
        }
        zoom = Math.max(0, zoom);
        double lng = (x0 + x1) / 2 * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - (y0 + y1)))));
        return new CameraPosition(new LatLng(lat, lng), (float) zoom, 0, 0);
    }

    // 0 at the top of the world, 1 at the bottom.
    private static double mercatorY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
