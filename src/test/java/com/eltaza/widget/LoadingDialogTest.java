/*
 * Checks LoadingDialog's three display modes on one dialog in one ordered test. Loading shows a
 * spinner and a message with no title or button. A result shows the remind title with no spinner
 * or button and closes itself. A failure shows a button with a callback and stays open.
 * Robolectric hosts the dialog on a ClauseActivity, and wait moves the main looper's clock forward
 * so auto-dismiss delays are checked without sleeping.
 */
package com.eltaza.widget;

import android.view.View;
import android.widget.TextView;

import com.activity.repair.ClauseActivity;
import com.eltaza.wrm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * LoadingDialog as a caller uses it: loading with and without auto-dismiss, a result that
 * closes itself, a failure that waits for its button.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    /**
     * Set once in the test and reused by every step, so each step starts from the state the
     * previous one left.
     */
    private LoadingDialog dialog;

    private int visibility(int id) {
        // Gives View.VISIBLE or View.GONE as asserted below; an id missing from the dialog's
        // layout gives null here and a NullPointerException.
        return dialog.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void wait(int millis) {
        // Runs every main-looper task that falls due in the next millis; calls add up, so
        // wait(900) then wait(200) puts the clock 1100 ms after the show.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void loadingResultAndFailResult() {
        // setup() takes the activity through create, start and resume, so the dialog has a running
        // activity to attach to.
        ClauseActivity activity = Robolectric.buildActivity(ClauseActivity.class).setup().get();
        dialog = new LoadingDialog(activity, R.style.Dialog_Common);

        // false means no auto-dismiss, so the 2000 ms wait below must leave the dialog open.
        dialog.showLoading("正在加载", false);
        assertEquals(View.VISIBLE, visibility(R.id.layout_loading_imageview_icon));
        assertEquals(View.GONE, visibility(R.id.layout_loading_textview_title));
        assertEquals(View.GONE, visibility(R.id.layout_loading_layout_button));
        assertEquals("正在加载", text(R.id.layout_loading_textview_content));
        wait(2000);
        assertTrue(dialog.isShowing());

        // With auto-dismiss the dialog is still open at 900 ms and closed by 1100 ms, which pins
        // the delay between those two times.
        dialog.showLoading("加载完成", true);
        wait(900);
        assertTrue(dialog.isShowing());
        wait(200);
        assertFalse(dialog.isShowing());

        // The result closes itself within the same 1100 ms without any call to dismiss.
        dialog.showResult("保存成功");
        assertEquals(View.GONE, visibility(R.id.layout_loading_imageview_icon));
        assertEquals(activity.getString(R.string.remind), text(R.id.layout_loading_textview_title));
        assertEquals("保存成功", text(R.id.layout_loading_textview_content));
        assertEquals(View.GONE, visibility(R.id.layout_loading_layout_button));
        assertTrue(Shadows.shadowOf(dialog).isCancelableOnTouchOutside());
        wait(1100);
        assertFalse(dialog.isShowing());

        // A pending auto-dismiss does not close the failure shown after it.
        AtomicInteger clicks = new AtomicInteger();
        // Arms a dismiss that would fire within 1100 ms, then replaces the content at once.
        dialog.showLoading("正在提交", true);
        dialog.showFailResult("提交失败", "重试", clicks::incrementAndGet);
        assertEquals(View.GONE, visibility(R.id.layout_loading_imageview_icon));
        assertEquals(View.VISIBLE, visibility(R.id.layout_loading_layout_button));
        assertEquals("提交失败", text(R.id.layout_loading_textview_content));
        assertEquals("重试", text(R.id.layout_loading_textview_button));
        assertFalse(Shadows.shadowOf(dialog).isCancelableOnTouchOutside());
        // Almost twice the loading delay: the failure must still be up, so the earlier pending
        // dismiss never reaches it.
        wait(2000);
        assertTrue(dialog.isShowing());
        // performClick runs the listener synchronously, so the count can be checked without idling
        // the looper.
        dialog.findViewById(R.id.layout_loading_textview_button).performClick();
        assertEquals(1, clicks.get());
    }
}
