// Stand-in for the AMap SDK class AMap, written from this app's calls (no vendor code).
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map behind a MapView: keeps markers, polylines, the camera, map type, traffic flag, UI
 * settings, listeners and the info window adapter. Overlays may be added from any thread; views
 * are touched on the main thread only. Nothing is rendered except the marker info window; a tap
 * on the map view goes to the map click listener (markers are not drawn, so never tapped).
 */
public final class AMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private static final float MIN_ZOOM = 3f, MAX_ZOOM = 20f;

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<Polyline>();
    private final UiSettings uiSettings = new UiSettings();

    private volatile LatLng target = new LatLng(0, 0);
    private volatile float zoom = 10f;
    private volatile int mapType = MAP_TYPE_NORMAL;
    private volatile boolean trafficEnabled;

    private volatile InfoWindowAdapter infoWindowAdapter;
    private volatile OnMapClickListener mapClickListener;
    private volatile OnMarkerClickListener markerClickListener;

    private volatile LocationSource locationSource;
    private volatile boolean myLocationEnabled;
    private volatile Location myLocation;
    private final LocationSource.OnLocationChangedListener myLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                }
            };

    private volatile Marker infoWindowMarker;
    private final Marker.InfoWindowHost infoWindowHost = new Marker.InfoWindowHost() {
        @Override
        public void showInfoWindow(final Marker marker) {
            infoWindowMarker = marker;
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (infoWindowMarker != marker) return;
                    InfoWindowAdapter adapter = infoWindowAdapter;
                    View view = null;
                    if (adapter != null) {
                        view = adapter.getInfoWindow(marker);
                        if (view == null) view = adapter.getInfoContents(marker);
                    }
                    mapView.setInfoWindowView(view);
                }
            });
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (infoWindowMarker != marker) return;
            infoWindowMarker = null;
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (infoWindowMarker == null) mapView.setInfoWindowView(null);
                }
            });
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return infoWindowMarker == marker;
        }
    };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, infoWindowHost);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes all markers and polylines and closes the info window. */
    public void clear() {
        markers.clear();
        polylines.clear();
        Marker shown = infoWindowMarker;
        if (shown != null) infoWindowHost.hideInfoWindow(shown);
    }

    /** Applied at once (no animation). */
    public void animateCamera(CameraUpdate update) {
        if (update.bounds != null) {
            fitBounds(update);
            return;
        }
        synchronized (this) {
            if (update.target != null) target = update.target;
            if (!Float.isNaN(update.zoom)) zoom = clampZoom(update.zoom);
        }
    }

    /** Centres the box and picks the largest zoom (256-dp tiles, Web Mercator) that fits it. */
    private synchronized void fitBounds(CameraUpdate update) {
        LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
        double x1 = (sw.longitude + 180) / 360, x2 = (ne.longitude + 180) / 360;
        double y1 = mercatorY(sw.latitude), y2 = mercatorY(ne.latitude);
        double cy = (y1 + y2) / 2;
        target = new LatLng(latitudeOf(cy), (sw.longitude + ne.longitude) / 2);
        double tile = 256 * mapView.getResources().getDisplayMetrics().density;
        double w = mapView.getWidth() - 2.0 * update.padding;
        double h = mapView.getHeight() - 2.0 * update.padding;
        double dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1);
        if (w > 0 && h > 0 && (dx > 0 || dy > 0)) {
            double scale = Math.min(dx > 0 ? w / (dx * tile) : Double.MAX_VALUE,
                    dy > 0 ? h / (dy * tile) : Double.MAX_VALUE);
            zoom = clampZoom((float) (Math.log(scale) / Math.log(2)));
        }
    }

    /** A tap at view pixel (x, y): reports the point under it to the map click listener. */
    void onTap(float x, float y) {
        OnMapClickListener listener = mapClickListener;
        if (listener == null) return;
        LatLng point;
        synchronized (this) {
            double world = 256 * mapView.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
            double px = (target.longitude + 180) / 360 + (x - mapView.getWidth() / 2.0) / world;
            double py = mercatorY(target.latitude) + (y - mapView.getHeight() / 2.0) / world;
            point = new LatLng(latitudeOf(py), px * 360 - 180);
        }
        listener.onMapClick(point);
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitudeOf(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - mercatorY) * 2 * Math.PI)) - Math.PI / 2);
    }

    private static float clampZoom(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Only stored: nothing is drawn here, while the real AMap switches its tiles to the chosen
     * type, such as satellite imagery.
     */
    public void setMapType(int type) {
        mapType = type;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        // Stored only and never called here, since markers are never tapped; the real AMap calls
        // it when a drawn marker is tapped.
        markerClickListener = listener;
    }

    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) locationSource.deactivate();
        locationSource = source;
        if (myLocationEnabled && source != null) source.activate(myLocationListener);
    }

    /** Enabling activates the location source at once; disabling deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) locationSource.activate(myLocationListener);
            else locationSource.deactivate();
        }
    }

    // ---- used by MapView ----

    synchronized void saveCamera(double[] out) {
        out[0] = target.latitude;
        out[1] = target.longitude;
        out[2] = zoom;
    }

    synchronized void restoreCamera(double[] in) {
        target = new LatLng(in[0], in[1]);
        zoom = clampZoom((float) in[2]);
    }

    void destroy() {
        setMyLocationEnabled(false);
        infoWindowMarker = null;
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else mainHandler.post(r);
    }
}
