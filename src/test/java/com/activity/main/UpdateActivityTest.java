/*
 * Drives the owner-phone edit end to end in Robolectric. The detail screen's modify link starts
 * UpdateActivity for a result. A number that is too short is refused in the loading popup. A valid
 * number is sent, then read back from /vehicleDetail, and the returned result is handed to the
 * detail screen so it rebuilds its rows. A second test builds the update screen directly while an
 * error server runs and expects the failure text with the screen still open. Each test starts its
 * own FleetServer, which tearDown stops after resetting the singletons.
 */
package com.activity.main;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.eltaza.AppTestSupport;
import com.eltaza.bean.UserBean;
import com.eltaza.wrm.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import fleetserver.FleetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The owner phone update (from the vehicle detail), refused under 11 digits, stored by the
 * server, and the detail rows rebuilt from its result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.FakeGeocoder.class)
public class UpdateActivityTest {

    /**
     * Assigned by each test's first steps and stopped in tearDown.
     */
    private FleetServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Singletons are reset before the server stops, so the next test begins without this
        // test's session state.
        AppTestSupport.resetSingletons();
        server.stop();
    }

    @Test
    public void modifyPhoneStoresItAndRerendersDetail() throws Exception {
        server = AppTestSupport.startServer(app, 0);
        UserBean user = AppTestSupport.loginWithVehicles(server, "admin", "admin123", 0);
        DetailActivity detail = DetailActivityTest.openDetail("10002", 11);
        // The owner-phone row starts with the seeded number, so the later row check shows a real
        // change rather than the initial data.
        assertTrue(DetailActivityTest.rows(detail).contains("车主电话|13812340002|修改\n"));

        // "modify" opens the update screen with this vehicle and its phone
        ListView list = (ListView) detail.findViewById(R.id.activity_detail_listview);
        // Row 10 of the detail list is the owner-phone row, and its handle view is the modify
        // link. Clicking it starts UpdateActivity for a result rather than as a plain start.
        list.getAdapter().getView(10, null, list).findViewById(R.id.item_detail_textview_handle).performClick();
        // The recorded request serves twice: its intent builds UpdateActivity, and the same intent
        // later routes the result back to the detail screen.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(UpdateActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("10002", request.intent.getStringExtra("Intent_Activity"));
        // Built from the detail screen's own intent, so the vid extra checked above is what the
        // update screen receives and uses to prefill the phone.
        final UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, request.intent).setup().get();
        EditText phone = (EditText) update.findViewById(R.id.activity_update_edittext_phone);
        assertEquals("13812340002", phone.getText().toString());

        // fewer than 11 digits: refused on the screen, nothing sent
        phone.setText("1381234");
        MonitorActivityTest.tap(update.findViewById(R.id.activity_update_textview_update));
        // The refusal text appears in the private windowLoading popup, which is read by
        // reflection.
        PopupWindow loading = (PopupWindow) MonitorActivityTest.field(update, "windowLoading");
        assertTrue(AppTestSupport.screenText(loading.getContentView()).contains("请输入正确的手机号码"));
        // The screen still being open shows that the short number did not end the update.
        assertFalse(update.isFinishing());

        phone.setText("13800001234");
        MonitorActivityTest.tap(update.findViewById(R.id.activity_update_textview_update));
        // The screen finishing marks the end of a successful update. The wait gives up after 10 s.
        MonitorActivityTest.waitClock(() -> update.isFinishing(), 10000);
        // Reading the vehicle back from the server with the logged-in user's token checks the
        // stored value, not only what the screen shows.
        String stored = AppTestSupport.get(server,
                "/vehicleDetail?vid=10002&accessToken=" + user.accessToken);
        assertEquals("13800001234", JSON.parseObject(stored).getString("ownerTell"));

        // the result goes back to the detail screen, which shows the new phone
        Shadows.shadowOf(detail).receiveResult(request.intent, Shadows.shadowOf(update).getResultCode(),
                Shadows.shadowOf(update).getResultIntent());
        // Runs the pending main-looper work, so the detail screen has handled the result and
        // rebuilt its list before the rows are read.
        ShadowLooper.idleMainLooper();
        String rows = DetailActivityTest.rows(detail);
        // The whole row text is the assertion message, so a failure shows what the list did
        // contain.
        assertTrue(rows, rows.contains("车主电话|13800001234|修改\n"));
    }

    @Test
    public void errorStatusShowsUpdateFailed() throws Exception {
        AppTestSupport.enableClicks();
        server = AppTestSupport.startServer(app, 0);
        AppTestSupport.loginWithVehicles(server, "admin", "admin123", 0);
        HttpServer error = AppTestSupport.startErrorServer(app);
        // The vid and the current phone go in as extras directly, skipping the detail screen.
        Intent intent = new Intent(app, UpdateActivity.class).putExtra("Intent_Activity", "10002")
                .putExtra("Intent_Params", "13800001234");
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        MonitorActivityTest.tap(update.findViewById(R.id.activity_update_textview_update));
        PopupWindow loading = (PopupWindow) MonitorActivityTest.field(update, "windowLoading");
        // Polls the loading popup until the network-failure text appears, for up to 10 s.
        AppTestSupport.waitFor(() -> AppTestSupport.screenText(loading.getContentView()).contains("更新失败,请检查网络"), 10000);
        assertFalse(update.isFinishing());
        // This server belongs to the test alone, so it is stopped here at once rather than in
        // tearDown.
        error.stop(0);
    }
}
