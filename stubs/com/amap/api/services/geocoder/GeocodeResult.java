// Stand-in for the AMap SDK class GeocodeResult, written from this app's calls (no vendor code).
package com.amap.api.services.geocoder;

/** Only named by the listener's forward-geocoding callback, which the app leaves empty. */
public class GeocodeResult {
    GeocodeResult() {
    }
}
