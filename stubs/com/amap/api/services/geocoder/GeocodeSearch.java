// Stand-in for the AMap SDK class GeocodeSearch, written from this app's calls (no vendor code).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Reverse geocoding handed on to android.location.Geocoder: the lookup runs on a background thread
 * and the answer goes, on the main thread, to the listener set at that time. The stand-in map uses
 * GPS coordinates, so the query point is passed on unchanged.
 */
@SuppressWarnings("deprecation") // Geocoder.getFromLocation (blocking form), fine on a worker thread
public class GeocodeSearch {
    public static final String GPS = "gps";

    static final int CODE_SUCCESS = 1000;
    static final int CODE_FAILURE = 1800;

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "GeocodeSearch");
            t.setDaemon(true);
            return t;
        }
    });

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                String text = null;
                try {
                    if (Geocoder.isPresent()) {
                        List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(
                                query.point.getLatitude(), query.point.getLongitude(), 1);
                        if (found != null && !found.isEmpty()) text = join(found.get(0));
                    }
                } catch (Exception e) {
                    // IOException (no backend or network) or a bad point: reported as a failure
                }
                final int code = text != null ? CODE_SUCCESS : CODE_FAILURE;
                final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(text != null ? text : ""));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnGeocodeSearchListener l = listener;
                        if (l != null) l.onRegeocodeSearched(result, code);
                    }
                });
            }
        });
    }

    /** The address lines joined by spaces; null when the address has none. */
    private static String join(Address address) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            if (line == null || line.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(line);
        }
        return sb.length() > 0 ? sb.toString() : null;
    }
}
