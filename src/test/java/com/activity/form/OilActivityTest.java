/*
 * Checks the oil report screen. After a range query, the summary lines must match the server's
 * /formOil report. The refuel and drop rows must also match, each with an address filled in
 * through the FakeGeocoder shadow. Running the same query again must replace the event rows rather
 * than add to them, and a stopped server must leave a failure message with the popup still open.
 * The last test swaps the user's access token to get a refused query, puts the token back, and
 * ends with the shared error-page and no-user check.
 */
package com.activity.form;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.eltaza.AppTestSupport;
import com.eltaza.wrm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.eltaza.AppTestSupport.address;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The oil report with its refuel and drop events. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.FakeGeocoder.class)
public class OilActivityTest extends FormTestSupport {

    @Test
    public void queryShowsTotalsAndEventsWithAddresses() throws Exception {
        final OilActivity activity = open(OilActivity.class, VID, 0);
        final PopupWindow popup = datePopup(activity);
        assertTrue(popup.isShowing());
        long start = minute(server.getBaseTime() - 71 * HOUR), end = minute(server.getBaseTime());
        pick(activity, true, start);
        pick(activity, false, end);
        search(activity);
        // The summary can only be read once the popup has closed after the search.
        AppTestSupport.waitFor(() -> !popup.isShowing(), 10000);
        assertEquals("", loadingText(activity));

        JSONObject oil = report("/formOil", start, end);
        // All visible text of the window is flattened so the summary can be matched as one
        // newline-separated block.
        String screen = AppTestSupport.screenText(activity.getWindow().getDecorView());
        assertTrue(screen, screen.contains("开始时间:" + oil.getString("startTime") + "\n结束时间:" + oil.getString("endTime")
                + "\n总里程:" + oil.getString("mileageTotal") + "\n总耗油量:" + oil.getString("takeOilTotal")
                + "\n平均油耗:" + oil.getString("averageTakeOil") + "\n"));
        // one refuel and one drop in the 70 h track, each a row after its status line, address looked up
        int[] layouts = {R.id.activity_oil_layout_addoildetai, R.id.activity_oil_layout_reduceoildetai};
        // Row k of labels pairs with layouts[k]. It holds the report key for that status ("add" or
        // "reduce"), then the three label prefixes its rows show.
        String[][] labels = {{"add", "加油明细:", "加油时间:", "加油量:"}, {"reduce", "减油明细:", "减油时间:", "减油量:"}};
        for (int k = 0; k < 2; k++) {
            final LinearLayout layout = activity.findViewById(layouts[k]);
            JSONObject status = oil.getJSONObject(labels[k][0]);
            // Only the first event is read; the next line checks there is exactly one.
            JSONObject event = status.getJSONArray("data").getJSONObject(0);
            assertEquals(1, status.getJSONArray("data").size());
            // The two children are the status line and the one event row.
            assertEquals(2, layout.getChildCount());
            // The expected address comes from the same helper the fake geocoder answers with, so
            // it can be compared exactly.
            final String address = address(event.getDoubleValue("lat"), event.getDoubleValue("lon"));
            // The address arrives later than the rest of the row, so the full-text check waits
            // until it appears.
            AppTestSupport.waitFor(() -> AppTestSupport.screenText(layout).contains(address), 10000);
            // For the refuel layout the text reads "加油明细:" plus the status, then "加油时间:" plus the
            // date, "加油量:" plus the event status, and the address, each on its own line.
            assertEquals(labels[k][1] + status.getString("status") + "\n" + labels[k][2] + event.getString("date") + "\n"
                    + labels[k][3] + event.getString("status") + "\n" + address + "\n", AppTestSupport.screenText(layout));
        }

        // the same query again replaces the event rows
        activity.findViewById(R.id.activity_oil_textview_date).performClick();
        search(activity);
        AppTestSupport.waitFor(() -> !popup.isShowing(), 10000);
        // Each layout still has two children after the second query, so the old rows were removed
        // before the new ones were added.
        assertEquals(2, ((LinearLayout) activity.findViewById(layouts[0])).getChildCount());
        assertEquals(2, ((LinearLayout) activity.findViewById(layouts[1])).getChildCount());

        // the server gone: the failure shows
        server.stop();
        activity.findViewById(R.id.activity_oil_textview_date).performClick();
        search(activity);
        AppTestSupport.waitFor(() -> loadingText(activity).contains("加载失败"), 10000);
        // After the failure the date popup is still shown.
        assertTrue(popup.isShowing());
    }

    @Test
    public void rangeRules() throws Exception {
        // Same shared range check, given the oil screen's date view id and a time three hours
        // before the base time.
        checkRangeRules(open(OilActivity.class, VID, 0), R.id.activity_oil_textview_date, minute(server.getBaseTime() - 3 * HOUR));
    }

    /**
     * A refused query shows the no-data view and a later good one hides it; an error page shows the
     * failure; with no user the screen closes without a crash.
     */
    @Test
    public void failuresAndNoUser() throws Exception {
        final OilActivity activity = open(OilActivity.class, VID, 0);
        final PopupWindow popup = datePopup(activity);
        // The no-data view is looked up once and checked after both the refused and the good
        // query.
        View nodata = activity.findViewById(R.id.activity_oil_layout_nodata);
        pick(activity, true, minute(server.getBaseTime() - HOUR));
        // The real token is kept so it can be put back after the refused query.
        String token = user.accessToken;
        // The replaced token makes the server refuse the query, and the screen answers with the
        // no-data view.
        user.accessToken = "expired";
        search(activity);
        AppTestSupport.waitFor(() -> !popup.isShowing(), 10000);
        assertEquals(View.VISIBLE, nodata.getVisibility());
        // The real token is restored before the next query so that query succeeds.
        user.accessToken = token;
        activity.findViewById(R.id.activity_oil_textview_date).performClick();
        search(activity);
        AppTestSupport.waitFor(() -> !popup.isShowing(), 10000);
        // A good query after a refused one must hide the no-data view again.
        assertEquals(View.GONE, nodata.getVisibility());

        // Reopens the date popup, which closed after the last query, before the shared check runs.
        activity.findViewById(R.id.activity_oil_textview_date).performClick();
        checkErrorPageAndNoUser(activity);
    }
}
