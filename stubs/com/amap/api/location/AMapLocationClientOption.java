// Stand-in for the AMap SDK class AMapLocationClientOption, written from this app's calls (no vendor code).
package com.amap.api.location;

/** Kept for the caller; the stand-in client always reports the host's last known fix. */
public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }
}
