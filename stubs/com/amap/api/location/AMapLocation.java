// Stand-in for the AMap SDK class AMapLocation, written from this app's calls (no vendor code).
package com.amap.api.location;

import android.location.Location;

/** A fix from AMapLocationClient: error code 0 with a position, or a non-zero code and a text. */
public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;

    AMapLocation(Location fix) {
        super(fix);
        errorCode = 0;
        errorInfo = "success";
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
