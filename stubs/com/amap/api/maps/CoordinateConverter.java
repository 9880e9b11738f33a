// Stand-in for the AMap SDK class CoordinateConverter, written from this app's calls (no vendor code).
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

/** The stand-in map uses GPS coordinates as its own, so a GPS point converts to itself. */
public class CoordinateConverter {

    public enum CoordType {
        GPS
    }

    private LatLng coord;

    public CoordinateConverter(Context context) {
    }

    /** Only GPS exists here, and GPS is the stand-in map's own system. */
    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        coord = latLng;
        return this;
    }

    public LatLng convert() {
        return coord;
    }
}
