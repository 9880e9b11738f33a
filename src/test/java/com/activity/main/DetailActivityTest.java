/*
 * Tests the vehicle detail screen against a local fleet server. Two static helpers support the
 * tests: one opens DetailActivity for a vehicle id and waits for a minimum row count, and the
 * other flattens the list into one text line per row for matching. One test logs in, connects the
 * data center, and checks the vehicle rows and the live rows. It also checks that only the owner
 * phone row starts a dial. The other test lets the first request hit an error server and waits for
 * a retry to be queued on the activity's handler. It then saves the real server's address and
 * waits until the rows appear.
 */
package com.activity.main;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eltaza.AppTestSupport;
import com.eltaza.data.Keys;
import com.eltaza.data.Preferences;
import com.eltaza.wrm.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import fleetserver.FleetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Vehicle detail rows from /vehicleDetail, live rows from the data center, dialing the owner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.FakeGeocoder.class)
public class DetailActivityTest {

    /**
     * Each test starts its own server; tearDown stops it.
     */
    private FleetServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Shared singletons are reset so state from this test does not carry into the next.
        AppTestSupport.resetSingletons();
        server.stop();
    }

    /** The detail screen of vid, loaded (rows at least as many as given). */
    static DetailActivity openDetail(String vid, final int rows) throws Exception {
        // The vehicle id goes in the Intent_Activity extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("Intent_Activity", vid);
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        // The activity is given window focus after setup, before the wait for rows.
        controller.windowFocusChanged(true);
        final ListView list = (ListView) controller.get().findViewById(R.id.activity_detail_listview);
        // Waits for a minimum rather than an exact count, so rows added later do not make the wait
        // time out.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() >= rows, 10000);
        return controller.get();
    }

    /** The rows as "key=value[handle]" lines. */
    static String rows(DetailActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.activity_detail_listview);
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is trimmed and its inner newlines become "|". A row with a key, a value and
            // an action therefore reads "车主电话|13912345678|修改".
            sb.append(AppTestSupport.screenText(adapter.getView(i, null, list)).trim().replace('\n', '|')).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void detailShowsVehicleAndLiveRowsAndDialsOwner() throws Exception {
        server = AppTestSupport.startServer(app, 0);
        AppTestSupport.loginWithVehicles(server, "admin", "admin123", 0);
        MonitorActivityTest.connectCenter(server, 6);
        // Vehicle 10001 is awaited with at least 21 rows, enough for all the rows matched below.
        DetailActivity activity = openDetail("10001", 21);
        String rows = rows(activity);
        // The plate row comes first.
        assertTrue(rows, rows.startsWith("车牌号码|粤B10001\n"));
        assertTrue(rows, rows.contains("终端编号|T88000001\n终端类型|GT06N\n通讯号码|1440300000001\n"));
        assertTrue(rows, rows.contains("车主姓名|张伟\n车主电话|13912345678|修改\n定位时间|"));
        assertTrue(rows, rows.contains("经纬度|22.485|113.913\n速度|26km/h\n方向|西南方\n行驶状态|行驶\n定位|GPS定位\n"));
        // endsWith pins the last three rows, including the address string from the fake geocoder.
        assertTrue(rows, rows.endsWith("里程|52476.5km\n车辆状态|ACC开\n最后位置点|addr 22.48500,113.91300\n"));

        // the owner phone row dials; other rows do not
        ListView list = (ListView) activity.findViewById(R.id.activity_detail_listview);
        // Position 0, the plate row, starts nothing.
        list.performItemClick(null, 0, 0);
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());
        // Position 10 is the owner phone row. It must start a dial intent carrying that number.
        list.performItemClick(null, 10, 10);
        Intent dial = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912345678", dial.getDataString());
    }

    @Test
    public void errorStatusIsRetriedLater() throws Exception {
        server = AppTestSupport.startServer(app, 0);
        AppTestSupport.loginWithVehicles(server, "admin", "admin123", 0);
        // Until the saved address is set to the real server below, the screen's requests get error
        // pages.
        HttpServer error = AppTestSupport.startErrorServer(app);
        Intent intent = new Intent(app, DetailActivity.class).putExtra("Intent_Activity", "10002");
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        // The activity's handler is read by reflection. A pending what=0 message shows that a
        // retry is queued.
        Handler handler = (Handler) MonitorActivityTest.field(controller.get(), "handler");
        AppTestSupport.waitFor(() -> handler.hasMessages(0), 10000);
        // The error server stops only after the retry is queued, so the first request has already
        // failed.
        error.stop(0);
        // The saved address now points at the real server, so the queued retry goes there.
        Preferences.getInstance(app).setStringByKey(Keys.Local_ServerAddress, server.getAddress());
        // The vehicle rows appear only once the retry has run against the real server.
        MonitorActivityTest.waitClock(() -> rows(controller.get()).contains("车牌号码|粤B10002\n"), 10000);
    }
}
