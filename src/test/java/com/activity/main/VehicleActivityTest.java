/*
 * Exercises VehicleActivity for company users. The tests cover the group tree and tab counts, the
 * expiring tab with its 7- and 30-day rules, search, selection for group monitoring, the exit
 * dialog, restart without a user, and live TCP data moving vehicles between the online, offline
 * and alarm lists. Most tests call open, which starts a FleetServer, logs in, builds the activity
 * and then runs the paused main looper until the real-time snapshot stops growing. Helpers read
 * tab labels, find ViewPager pages by fragment tag, read list rows, and reach private fields by
 * reflection. tearDown stops the server, resets the singletons, and unregisters the activity and
 * any Recorder from the default EventBus.
 */
package com.activity.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.eltaza.AppTestSupport;
import com.eltaza.bean.EventBean;
import com.eltaza.bean.RealInfoBean;
import com.eltaza.bean.VehicleGroupBean;
import com.eltaza.bean.VehiclesBean;
import com.eltaza.data.Keys;
import com.eltaza.data.Preferences;
import com.eltaza.data.UserSession;
import com.eltaza.net.TcpCenter;
import com.eltaza.util.ActivityManager;
import com.eltaza.widget.BaseActivity;
import com.eltaza.widget.BaseFragment;
import com.eltaza.widget.ExitDialog;
import com.eltaza.widget.InvalidDialog;
import com.eltaza.wrm.R;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import fleetserver.FleetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The vehicle lists of a company user against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleActivityTest {

    private FleetServer server;
    private VehicleActivity activity;
    /**
     * Kept in a field so tearDown can unregister it from the default EventBus even when the test
     * fails midway.
     */
    private Object recorder;

    @After
    public void tearDown() throws Exception {
        server.stop();
        AppTestSupport.resetSingletons();
        // Unregistered so events posted during the next test do not reach this test's activity.
        if (activity != null) {
            EventBus.getDefault().unregister(activity);
        }
        if (recorder != null) {
            EventBus.getDefault().unregister(recorder);
        }
    }

    /** Logs in on the stand-in, opens the lists and waits for the first live data. */
    private ActivityController<VehicleActivity> open(String user, String password, long pushMillis) throws Exception {
        server = AppTestSupport.startServer(RuntimeEnvironment.getApplication(), pushMillis);
        AppTestSupport.login(server, user, password, 0);
        ActivityController<VehicleActivity> controller = Robolectric.buildActivity(VehicleActivity.class).setup();
        // Robolectric's setup() does not deliver window focus, so it is sent here as a device
        // would.
        controller.windowFocusChanged(true);
        activity = controller.get();
        // First waits, for up to 30 s, until at least one real-time entry exists and the online
        // tab shows a bracketed count.
        waitLive(() -> !TcpCenter.getInstance().getMapRealInfo().isEmpty()
                && text(R.id.activity_vehicle_textview_online).contains("["), 30000);
        // The snapshot comes in several reads: wait until no vehicle has been added for 500 ms.
        long[] size = {0, System.currentTimeMillis()};
        waitLive(() -> {
            int now = TcpCenter.getInstance().getMapRealInfo().size();
            if (now != size[0]) {
                size[0] = now;
                size[1] = System.currentTimeMillis();
            }
            // Example: the count goes 3, then 5, then 7, and stays at 7. The wait returns once 500
            // ms pass after the count reached 7.
            return System.currentTimeMillis() - size[1] > 500;
        }, 30000);
        return controller;
    }

    /** Waits as a device would: the paused clock moves on too, so delayed messages (the 500 ms answer delay) run. */
    private static void waitLive(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        AppTestSupport.waitFor(() -> {
            // Each poll moves the paused clock on by 20 ms, so handler messages posted with a
            // delay fall due.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return condition.call();
        }, timeoutMillis);
    }

    private String text(int id) {
        // Newlines are removed, so a label drawn over two lines compares as one string, such as
        // 全部[7].
        return ((TextView) activity.findViewById(id)).getText().toString().replace("\n", "");
    }

    private Fragment page(int index) {
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so a
        // page is found by index without touching the adapter.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.activity_vehicle_viewpager + ":" + index);
    }

    private ListView list(int index) {
        // Page 0, the group tree, uses the all-list id. Every other page uses the classify list
        // id.
        return (ListView) page(index).getView().findViewById(index == 0 ? R.id.fragment_vehicle_all_listview
                : R.id.fragment_vehicle_classify_listview);
    }

    /** The rows of a list: plate or group name, then the second line. */
    private static List<String> rows(ListView lv) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            String desc = ((TextView) row.findViewById(R.id.item_vehiclegroup_tv_desc)).getText().toString();
            // A row with an empty second line is its name alone, with no trailing space.
            rows.add(((TextView) row.findViewById(R.id.item_vehiclegroup_tv_plate)).getText() + (desc.isEmpty() ? "" : " " + desc));
        }
        return rows;
    }

    private static void clickRow(ListView lv, int position) {
        // Passes the adapter's view for that position and uses the position as the id, as the
        // list's item-click listener expects.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    private static Object field(Object target, Class<?> type, String name) throws Exception {
        // getDeclaredField searches only the given class, so callers name the declaring class,
        // such as BaseActivity for windowLoading. A null target reads a static field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private String loadingText() throws Exception {
        PopupWindow window = (PopupWindow) field(activity, BaseActivity.class, "windowLoading");
        return AppTestSupport.screenText(window.getContentView()).trim();
    }

    private static String dialogText() {
        // Reads the latest dialog Robolectric recorded, whether or not it is still showing.
        return AppTestSupport.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** A tap: ButterKnife drops a tap until the main looper has run after the last one, so taps come a frame apart. */
    private static void tap(View view) throws Exception {
        AppTestSupport.enableClicks();
        view.performClick();
    }

    private Intent nextStarted() {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** Records the offline / alarm list after each change. */
    public class Recorder {
        final List<String> moves = new ArrayList<>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(EventBean event) {
            // Example: event 6 adds "6 [粤S10006]" when the offline list holds only 10006.
            if (event.cmd == 6 || event.cmd == 7) {
                moves.add(event.cmd + " " + plates(list(event.cmd - 4)));
            }
        }
    }

    /** Group tree, tabs with counts, TCP data, and live pushes moving vehicles between the tabs. */
    @Test
    public void groupTreeTabsAndLiveMoves() throws Exception {
        // A 500 ms push interval makes the server send the live moves this test waits for.
        open("admin", "admin123", 500);
        assertEquals("全部[7]", text(R.id.activity_vehicle_textview_all));
        assertEquals(Arrays.asList("深圳车队", "东莞车队"), rows(list(0)));
        // Clicking a group row descends into it, so the list shows its subgroups.
        clickRow(list(0), 0);
        assertEquals(Arrays.asList("福田分队", "南山分队"), rows(list(0)));
        clickRow(list(0), 1);
        assertEquals("科技园组", rows(list(0)).get(0));
        assertTrue(rows(list(0)).get(1).startsWith("粤B10003 "));
        // The last-level link goes back up one level of the tree.
        tap(activity.findViewById(R.id.fragment_vehicle_all_textview_lastlevel));
        assertEquals(Arrays.asList("福田分队", "南山分队"), rows(list(0)));
        clickRow(list(0), 0);
        // Select-all on this level selects its vehicles in list order.
        tap(page(0).getView().findViewById(R.id.fragment_vehicle_all_layout_selectall));
        assertEquals(Arrays.asList("10001", "10002"), UserSession.getInstance().getSelctedVids());
        assertEquals("监控[2]", text(R.id.activity_vehicle_textview_monitor));
        tap(activity.findViewById(R.id.activity_vehicle_textview_alarm));
        // Tapping the alarm tab switches the ViewPager to page 3.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.activity_vehicle_viewpager)).getCurrentItem());
        // the pushes replay the tracks from their first (parked, alarm-free) points: 10003 comes
        // online, the alarms clear, 10005 speeds into the alarm list and 10003 goes offline again
        Recorder recorder = new Recorder();
        this.recorder = recorder;
        List<String> moves = recorder.moves;
        // Registered only after the snapshot, so moves holds only the changes caused by the
        // pushes.
        EventBus.getDefault().register(recorder);
        // Each later entry must come after the first entry for its list, so the wait checks the
        // order of the moves, not just that they occurred. The wait allows up to 60 s.
        waitLive(() -> {
            int i = moves.indexOf("6 [粤S10006]");
            int j = moves.indexOf("7 []");
            return i >= 0 && j >= 0 && moves.subList(i, moves.size()).contains("6 [粤S10006, 粤B10003]")
                    && moves.subList(j, moves.size()).contains("7 [粤B10005]");
        }, 60000);
        // Whatever point the replay has reached, each tab count must equal its list size.
        assertEquals("离线[" + list(2).getCount() + "]", text(R.id.activity_vehicle_textview_offline));
        assertEquals("报警[" + list(3).getCount() + "]", text(R.id.activity_vehicle_textview_alarm));
    }

    /** The expiring tab of a non-admin, sorted with remind texts; an over-30-days vehicle is blocked. */
    @Test
    public void expiringTabAndBlock() throws Exception {
        // A non-admin user, for whom the expiring tab, page 4, applies.
        open("fleet", "fleet123", 0);
        tap(activity.findViewById(R.id.activity_vehicle_textview_valid));
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.activity_vehicle_viewpager)).getCurrentItem());
        assertEquals("到期[3]", text(R.id.activity_vehicle_textview_valid));
        // The rows are sorted from most overdue to soonest due.
        assertEquals(Arrays.asList("粤B10003 提示:服务已过期45天", "粤B10005 提示:服务已过期10天",
                "粤B10004 提示:服务还有3天到期"), rows(list(4)));
        // Row 0 is more than 30 days overdue. No screen starts, and the InvalidDialog shows
        // instead.
        clickRow(list(4), 0);
        assertNull(nextStarted());
        assertTrue(ShadowDialog.getLatestDialog() instanceof InvalidDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialogText().contains(activity.getString(R.string.invalidmore30)));
        clickRow(list(4), 1);
        // Being 10 days overdue still lets the vehicle open its screen.
        assertEquals("10005", nextStarted().getStringExtra("Intent_Activity"));
    }

    /** Search by plate, SIM or terminal number. */
    @Test
    public void searchOpensMapOrSaysNoPosition() throws Exception {
        open("admin", "admin123", 0);
        EditText search = (EditText) activity.findViewById(R.id.activity_vehicle_edittext_search);
        // The results popup is private to VehicleActivity and is reached by reflection.
        PopupWindow popup = (PopupWindow) field(activity, VehicleActivity.class, "windowSearch");
        ListView lv = (ListView) popup.getContentView().findViewById(R.id.fragment_vehicle_classify_listview);
        search.setText("T88000001");
        // Results arrive asynchronously, so the test waits until the popup shows with an adapter
        // set.
        waitLive(() -> popup.isShowing() && lv.getAdapter() != null, 5000);
        assertEquals(1, lv.getAdapter().getCount());
        clickRow(lv, 0);
        Intent intent = nextStarted();
        assertEquals(MonitorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("10001", intent.getStringExtra("Intent_Activity"));
        // A number matching 10006, which has no position, so the click below must not start a map.
        search.setText("1440300000006");
        waitLive(() -> rows(lv).equals(Arrays.asList("粤S10006")), 5000);
        clickRow(lv, 0);
        assertNull(nextStarted());
        // Instead of a map, the no-position text appears in the activity's loading popup.
        assertEquals("该车无位置信息", loadingText());
        search.setText("粤S");
        waitLive(() -> lv.getAdapter().getCount() == 2, 5000);
        search.setText("");
        // Clearing the box hides the popup without any looper run.
        assertFalse(popup.isShowing());
        // a tab row of a vehicle without position says so and opens no map
        tap(activity.findViewById(R.id.activity_vehicle_textview_offline));
        List<String> offline = rows(list(2));
        int row = 0;
        while (!offline.get(row).startsWith("粤S10006")) row++;
        clickRow(list(2), row);
        assertNull(nextStarted());
        // Inside a tab, the message comes from the fragment's own popup, declared on BaseFragment.
        PopupWindow message = (PopupWindow) field(page(2), BaseFragment.class, "windowLoading");
        assertEquals("该车无位置信息", AppTestSupport.screenText(message.getContentView()).trim());
    }

    /** Quick typing shows the search for the text in the box only, and none once it is cleared. */
    @Test
    public void quickTypingShowsLatestSearchOnly() throws Exception {
        open("admin", "admin123", 0);
        EditText search = (EditText) activity.findViewById(R.id.activity_vehicle_edittext_search);
        PopupWindow popup = (PopupWindow) field(activity, VehicleActivity.class, "windowSearch");
        ListView lv = (ListView) popup.getContentView().findViewById(R.id.fragment_vehicle_classify_listview);
        // The four texts are set back to back and end empty, so no result may appear.
        for (String text : new String[]{"粤", "粤S", "粤S1", ""}) search.setText(text);
        // A real sleep lets any background search finish before the looper delivers results.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(popup.isShowing());
        for (String text : new String[]{"粤", "粤S"}) search.setText(text);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // Only results for the final text 粤S appear, not those for 粤.
        assertEquals(Arrays.asList("粤S10006", "粤S10007"), plates(lv));
    }

    /** An error status of /vehicleGroup is retried 5 s later like a network failure. */
    @Test
    public void errorStatusIsRetriedLater() throws Exception {
        // open is not used, because the activity must start while requests still meet the error
        // server.
        server = AppTestSupport.startServer(RuntimeEnvironment.getApplication(), 0);
        AppTestSupport.login(server, "admin", "admin123", 0);
        HttpServer error = AppTestSupport.startErrorServer(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(VehicleActivity.class).setup().windowFocusChanged(true).get();
        Handler handler = (Handler) field(activity, VehicleActivity.class, "handler");
        // Message 1 on the activity's handler is the delayed retry. Its presence shows the error
        // status was handled like a network failure.
        AppTestSupport.waitFor(() -> handler.hasMessages(1), 10000);
        error.stop(0);
        // Pointing the stored server address back at the working server lets the pending retry
        // succeed.
        Preferences.getInstance(activity).setStringByKey(Keys.Local_ServerAddress, server.getAddress());
        // The All tab reaching 7 shows the retry ran against the working server.
        MonitorActivityTest.waitClock(() -> text(R.id.activity_vehicle_textview_all).equals("全部[7]"), 10000);
    }

    /** Ticks and select-all of a non-admin skip vehicles expired over 30 days; monitor opens group mode. */
    @Test
    public void selectionForGroupMonitoring() throws Exception {
        open("fleet", "fleet123", 0);
        assertEquals(Arrays.asList("南山分队"), rows(list(0))); // its parent is not this user's: it is a top group
        clickRow(list(0), 0); // 南山分队: 10003 expired 45 days and the group 科技园组
        tap(page(0).getView().findViewById(R.id.fragment_vehicle_all_layout_selectall));
        // Nothing was selected, and the dialog counts the one vehicle more than 30 days overdue.
        assertTrue(UserSession.getInstance().getSelctedVids().isEmpty());
        assertTrue(dialogText(), dialogText().contains("已选车辆中有1辆车服务已过期超过30天"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.layout_invalid_textview_knowit));
        // With nothing selected, the monitor label carries no count.
        assertEquals("监控", text(R.id.activity_vehicle_textview_monitor));
        View row = list(0).getAdapter().getView(1, null, list(0));
        // Row 1, the over-30-days vehicle, has no tick to select.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.item_vehiclegroup_iv_select).getVisibility());
        tap(activity.findViewById(R.id.activity_vehicle_textview_online));
        // Select-all on the online page selects its 2 vehicles.
        tap(page(1).getView().findViewById(R.id.fragment_vehicle_classify_layout_selectall));
        assertEquals(2, UserSession.getInstance().getSelctedVids().size());
        assertEquals("监控[2]", text(R.id.activity_vehicle_textview_monitor));
        // Tapping row 0's tick deselects it, so the count drops from 2 to 1.
        tap(list(1).getAdapter().getView(0, null, list(1)).findViewById(R.id.item_vehiclegroup_iv_select));
        assertEquals("监控[1]", text(R.id.activity_vehicle_textview_monitor));
        tap(activity.findViewById(R.id.activity_vehicle_textview_monitor));
        Intent intent = nextStarted();
        assertEquals(MonitorActivity.class.getName(), intent.getComponent().getClassName());
        // Intent_Params "Monitor" starts the map in group mode.
        assertEquals("Monitor", intent.getStringExtra("Intent_Params"));
        assertEquals(1, UserSession.getInstance().getSelctedVids().size());
    }

    /** Select-all leaves out a vehicle that never reported (no tick); the group map then opens and fits. */
    @Test
    public void selectAllSkipsVehicleWithoutDataAndGroupMapOpens() throws Exception {
        open("admin", "admin123", 0);
        tap(activity.findViewById(R.id.activity_vehicle_textview_online));
        tap(page(1).getView().findViewById(R.id.fragment_vehicle_classify_layout_selectall));
        tap(activity.findViewById(R.id.activity_vehicle_textview_offline));
        // 10006 is in the offline list even though it never reported, and select-all leaves it
        // out.
        assertEquals(Arrays.asList("粤B10003", "粤S10006"), plates(list(2)));
        tap(page(2).getView().findViewById(R.id.fragment_vehicle_classify_layout_selectall));
        assertEquals(Arrays.asList("10001", "10002", "10003", "10004", "10005", "10007"),
                new ArrayList<>(new TreeSet<>(UserSession.getInstance().getSelctedVids())));
        assertEquals("监控[6]", text(R.id.activity_vehicle_textview_monitor));
        tap(activity.findViewById(R.id.activity_vehicle_textview_monitor));
        MonitorActivity monitor = Robolectric.buildActivity(MonitorActivity.class, nextStarted()).setup().get();
        // 10003's marker is placed at its stored longitude.
        assertEquals(113.883, MonitorActivityTest.marker(monitor, "10003").getPosition().longitude, 1e-6);
        // The camera's longitude must settle on the midpoint of the western- and easternmost
        // vehicles: (113.673 + 114.117) / 2 = 113.895.
        MonitorActivityTest.waitClock(() -> Math.abs(MonitorActivityTest.camera(monitor)[1] - (113.673 + 114.117) / 2) < 1e-6, 5000);
    }

    /** Back with no saved choice asks; "background" moves the task back, "exit" closes TCP, the session and the screens. */
    @Test
    public void backAsksExitOrBackground() throws Exception {
        open("admin", "admin123", 0);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back is sent straight to onKeyDown, with no saved choice, so the dialog asks.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog && dialog.isShowing());
        tap(dialog.findViewById(R.id.layout_exit_textview_background));
        assertFalse(dialog.isShowing());
        // Background moves the task back and keeps the activity open.
        assertTrue(Shadows.shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Kept before exit, because exit clears the static instance. The old object is then
        // checked for isInitiativeClose.
        TcpCenter center = TcpCenter.getInstance();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.layout_exit_textview_exit));
        assertTrue(activity.isFinishing());
        // Exit leaves no screens in the app's activity list.
        assertEquals(0, ActivityManager.getLastActivitySize());
        // A null target reads the static singleton field, which exit must have cleared.
        assertNull(field(null, TcpCenter.class, "tcpCenter"));
        assertTrue(center.isInitiativeClose);
        assertNull(field(null, UserSession.class, "session"));
        // a personal user's map asks too
        AppTestSupport.login(server, "owner", "owner123", 1);
        MonitorActivity monitor = Robolectric.buildActivity(MonitorActivity.class).setup().get();
        monitor.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog && ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.layout_exit_textview_exit));
        assertTrue(monitor.isFinishing());
    }

    /** A screen restarted with the session's user gone returns to WelcomeActivity. */
    @Test
    public void restartWithoutUserReturnsToWelcome() throws Exception {
        ActivityController<VehicleActivity> controller = open("admin", "admin123", 0);
        // Paused and stopped first, so restart follows the lifecycle a device would.
        controller.pause().stop();
        // Clearing the session removes the user before the screen comes back.
        UserSession.getInstance().clean();
        controller.restart();
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Rules behind the lists: the online/offline/alarm moves and the robbery-alarm filter of the day. */
    @Test
    public void liveDataMovesAndDayAlarmFilter() throws Exception {
        open("admin", "admin123", 0);
        // first data: 10003 offline, 10006 without data, 10004 (robbery) and 10005 (speeding) alarms
        assertEquals("在线[5]离线[2]报警[2]", text(R.id.activity_vehicle_textview_online)
                + text(R.id.activity_vehicle_textview_offline) + text(R.id.activity_vehicle_textview_alarm));
        assertEquals(Arrays.asList("粤B10003", "粤S10006"), plates(list(2)));
        Preferences prefs = Preferences.getInstance(activity);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // A filter date in the past keeps the robbery alarm counted: still 2 alarms.
        prefs.setStringByKey(Keys.Local_AlarlFilter + "admin", "2000-01-01");
        // Event 20 makes the activity re-read the alarm filter and rebuild its lists.
        EventBus.getDefault().post(new EventBean(20));
        assertEquals("报警[2]", text(R.id.activity_vehicle_textview_alarm));
        prefs.setStringByKey(Keys.Local_AlarlFilter + "admin", today);
        EventBus.getDefault().post(new EventBean(20)); // as the map's "ignore robbery alarm today" does
        // With today's date stored, the robbery alarm is dropped, leaving only the speeding
        // vehicle.
        assertEquals("报警[1]", text(R.id.activity_vehicle_textview_alarm));
        assertEquals(Arrays.asList("粤B10005"), plates(list(3)));
        // a robbery alarm with another alarm keeps the other one
        RealInfoBean info = JSON.parseObject(JSON.toJSONString(
                TcpCenter.getInstance().getMapRealInfo().get("10004")), RealInfoBean.class);
        info.alarm = "劫警报警,超速报警";
        send(info);
        assertEquals(Arrays.asList("粤B10005", "粤B10004"), plates(list(3)));
        // The filter strips the robbery alarm from the sent bean itself, leaving only the speeding
        // alarm.
        assertEquals("超速报警", info.alarm);
        // Status 2 with no alarm moves 10004 from online to offline and out of the alarm list.
        info.status = 2;
        info.alarm = "";
        send(info);
        assertEquals("离线[3]", text(R.id.activity_vehicle_textview_offline));
        assertEquals("在线[4]", text(R.id.activity_vehicle_textview_online));
        assertEquals(Arrays.asList("粤B10005"), plates(list(3)));
        // Status 1 brings it back online and restores both counts.
        info.status = 1;
        send(info);
        assertEquals("离线[2]", text(R.id.activity_vehicle_textview_offline));
        assertEquals("在线[5]", text(R.id.activity_vehicle_textview_online));
        info.vid = "99999"; // not this user's vehicle
        send(info);
        // Data for a vehicle outside this user's list changes no count.
        assertEquals("在线[5]", text(R.id.activity_vehicle_textview_online));
    }

    /** Rules behind selection and expiry: within 7 days is expiring; over 30 days expired blocks a non-admin. */
    @Test
    public void sevenAndThirtyDayRules() throws Exception {
        server = AppTestSupport.startServer(RuntimeEnvironment.getApplication(), 0);
        AppTestSupport.login(server, "fleet", "fleet123", 0);
        // Built without open: this test feeds vehicles in directly and needs no TCP data.
        activity = Robolectric.buildActivity(VehicleActivity.class).setup().get();
        List<VehiclesBean> vehicles = new ArrayList<>();
        // Valid days 8, 7, 0, -30 and -31. Only 8 falls outside the 7-day window, and only -31 is
        // more than 30 days overdue.
        for (int valid : new int[] {8, 7, 0, -30, -31}) {
            // The vid and plate are built from the number, so rows and extras show which vehicle
            // is which.
            VehiclesBean vehicle = JSON.parseObject("{vid:'" + valid + "',plateNo:'P" + valid + "',gid:'12',valid:" + valid + "}", VehiclesBean.class);
            vehicle.realInfo = JSON.parseObject("{vid:'" + valid + "',status:0}", RealInfoBean.class);
            vehicles.add(vehicle);
        }
        // The private vehiclesToMap is called by reflection to build the lists from these
        // vehicles.
        Method toMap = VehicleActivity.class.getDeclaredMethod("vehiclesToMap", List.class);
        toMap.setAccessible(true);
        toMap.invoke(activity, vehicles);
        // 4 of the 5 vehicles are listed; the one with 8 days left is not expiring.
        assertEquals("到期[4]", text(R.id.activity_vehicle_textview_valid));
        ListView lv = list(4);
        assertEquals(Arrays.asList("P-31 提示:服务已过期31天", "P-30 提示:服务已过期30天", "P0 提示:服务已到期",
                "P7 提示:服务还有7天到期"), rows(lv));
        int red = activity.getResources().getColor(R.color.txt_red);
        // Only the vehicle 31 days overdue gets no tick.
        int[] ticks = {View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE};
        for (int i = 0; i < 4; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // Rows that are overdue or due today have red text; the one with 7 days left does not.
            assertEquals(i < 3, ((TextView) row.findViewById(R.id.item_vehiclegroup_tv_desc)).getCurrentTextColor() == red);
            assertEquals(ticks[i], row.findViewById(R.id.item_vehiclegroup_iv_select).getVisibility());
        }
        clickRow(lv, 1);
        // 30 days overdue is still within the limit, so its screen opens.
        assertEquals("-30", nextStarted().getStringExtra("Intent_Activity"));
        clickRow(lv, 0);
        assertNull(nextStarted());
        assertTrue(dialogText().contains(activity.getString(R.string.invalidmore30)));
        tap(page(4).getView().findViewById(R.id.fragment_vehicle_classify_layout_selectall));
        // Select-all skips the 31-day vehicle, and the dialog reports it.
        assertEquals(Arrays.asList("-30", "0", "7"), UserSession.getInstance().getSelctedVids());
        assertTrue(dialogText().contains("已选车辆中有1辆车"));
    }

    /**
     * Calls the activity's listener directly on the test thread, as incoming real-time data would.
     */
    private void send(RealInfoBean info) throws Exception {
        ((com.eltaza.interfas.RealInfoListener) field(activity, VehicleActivity.class, "realInfoListener")).vehicle(info);
    }

    private static List<String> plates(ListView lv) {
        List<String> plates = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each list item is a VehicleGroupBean, and its vehicle supplies the plate.
            plates.add(((VehicleGroupBean) lv.getAdapter().getItem(i)).vehicle.plateNo);
        }
        return plates;
    }
}
