// Stand-in for the AMap SDK class AMapLocationClient, written from this app's calls (no vendor code).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Hands on to the host: while started, reports android.location.LocationManager's last known fix
 * (GPS, then network, then passive) to the listener on the main thread, at once and then every
 * two seconds until stopLocation.
 */
public class AMapLocationClient {
    static final int ERROR_NO_FIX = 1;
    static final int ERROR_NO_PERMISSION = 2;
    private static final long INTERVAL_MS = 2000;
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile AMapLocationListener listener;
    private volatile boolean started;
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            AMapLocationListener l = listener;
            if (!started) return;
            if (l != null) l.onLocationChanged(lastKnown());
            if (started) mainHandler.postDelayed(this, INTERVAL_MS);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        started = true;
        mainHandler.removeCallbacks(report);
        mainHandler.post(report);
    }

    public void stopLocation() {
        started = false;
        mainHandler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return new AMapLocation(ERROR_NO_FIX, "no location service");
        boolean denied = false;
        for (String provider : PROVIDERS) {
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null) return new AMapLocation(fix);
            } catch (SecurityException e) {
                denied = true;
            } catch (IllegalArgumentException e) {
                // provider not present on this device
            }
        }
        return denied ? new AMapLocation(ERROR_NO_PERMISSION, "location permission denied")
                : new AMapLocation(ERROR_NO_FIX, "no last known location");
    }
}
