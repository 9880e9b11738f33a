/*
 * Drives the mileage report screen against the local test server and checks it against the
 * server's own /formMileage report for the same range. The user picks a range in the date popup
 * and runs a search, and the test then checks the list, the total and the no-data view. The query
 * test runs three cases in order: a filled range, an empty range after the last point, and a
 * stopped server. The order matters because server.stop() makes every later request in that test
 * fail. Range rules and the error-page and no-user cases go through shared checks in
 * FormTestSupport.
 */
package com.activity.form;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.eltaza.AppTestSupport;
import com.eltaza.wrm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The mileage report. */
@RunWith(RobolectricTestRunner.class)
public class MileageActivityTest extends FormTestSupport {

    @Test
    public void queryShowsTotalAndDays() throws Exception {
        final MileageActivity activity = open(MileageActivity.class, VID, 0);
        final PopupWindow popup = datePopup(activity);
        assertTrue(popup.isShowing());
        assertEquals("车牌号码:" + PLATE,
                ((TextView) activity.findViewById(R.id.layout_formvehicle_textview_plateno)).getText().toString());

        // The range spans 71 hours and ends at the server's base time. Both ends pass through
        // minute() before they are picked.
        long start = minute(server.getBaseTime() - 71 * HOUR), end = minute(server.getBaseTime());
        pick(activity, true, start);
        pick(activity, false, end);
        assertEquals(fmt(start), dateView(activity, R.id.layout_selectdate_textview_startdate).getText().toString());
        search(activity);
        final ListView list = activity.findViewById(R.id.activity_mileage_listview);
        // Waits up to 10 s for two signs of a finished query: the popup has closed and the list
        // holds at least one row.
        AppTestSupport.waitFor(() -> !popup.isShowing() && list.getAdapter().getCount() > 0, 10000);
        // The expected total and row count are asked of the server directly for the same range, so
        // the test hard-codes neither.
        JSONObject expected = report("/formMileage", start, end);
        assertEquals("总里程:" + expected.getString("mileageTotal"),
                ((TextView) activity.findViewById(R.id.activity_mileage_textview_mileage)).getText().toString());
        // The list holds one row for each entry in the report's notes array.
        assertEquals(expected.getJSONArray("notes").size(), list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_mileage_layout_nodata).getVisibility());
        // each day's row shows its driving time; the eight drives in range last 195 minutes in all
        int minutes = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String time = ((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.layout_mileageform_textview_time)).getText().toString();
            // The hours part is optional. "行驶时长:1小时5分" gives 60 + 5 = 65 minutes. "行驶时长:45分"
            // leaves group(1) null and gives 45.
            Matcher m = Pattern.compile("行驶时长:(?:(\\d+)小时)?(\\d+)分").matcher(time);
            assertTrue(time, m.matches());
            minutes += (m.group(1) == null ? 0 : 60 * Integer.parseInt(m.group(1))) + Integer.parseInt(m.group(2));
        }
        assertEquals(195, minutes);
        // An empty loading text means the query left no failure message behind.
        assertEquals("", loadingText(activity));

        // a range after the last point: no rows, the no-data view
        activity.findViewById(R.id.activity_mileage_textview_date).performClick();
        // Both ends lie past the base time, where the server has no points.
        pick(activity, true, end + HOUR);
        pick(activity, false, end + 2 * HOUR);
        search(activity);
        // Only the popup closing can be awaited here, because the list is expected to stay empty.
        AppTestSupport.waitFor(() -> !popup.isShowing(), 10000);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_mileage_layout_nodata).getVisibility());

        // the server gone: the failure shows and the popup stays
        server.stop();
        // Reopens the date popup so the search can run again with the last range.
        activity.findViewById(R.id.activity_mileage_textview_date).performClick();
        search(activity);
        // The stopped server makes the query fail. The loading text then carries the failure
        // message, and the popup is still shown afterwards.
        AppTestSupport.waitFor(() -> loadingText(activity).contains("加载失败"), 10000);
        assertTrue(popup.isShowing());
    }

    @Test
    public void rangeRules() throws Exception {
        // The shared check gets the screen, its date view id and a time three hours before the
        // base time, rounded to the minute.
        checkRangeRules(open(MileageActivity.class, VID, 0), R.id.activity_mileage_textview_date,
                minute(server.getBaseTime() - 3 * HOUR));
    }

    /** An error page from the server shows the failure; with no user the screen closes without a crash. */
    @Test
    public void errorPageAndNoUser() throws Exception {
        final MileageActivity activity = open(MileageActivity.class, VID, 0);
        // A start one hour before the base time is picked before the shared check runs its query.
        pick(activity, true, minute(server.getBaseTime() - HOUR));
        checkErrorPageAndNoUser(activity);
    }
}
