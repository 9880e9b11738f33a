/*
 * Tests the repair notes screen, the row adapter and the activity's two pages. The user logs in to
 * a local FleetServer over HTTP before NotesActivity is built and given window focus. The notes
 * list then fills from the server, and each row's status word is coloured by a span over its last
 * four characters. A tap moves the FixedPager to the detail page. The back text returns to the
 * list, and the Back key on the list finishes the activity. An HTTP 500 reply shows the
 * bad-network message in a popup. notesRowsColourEachStatus drives NotesAdapter directly with
 * statuses 0 to 2.
 */
package com.activity.repair;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltaza.AppTestSupport;
import com.eltaza.adapter.NotesAdapter;
import com.eltaza.bean.RepairItemBean;
import com.eltaza.widget.FixedPager;
import com.eltaza.wrm.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fleetserver.FleetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Repair notes from /repairsNotes, a tap opens the detail page, Back returns, Back closes.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesActivityTest {

    private FleetServer server;

    @Before
    public void setUp() throws Exception {
        // The clicks here rely on the click debouncer being enabled; the server's address goes
        // into Preferences before each activity is built.
        AppTestSupport.enableClicks();
        server = AppTestSupport.startServer(RuntimeEnvironment.getApplication(), 0);
    }

    @After
    public void tearDown() throws Exception {
        // Runs work still queued on the main looper before the server is stopped and the session
        // cleared.
        ShadowLooper.idleMainLooper();
        server.stop();
        AppTestSupport.resetSingletons();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Asserts the colour span starts four characters from the end, which covers just the status
     * word. For "处理状态:等待处理", 9 characters long, it starts at 5. Returns that span's colour.
     */
    private static int statusColor(View root) {
        Spanned status = (Spanned) ((TextView) root.findViewById(R.id.item_notes_textview_status)).getText();
        ForegroundColorSpan[] spans = status.getSpans(0, status.length(), ForegroundColorSpan.class);
        assertEquals(status.length() - 4, status.getSpanStart(spans[0]));
        return spans[0].getForegroundColor();
    }

    @Test
    public void notesListOpensDetailAndBackReturns() throws Exception {
        // Keeps the logged-in user in UserSession, from which the notes request is built.
        AppTestSupport.login(server, "fleet", "fleet123", 0);
        ActivityController<NotesActivity> controller = Robolectric.buildActivity(NotesActivity.class).setup();
        // Gives the window focus, as on a real launch, before the list is awaited.
        controller.windowFocusChanged(true);
        final NotesActivity activity = controller.get();
        FixedPager pager = (FixedPager) activity.findViewById(R.id.activity_repairnotes_fixedpager);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>"; page 0
        // holds the notes list and page 1 the detail.
        Fragment notes = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0");
        Fragment detail = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":1");
        final ListView list = (ListView) notes.getView().findViewById(R.id.fragment_notes_listview);
        // Each round advances the main looper by 100 ms so the reply posted from the background
        // can reach the list.
        AppTestSupport.waitFor(() -> {
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter().getCount() > 0;
        }, 10000);

        // fleet sees vehicle 10004's note only: waiting (orange), type 1 (保养).
        ListAdapter adapter = list.getAdapter();
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("处理状态:等待处理", text(row, R.id.item_notes_textview_status));
        assertEquals(Color.parseColor("#FF9800"), statusColor(row));
        assertEquals("车牌号码:粤B10004", text(row, R.id.item_notes_textview_plateno));
        assertEquals("工单类型:保养", text(row, R.id.item_notes_textview_ordertype));

        // Tapping a row switches the pager to page 1 and fills the detail page with that note.
        list.performItemClick(row, 0, 0);
        assertEquals(1, pager.getCurrentItem());
        View page = detail.getView();
        assertEquals("车牌号码:粤B10004", text(page, R.id.item_notes_textview_plateno));
        assertEquals("工单类型:保养", text(page, R.id.item_notes_textview_ordertype));
        assertEquals(Color.parseColor("#FF9800"), statusColor(page));
        // The detail page reuses the row layout but hides its more arrow.
        assertEquals(View.GONE, page.findViewById(R.id.item_notes_imageview_more).getVisibility());
        ListView rows = (ListView) page.findViewById(R.id.fragment_detail_listview);
        assertEquals(2, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertTrue(text(first, R.id.item_repairdetail_textview_content).startsWith("提交保养预约成功"));
        // The row's application time is the first detail entry's date with the "申请时间:" label in
        // front.
        assertEquals(text(row, R.id.item_notes_textview_createdate), "申请时间:" + text(first, R.id.item_repairdetail_textview_date));

        // On the detail page the back text only returns to page 0. The Back key on page 0 finishes
        // the activity.
        activity.findViewById(R.id.activity_repairnotes_textview_back).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorReplyShowsCheckNet() throws Exception {
        AppTestSupport.login(server, "fleet", "fleet123", 0);
        // Logged in against the FleetServer, the app is then pointed at a server that answers with
        // HTTP 500, so the notes request fails.
        HttpServer error = AppTestSupport.startErrorServer(RuntimeEnvironment.getApplication());
        ActivityController<NotesActivity> controller = Robolectric.buildActivity(NotesActivity.class).setup();
        controller.windowFocusChanged(true);
        final NotesActivity activity = controller.get();
        AppTestSupport.waitFor(() -> {
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The bad-network message is looked for in the newest popup window.
            PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return AppTestSupport.screenText(w.getContentView()).contains(activity.getString(R.string.badnetcheckit));
        }, 10000);
        error.stop(0);
    }

    @Test
    public void notesRowsColourEachStatus() throws Exception {
        // Status and type both take 0, 1 and 2. Status 0 shows 等待处理 in orange and 1 shows 处理完成 in
        // blue. Status 2 shows the label alone in dark grey.
        List<RepairItemBean> items = new ArrayList<>();
        String[] labels = {"处理状态:等待处理", "处理状态:处理完成", "处理状态:"};
        int[] colours = {Color.parseColor("#FF9800"), Color.parseColor("#2196F3"), Color.parseColor("#212121")};
        for (int status = 0; status < 3; status++) {
            RepairItemBean item = new RepairItemBean();
            item.status = status;
            item.type = status;
            items.add(item);
        }
        NotesAdapter adapter = new NotesAdapter(RuntimeEnvironment.getApplication(), items);
        for (int i = 0; i < 3; i++) {
            View row = adapter.getView(i, null, new ListView(RuntimeEnvironment.getApplication()));
            assertEquals(labels[i], text(row, R.id.item_notes_textview_status));
            Spanned status = (Spanned) ((TextView) row.findViewById(R.id.item_notes_textview_status)).getText();
            ForegroundColorSpan[] spans = status.getSpans(0, status.length(), ForegroundColorSpan.class);
            assertEquals(colours[i], spans[0].getForegroundColor());
        }
        // Type 2 labels the row 维修, and getView works with a null parent too.
        assertEquals("工单类型:维修", text(adapter.getView(2, null, null), R.id.item_notes_textview_ordertype));
    }
}
