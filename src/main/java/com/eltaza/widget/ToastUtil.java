/*
 * Shows a short toast and keeps it in a static field so that the next call cancels it first.
 */
package com.eltaza.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示类，显示新Toast前先取消上一个
 */

public class ToastUtil {
    private static Toast toast;

    public static void show(Context context, Object object) {
        // A null context changes nothing; a null object only cancels the previous toast.
        if (context != null) {
            close();
            if (object != null) {
                toast = Toast.makeText(context, object.toString(), Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    public static void close() {
        if (toast != null) {
            toast.cancel();
        }
    }
}
