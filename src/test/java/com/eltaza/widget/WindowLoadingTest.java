/*
 * Drives the shared loading popup of a BaseActivity subclass through its public show methods and
 * reads the popup back from BaseActivity's private windowLoading field by reflection. One test
 * runs every step in order on the same activity, reusing the popup, its content view and the icon
 * found once. assertSame checks that the popup is not replaced between shows. Timing is checked by
 * moving the main looper's clock: still open after 2000 ms when no auto-dismiss is asked for,
 * closed within 1100 ms when it is.
 */
package com.eltaza.widget;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.repair.ClauseActivity;
import com.eltaza.wrm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * WindowLoading through BaseActivity's show methods: one popup per activity, loading with
 * and without auto-dismiss, results that close themselves or stay, dismissLoading.
 */
@RunWith(RobolectricTestRunner.class)
public class WindowLoadingTest {

    private static void wait(int millis) {
        // Runs main-looper tasks due within millis, so posted dismissals fire without real
        // waiting.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private static PopupWindow popup(BaseActivity activity) throws Exception {
        // getDeclaredField needs the class that declares the field, so this asks
        // BaseActivity.class even though the activity passed in is a ClauseActivity.
        Field field = BaseActivity.class.getDeclaredField("windowLoading");
        field.setAccessible(true);
        return (PopupWindow) field.get(activity);
    }

    private static String remind(PopupWindow popup) {
        // The message lands in the remind text view, not the content view that LoadingDialog uses.
        return ((TextView) popup.getContentView().findViewById(R.id.layout_loading_textview_remind)).getText().toString();
    }

    @Test
    public void showMethodsAndDismiss() throws Exception {
        ActivityController<ClauseActivity> controller = Robolectric.buildActivity(ClauseActivity.class).setup();
        ClauseActivity activity = controller.get();
        // Called before anything is shown, so it must not throw when no popup is up.
        activity.dismissLoading();

        activity.showWhitLoading("正在查询", false);
        PopupWindow popup = popup(activity);
        assertTrue(popup.isShowing());
        assertEquals("正在查询", remind(popup));
        // Held for later asserts: the spinner animation is set while loading and cleared by a
        // result.
        View icon = popup.getContentView().findViewById(R.id.layout_loading_imageview_icon);
        assertNotNull(icon.getAnimation());
        wait(2000);
        assertTrue(popup.isShowing());
        activity.dismissLoading();
        assertFalse(popup.isShowing());

        // With auto-dismiss the popup is gone within 1100 ms.
        activity.showWhitLoading("正在连接", true);
        wait(1100);
        assertFalse(popup.isShowing());

        // The one-argument form closes itself within 1100 ms, like the two-argument form with
        // true.
        activity.showLoadResult("加载失败");
        assertSame(popup, popup(activity));
        assertTrue(popup.isShowing());
        assertEquals("加载失败", remind(popup));
        assertNull(icon.getAnimation());
        wait(1100);
        assertFalse(popup.isShowing());

        // false keeps the result up. Calling again with true on the open popup then arms the
        // dismiss.
        activity.showLoadResult("连接中心失败", false);
        wait(2000);
        assertTrue(popup.isShowing());
        assertEquals("连接中心失败", remind(popup));
        activity.showLoadResult("连接中心失败", true);
        wait(1100);
        assertFalse(popup.isShowing());

        // The spinner comes back after a result; closing the screen closes the popup.
        activity.showWhitLoading("正在提交", false);
        assertNotNull(icon.getAnimation());
        // Runs pause, stop and destroy in that order, after which the popup must no longer be
        // showing.
        controller.pause().stop().destroy();
        assertFalse(popup.isShowing());
    }
}
