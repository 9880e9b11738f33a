package com.activity.form;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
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
import org.robolectric.annotation.Config;

import java.net.URLEncoder;

import fleetserver.FleetServer;

import static com.activity.form.FormTestSupport.HOUR;
import static com.activity.form.FormTestSupport.fmt;
import static com.activity.form.FormTestSupport.loadingText;
import static com.activity.form.FormTestSupport.minute;
import static com.activity.form.FormTestSupport.pick;
import static com.activity.form.FormTestSupport.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J17: the oil report with its refuel and drop events. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FormTestSupport.FakeGeocoder.class)
public class OilActivityTest {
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

    private OilActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OilActivity.class)
                .putExtra("Intent_Activity", FormTestSupport.VID);
        ActivityController<OilActivity> controller = Robolectric.buildActivity(OilActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        return controller.get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void queryShowsTotalsAndEventsWithAddresses() throws Exception {
        final OilActivity activity = open();
        final PopupWindow popup = FormTestSupport.datePopup(activity);
        assertTrue(popup.isShowing());
        long start = minute(server.getBaseTime() - 71 * HOUR), end = minute(server.getBaseTime());
        pick(activity, true, start);
        pick(activity, false, end);
        search(activity);
        AppTestSupport.waitFor(() -> !popup.isShowing(), 10000);
        assertEquals("", loadingText(activity));

        JSONObject oil = JSON.parseObject(FormTestSupport.get(server, "/formOil?vid=10001&start="
                + URLEncoder.encode(fmt(start), "UTF-8") + "&end=" + URLEncoder.encode(fmt(end), "UTF-8")
                + "&accessToken=" + user.accessToken));
        View root = activity.getWindow().getDecorView();
        assertEquals("开始时间:" + oil.getString("startTime"), text(root, R.id.activity_oil_textview_starttime));
        assertEquals("结束时间:" + oil.getString("endTime"), text(root, R.id.activity_oil_textview_endtime));
        assertEquals("总里程:" + oil.getString("mileageTotal"), text(root, R.id.activity_oil_textview_mileage));
        assertEquals("总耗油量:" + oil.getString("takeOilTotal"), text(root, R.id.activity_oil_textview_takeoil));
        assertEquals("平均油耗:" + oil.getString("averageTakeOil"), text(root, R.id.activity_oil_textview_averageoil));

        // one refuel and one drop in the 70 h track, each a row after the status line
        int[][] ids = {{R.id.activity_oil_layout_addoildetai, R.id.activity_oil_textview_addoilstatus,
                R.id.layout_oiladdstatus_textview_addoildate, R.id.layout_oiladdstatus_textview_addoilstatus,
                R.id.layout_oiladdstatus_textview_addoiladdress},
                {R.id.activity_oil_layout_reduceoildetai, R.id.activity_oil_textview_reduceoilstatus,
                        R.id.layout_oilreducestatus_textview_addoildate, R.id.layout_oilreducestatus_textview_addoilstatus,
                        R.id.layout_oilreducestatus_textview_addoiladdress}};
        String[][] labels = {{"加油明细:", "加油时间:", "加油量:"}, {"减油明细:", "减油时间:", "减油量:"}};
        String[] keys = {"add", "reduce"};
        for (int k = 0; k < 2; k++) {
            final LinearLayout layout = activity.findViewById(ids[k][0]);
            JSONObject status = oil.getJSONObject(keys[k]);
            JSONObject event = status.getJSONArray("data").getJSONObject(0);
            assertEquals(1, status.getJSONArray("data").size());
            assertEquals(View.VISIBLE, layout.getVisibility());
            assertEquals(labels[k][0] + status.getString("status"), text(layout, ids[k][1]));
            assertEquals(2, layout.getChildCount());
            final View row = layout.getChildAt(1);
            assertEquals(labels[k][1] + event.getString("date"), text(row, ids[k][2]));
            assertEquals(labels[k][2] + event.getString("status"), text(row, ids[k][3]));
            final int addressId = ids[k][4];
            AppTestSupport.waitFor(() -> text(row, addressId).startsWith("addr"), 10000);
            assertEquals(FormTestSupport.address(event.getDoubleValue("lat"), event.getDoubleValue("lon")), text(row, addressId));
        }

        // the server gone: the failure shows
        server.stop();
        activity.findViewById(R.id.activity_oil_textview_date).performClick();
        search(activity);
        AppTestSupport.waitFor(() -> loadingText(activity).contains("加载失败"), 10000);
        assertTrue(popup.isShowing());
    }

    @Test
    public void rangeRules() throws Exception {
        FormTestSupport.checkRangeRules(open(), R.id.activity_oil_textview_date, minute(server.getBaseTime() - 3 * HOUR));
    }
}
