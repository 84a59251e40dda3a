/*
 * Stand-in for the Google Maps SDK's Marker, as returned by GoogleMap.addMarker: keeps its position; remove() takes it off the stand-in map. Nothing is drawn.
 */
package com.google.android.gms.maps.model;

public class Marker {
    private final LatLng position;

    protected Marker(MarkerOptions options) {
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
    }
}
