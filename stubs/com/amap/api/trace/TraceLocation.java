// Stand-in for the AMap SDK class TraceLocation, written from this app's calls (no vendor code).
package com.amap.api.trace;

/** A track point for trace correction; the app only fills in its coordinates. */
public class TraceLocation {
    private double latitude;
    private double longitude;

    public TraceLocation() {
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
