/*
 * Checks the track query screen. A 71-hour query must store every track point in UserSession and
 * list only the park points, each tagged with its index in the full list. The rows' addresses are
 * filled through the FakeGeocoder shadow. PathActivity must be started with the plate and a point
 * index. The test then checks, in this order, that an empty range shows the no-data view and that
 * a stopped server shows the failure text. Range rules and the error-page and no-user cases use
 * the shared checks in FormTestSupport.
 */
package com.activity.form;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.eltaza.AppTestSupport;
import com.eltaza.bean.TrackItemBean;
import com.eltaza.data.UserSession;
import com.eltaza.wrm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.eltaza.AppTestSupport.address;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The track query, its park list and the way into the playback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.FakeGeocoder.class)
public class TrackActivityTest extends FormTestSupport {

    private static void assertOpensPath(TrackActivity activity, int index) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call checks one
        // separate start.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PathActivity.class.getName(), next.getComponent().getClassName());
        // The plate travels under Intent_Activity and the index under Intent_Params. The -1
        // default makes a missing extra fail the assert.
        assertEquals(PLATE, next.getStringExtra("Intent_Activity"));
        assertEquals(index, next.getIntExtra("Intent_Params", -1));
    }

    @Test
    public void queryListsParkPointsAndOpensPlayback() throws Exception {
        final TrackActivity activity = open(TrackActivity.class, VID, 0);
        final PopupWindow popup = datePopup(activity);
        assertTrue(popup.isShowing());
        long end = minute(server.getBaseTime());
        pick(activity, true, end - 71 * HOUR);
        pick(activity, false, end);
        search(activity);
        AppTestSupport.waitFor(() -> !popup.isShowing(), 10000);
        assertEquals("", loadingText(activity));

        // all points go to the session; the list holds the park points, each with its index there
        List<TrackItemBean> points = UserSession.getInstance().getTrackNotes();
        // Enough points are required for the park checks below to mean something.
        assertTrue(points.size() > 20);
        // A finished query starts playback at index 0 right away, before any row is clicked.
        assertOpensPath(activity, 0);
        final ListView list = activity.findViewById(R.id.activity_track_listview);
        int parks = 0;
        // Walks the full list and, for each park point, checks the next list row. If parks sit at
        // full indices 4 and 9, rows 0 and 1 must carry index 4 and 9 with the same dates.
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).park.length() > 0) {
                TrackItemBean row = (TrackItemBean) list.getAdapter().getItem(parks++);
                assertEquals(i, row.index);
                assertEquals(points.get(i).date, row.date);
            }
        }
        // The list holds the park points and nothing else.
        assertEquals(parks, list.getAdapter().getCount());
        assertTrue(parks > 3);
        final TrackItemBean second = (TrackItemBean) list.getAdapter().getItem(1);
        // An index above 1 on the second row shows that rows carry full-list indices, not list
        // positions.
        assertTrue(second.index > 1);
        // The address is filled in later on the row object itself, so the test waits for it.
        AppTestSupport.waitFor(() -> second.addressList.startsWith("addr"), 10000);
        assertEquals(address(second.latitude, second.longitude), second.addressList);
        assertEquals(View.GONE, activity.findViewById(R.id.activity_track_layout_nodata).getVisibility());

        // a park row opens the playback at that point
        list.performItemClick(null, 1, 1);
        // Clicking list position 1 starts playback at that row's full-list index.
        assertOpensPath(activity, second.index);

        // a range after the last point: the no-data view
        activity.findViewById(R.id.activity_track_textview_date).performClick();
        pick(activity, true, end + HOUR);
        pick(activity, false, end + 2 * HOUR);
        search(activity);
        AppTestSupport.waitFor(() -> !popup.isShowing(), 10000);
        // The empty range shows the no-data view, and the list is emptied as well.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_track_layout_nodata).getVisibility());
        assertEquals(0, list.getAdapter().getCount());

        // the server gone: the failure shows
        server.stop();
        activity.findViewById(R.id.activity_track_textview_date).performClick();
        search(activity);
        // With the server stopped, the loading text must show the failure message.
        AppTestSupport.waitFor(() -> loadingText(activity).contains("加载失败"), 10000);
    }

    @Test
    public void rangeRules() throws Exception {
        // Shared range check with the track screen's date view id and a time three hours before
        // the base time.
        checkRangeRules(open(TrackActivity.class, VID, 0), R.id.activity_track_textview_date, minute(server.getBaseTime() - 3 * HOUR));
    }

    /** An error page from the server shows the failure; with no user the screen closes without a crash. */
    @Test
    public void errorPageAndNoUser() throws Exception {
        final TrackActivity activity = open(TrackActivity.class, VID, 0);
        pick(activity, true, minute(server.getBaseTime() - HOUR));
        checkErrorPageAndNoUser(activity);
    }
}
