// Stand-in for the AMap SDK class CameraUpdate, written from this app's calls (no vendor code).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/** A camera change made by CameraUpdateFactory and applied by AMap. */
public final class CameraUpdate {
    final LatLng target;     // null: keep the target
    final float zoom;        // NaN: keep the zoom
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
