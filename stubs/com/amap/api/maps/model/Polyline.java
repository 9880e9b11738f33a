// Stand-in for the AMap SDK class Polyline, written from this app's calls (no vendor code).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A line through points; remove() takes it out of the map's collection. */
public final class Polyline {
    private final Collection<Polyline> owner;
    private volatile List<LatLng> points;
    private final int color;
    private final float width;

    /** Made by the stand-in AMap.addPolyline; owner is the map's (thread-safe) line collection. */
    public Polyline(PolylineOptions options, Collection<Polyline> owner) {
        this.owner = owner;
        points = new ArrayList<LatLng>(options.points);
        color = options.color;
        width = options.width;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
    }

    public void remove() {
        owner.remove(this);
    }
}
