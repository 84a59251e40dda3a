/*
 * Stand-in for the Google Maps SDK's MapsInitializer (the map renderer is not rebuilt here).
 * It reports the requested renderer to the callback at once; there is nothing to load.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public enum Renderer { LEGACY, LATEST }

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }

    public static int initialize(Context context, Renderer preferredRenderer, OnMapsSdkInitializedCallback callback) {
        if (callback != null) {
            callback.onMapsSdkInitialized(preferredRenderer == null ? Renderer.LEGACY : preferredRenderer);
        }
        return 0;
    }
}
