package com.activity.form;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eltaza.AppTestSupport;
import com.eltaza.bean.UserBean;
import com.eltaza.wrm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;

import fleetserver.FleetServer;

import static com.activity.form.FormTestSupport.HOUR;
import static com.activity.form.FormTestSupport.datePopup;
import static com.activity.form.FormTestSupport.fmt;
import static com.activity.form.FormTestSupport.loadingText;
import static com.activity.form.FormTestSupport.minute;
import static com.activity.form.FormTestSupport.pick;
import static com.activity.form.FormTestSupport.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J16: the mileage report. */
@RunWith(RobolectricTestRunner.class)
public class MileageActivityTest {
    private FleetServer server;
    private UserBean user;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer(RuntimeEnvironment.getApplication(), 0);
        user = FormTestSupport.login(server);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        AppTestSupport.resetSingletons();
    }

    private MileageActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MileageActivity.class)
                .putExtra("Intent_Activity", FormTestSupport.VID);
        ActivityController<MileageActivity> controller = Robolectric.buildActivity(MileageActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        return controller.get();
    }

    @Test
    public void queryShowsTotalAndDays() throws Exception {
        final MileageActivity activity = open();
        final PopupWindow popup = datePopup(activity);
        assertTrue(popup.isShowing());
        assertEquals("车牌号码:" + FormTestSupport.PLATE,
                ((TextView) activity.findViewById(R.id.layout_formvehicle_textview_plateno)).getText().toString());

        long start = minute(server.getBaseTime() - 71 * HOUR), end = minute(server.getBaseTime());
        pick(activity, true, start);
        pick(activity, false, end);
        assertEquals(fmt(start), FormTestSupport.dateView(activity, R.id.layout_selectdate_textview_startdate).getText().toString());
        search(activity);
        final ListView list = activity.findViewById(R.id.activity_mileage_listview);
        AppTestSupport.waitFor(() -> !popup.isShowing() && list.getAdapter().getCount() > 0, 10000);

        JSONObject expected = JSON.parseObject(FormTestSupport.get(server, "/formMileage?vid=10001&start="
                + URLEncoder.encode(fmt(start), "UTF-8") + "&end=" + URLEncoder.encode(fmt(end), "UTF-8")
                + "&accessToken=" + user.accessToken));
        assertEquals("总里程:" + expected.getString("mileageTotal"),
                ((TextView) activity.findViewById(R.id.activity_mileage_textview_mileage)).getText().toString());
        assertEquals(expected.getJSONArray("notes").size(), list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_mileage_layout_nodata).getVisibility());
        assertEquals("", loadingText(activity));

        // a range after the last point: no rows, the no-data view
        activity.findViewById(R.id.activity_mileage_textview_date).performClick();
        pick(activity, true, end + HOUR);
        pick(activity, false, end + 2 * HOUR);
        search(activity);
        AppTestSupport.waitFor(() -> !popup.isShowing(), 10000);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_mileage_layout_nodata).getVisibility());

        // the server gone: the failure shows and the popup stays
        server.stop();
        activity.findViewById(R.id.activity_mileage_textview_date).performClick();
        search(activity);
        AppTestSupport.waitFor(() -> loadingText(activity).contains("加载失败"), 10000);
        assertTrue(popup.isShowing());
        assertFalse(FormTestSupport.dateView(activity, R.id.layout_selectdate_textview_dateremind).getText().length() > 0);
    }

    @Test
    public void rangeRules() throws Exception {
        FormTestSupport.checkRangeRules(open(), R.id.activity_mileage_textview_date, minute(server.getBaseTime() - 3 * HOUR));
    }
}
