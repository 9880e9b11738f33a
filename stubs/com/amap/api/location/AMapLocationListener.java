// Stand-in for the AMap SDK interface AMapLocationListener, written from this app's calls (no vendor code).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
