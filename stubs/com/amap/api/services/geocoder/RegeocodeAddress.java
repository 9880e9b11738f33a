// Stand-in for the AMap SDK class RegeocodeAddress, written from this app's calls (no vendor code).
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    /** The address lines of the host's android.location.Address, joined; "" when none was found. */
    public String getFormatAddress() {
        return formatAddress;
    }
}
