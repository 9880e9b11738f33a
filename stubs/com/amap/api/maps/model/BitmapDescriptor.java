// Stand-in for the AMap SDK class BitmapDescriptor, written from this app's calls (no vendor code).
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/** Holds a marker icon's bitmap. */
public final class BitmapDescriptor {
    private Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
