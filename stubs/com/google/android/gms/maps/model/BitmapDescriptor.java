/*
 * Stand-in for the Google Maps SDK's BitmapDescriptor: only the hue of a default marker is kept
 * (nothing is drawn).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
