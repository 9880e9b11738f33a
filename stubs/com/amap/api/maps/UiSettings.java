// Stand-in for the AMap SDK class UiSettings, written from this app's calls (no vendor code).
package com.amap.api.maps;

/** The map's control and gesture switches (kept; the stand-in map draws no controls). */
public final class UiSettings {
    private volatile boolean rotateGestures = true, compass, tiltGestures = true, scaleControls;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }
}
