// Stand-in for the AMap SDK interface LocationSource, written from this app's calls (no vendor code).
package com.amap.api.maps;

import android.location.Location;

/** Feeds the map's my-location layer; the map calls activate when my-location is enabled. */
public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
