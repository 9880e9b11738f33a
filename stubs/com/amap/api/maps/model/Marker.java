// Stand-in for the AMap SDK class Marker, written from this app's calls (no vendor code).
package com.amap.api.maps.model;

/** A point on the map; its state may be set from any thread. */
public final class Marker {

    /** What a marker needs from its map (implemented by the stand-in AMap). */
    public interface InfoWindowHost {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final InfoWindowHost host;
    private volatile LatLng position;
    private volatile BitmapDescriptor icon;
    private volatile String title;
    private volatile float anchorU, anchorV, rotateAngle, zIndex;

    /** Made by the stand-in AMap.addMarker. */
    public Marker(MarkerOptions options, InfoWindowHost host) {
        this.host = host;
        position = options.position;
        icon = options.icon;
        title = options.title;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }
}
