/*
 * Drives MonitorActivity under Robolectric against a local FleetServer and the TcpCenter data
 * connection, checking the live map in single-vehicle, group and personal modes and the marker
 * icon and info-window rules. Each job test starts a server, logs in through AppTestSupport,
 * connects the data center where it needs one, then opens the activity through start() so that
 * window focus starts its loading. The rule tests skip the server and hand data straight to the
 * activity's listener through offlineMap. The helpers read private state by reflection (field,
 * marker) and read the camera through the map view's saved instance state. tearDown resets the
 * singletons and stops the server so no session, selection or connection reaches the next test.
 */
package com.activity.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.form.MileageActivity;
import com.activity.form.OilActivity;
import com.activity.form.TrackActivity;
import com.activity.repair.ApplyActivity;
import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.eltaza.AppTestSupport;
import com.eltaza.bean.RealInfoBean;
import com.eltaza.bean.UserBean;
import com.eltaza.bean.VehiclesBean;
import com.eltaza.data.Keys;
import com.eltaza.data.Preferences;
import com.eltaza.data.UserSession;
import com.eltaza.interfas.RealInfoListener;
import com.eltaza.net.TcpCenter;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import fleetserver.FleetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The live map in its single, group and personal modes, and the rules of its marker icon and
 * info window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.FakeGeocoder.class)
public class MonitorActivityTest {

    /**
     * Set by each job test; stays null in the offline rule tests, which is why tearDown checks it
     * before stopping.
     */
    private FleetServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Singletons are reset first so session, selection and data-center state from this test
        // cannot leak into the next one.
        AppTestSupport.resetSingletons();
        if (server != null) {
            server.stop();
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Connects the data center as the vehicle list does and waits for the first data. */
    static void connectCenter(FleetServer server, final int vehicles) throws Exception {
        // The data center connects to the server's TCP port on loopback; the wait passes once it
        // holds real-time info for at least the given number of vehicles (6 for the admin fleet)
        // and fails after 10 s.
        TcpCenter.getInstance().initConnection("127.0.0.1:" + server.getTcpPort());
        AppTestSupport.waitFor(() -> TcpCenter.getInstance().getMapRealInfo().size() >= vehicles, 10000);
    }

    /** Like AppTestSupport.waitFor, but lets the main looper's clock run on (delayed messages). */
    static void waitClock(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        // Each round that the condition is false advances the main looper's clock by 100 ms so
        // that delayed messages such as retries fire. A short real sleep then lets background
        // threads deliver. Once the wall-clock deadline passes, an AssertionError is thrown.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    void setHostLocation(double lat, double lon) {
        // Permission is granted before the fix is set so the activity may read the last known
        // location; the shadowed LocationManager then returns this fix for the GPS provider, which
        // is how the tests move the host.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        Shadows.shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    static Object field(Object target, String name) throws Exception {
        // Walks from the runtime class up through every superclass so fields declared in a parent
        // are found too; NoSuchFieldException is thrown only when no class in the chain declares
        // the name.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    static MapView mapView(Activity activity) {
        return (MapView) activity.findViewById(R.id.activity_monitor_mapview);
    }

    static double[] camera(Activity activity) {
        // The camera is read back by saving the map view's state; the array under this key holds
        // latitude at index 0 and longitude at index 1, which assertCamera relies on.
        Bundle state = new Bundle();
        mapView(activity).onSaveInstanceState(state);
        return state.getDoubleArray("com.amap.api.maps.MapView.camera");
    }

    static void assertCamera(Activity activity, double lat, double lon) {
        double[] c = camera(activity);
        // Both coordinates are compared to within 1e-6 degrees.
        assertEquals(lat, c[0], 1e-6);
        assertEquals(lon, c[1], 1e-6);
    }

    @SuppressWarnings("unchecked")
    static Marker marker(Activity activity, String vid) throws Exception {
        // mapMarker maps vehicle id to its marker; the result is null when that id has no marker.
        return ((Map<String, Marker>) field(activity, "mapMarker")).get(vid);
    }

    static String mapText(Activity activity) {
        // The map view's text includes the info window while one is shown, so the tests read the
        // window's labels through it.
        return AppTestSupport.screenText(mapView(activity));
    }

    /** A click, then the main looper runs (ButterKnife takes one click per frame). */
    static void tap(View view) {
        view.performClick();
        // Running the main looper after each click lets the next click through; without it a
        // second tap in the same frame would be dropped.
        ShadowLooper.idleMainLooper();
    }

    static Intent click(Activity activity, View view) {
        tap(view);
        // Returns the next started-activity intent recorded by the shadow, or null when the click
        // started none.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    static ActivityController<MonitorActivity> start(Intent intent) {
        // setup() takes the activity through create, start and resume; the focus change is sent
        // afterwards because the loading reacts to it, which the personal-map test uses to change
        // the server address in between.
        ActivityController<MonitorActivity> controller = Robolectric.buildActivity(MonitorActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        return controller;
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void singleVehicleMapInfoWindowButtonsTogglesAndLocateMe() throws Exception {
        // The admin fleet must be fully reported (6 vehicles) before the map opens, so the single
        // vehicle's data is already held by the data center.
        server = AppTestSupport.startServer(app, 0);
        AppTestSupport.loginWithVehicles(server, "admin", "admin123", 0);
        connectCenter(server, 6);
        setHostLocation(22.60, 114.00);

        // An Intent_Activity extra holding a vehicle id selects single-vehicle mode; only that
        // vehicle gets a marker, as the map size of 1 shows.
        Intent intent = new Intent(app, MonitorActivity.class).putExtra("Intent_Activity", "10004");
        ActivityController<MonitorActivity> controller = start(intent);
        final MonitorActivity activity = controller.get();
        final Marker marker = marker(activity, "10004");
        assertEquals(22.533, marker.getPosition().latitude, 1e-6);
        assertEquals(114.117, marker.getPosition().longitude, 1e-6);
        assertEquals(1, ((Map<?, ?>) field(activity, "mapMarker")).size());

        // the first vehicle's window opens by itself; the address arrives from the geocoder
        AppTestSupport.waitFor(() -> mapText(activity).contains("addr 22.53300,114.11700"), 5000);
        // The window is read only after the geocoder's address appears, so every label below is
        // filled.
        String window = mapText(activity);
        assertTrue(window, window.contains("车牌:粤B10004\n"));
        assertTrue(window, window.contains("状态:行驶"));
        assertTrue(window, window.contains("GPS\n"));
        assertTrue(window, window.contains("劫警报警[点击忽略]"));
        assertTrue(window, window.contains("ACC开"));

        // a tap on the map closes it, the marker click opens it again
        MapView map = mapView(activity);
        // A down at time 0 and an up at time 10 at the same point form a tap on the map, which
        // closes the open info window.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 2, 2, 0));
        assertFalse(marker.isInfoWindowShown());
        assertFalse(mapText(activity).contains("车牌"));
        // The marker click listener is taken from the map by reflection and called directly; true
        // means the activity handled the click itself.
        AMap.OnMarkerClickListener clicks = (AMap.OnMarkerClickListener) field(map.getMap(), "markerClickListener");
        assertTrue(clicks.onMarkerClick(marker));
        assertTrue(mapText(activity).contains("车牌:粤B10004"));

        // "ignore today" drops the robbery alarm from the window and keeps the day for this user
        tap(map.findViewById(R.id.layout_marker_textview_alarm));
        assertFalse(mapText(activity).contains("劫警报警"));
        assertEquals(View.GONE, map.findViewById(R.id.layout_marker_textview_alarmremind).getVisibility());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()),
                Preferences.getInstance(app).getStringByKey(Keys.Local_AlarlFilter + "admin"));

        // the window's buttons open the reports, detail and repair application of this vehicle
        Class<?>[] screens = {MileageActivity.class, OilActivity.class, TrackActivity.class, DetailActivity.class};
        int[] buttons = {R.id.layout_marker_textview_mileage, R.id.layout_marker_textview_oil,
                R.id.layout_marker_textview_trackpath, R.id.layout_marker_textview_detail};
        // Each report button must open its screen with the vehicle id as a plain string extra.
        for (int i = 0; i < buttons.length; i++) {
            Intent next = click(activity, map.findViewById(buttons[i]));
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("10004", next.getStringExtra("Intent_Activity"));
        }
        // The repair application gets the whole real-time bean as JSON in the same extra, so its
        // vid is read by parsing.
        Intent repair = click(activity, map.findViewById(R.id.layout_marker_textview_repair));
        assertEquals(ApplyActivity.class.getName(), repair.getComponent().getClassName());
        assertEquals("10004", JSON.parseObject(repair.getStringExtra("Intent_Activity"), RealInfoBean.class).vid);

        // map type and traffic toggles
        TextView mapType = (TextView) activity.findViewById(R.id.activity_monitor_textview_maptype);
        // The button toggles between satellite and normal map; its label names the type the next
        // tap switches to.
        tap(mapType);
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMap().getMapType());
        assertEquals(activity.getString(R.string.planmap), mapType.getText().toString());
        tap(mapType);
        assertEquals(AMap.MAP_TYPE_NORMAL, map.getMap().getMapType());
        tap(activity.findViewById(R.id.activity_monitor_textview_streetinfo));
        assertTrue(map.getMap().isTrafficEnabled());

        // locate me: to the host's position, then it follows the host; vehicle; me again
        TextView locate = (TextView) activity.findViewById(R.id.activity_monitor_textview_location);
        // The first tap moves the camera to the host at 22.60,114.00 and relabels the button to
        // offer the vehicle.
        tap(locate);
        assertCamera(activity, 22.60, 114.00);
        assertEquals(activity.getString(R.string.vehicle), locate.getText().toString());
        setHostLocation(22.61, 114.01);
        // Advancing the main looper by 2.1 s lets the activity's delayed work read the moved host,
        // so the camera follows to 22.61,114.01 without a tap.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertCamera(activity, 22.61, 114.01);
        tap(locate);
        // The second tap returns to the vehicle at 22.533,114.117 and relabels the button to offer
        // the person again.
        assertCamera(activity, 22.533, 114.117);
        assertEquals(activity.getString(R.string.person), locate.getText().toString());
        tap(locate);
        assertCamera(activity, 22.61, 114.01);
        assertEquals(activity.getString(R.string.vehicle), locate.getText().toString());

        // the last host position is kept on pause; Back closes a company user's map
        controller.pause();
        // On pause the last host position is stored as "lat,lon"; the personal-map test later
        // feeds such a value back as the starting camera.
        assertEquals("22.61,114.01", Preferences.getInstance(app).getStringByKey(Keys.Local_LastPosition));
        // onKeyDown returns true and finishes the activity for a company user, with no exit
        // dialog.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void groupMapFitsAllPicksFromSelectionAndCancels() throws Exception {
        server = AppTestSupport.startServer(app, 0);
        AppTestSupport.loginWithVehicles(server, "admin", "admin123", 0);
        connectCenter(server, 6);
        // The selection must be filled before the activity starts; the Intent_Params value
        // "Monitor" then selects group mode.
        for (String vid : new String[]{"10001", "10002", "10004"}) {
            UserSession.getInstance().addSelctedVid(vid);
        }
        ActivityController<MonitorActivity> controller =
                start(new Intent(app, MonitorActivity.class).putExtra("Intent_Params", "Monitor"));
        final MonitorActivity activity = controller.get();
        TextView cancel = (TextView) activity.findViewById(R.id.activity_monitor_textview_setting);
        // The cancel button shows how many vehicles are selected, here 3.
        assertEquals(activity.getString(R.string.cancel) + "[3]", cancel.getText().toString());
        assertEquals(22.5405, marker(activity, "10002").getPosition().latitude, 1e-6);
        assertNotNull(marker(activity, "10004"));
        assertTrue(mapText(activity).contains("车牌:粤B10001"));

        // a second later the camera fits the box of all three
        waitClock(() -> camera(activity)[1] != 113.913, 5000);
        double[] c = camera(activity);
        assertEquals((113.913 + 114.117) / 2, c[1], 1e-6);
        assertTrue(c[0] > 22.485 && c[0] < 22.5405);

        // the picker lists the selection; a row opens that vehicle's window
        TextView selected = (TextView) activity.findViewById(R.id.activity_monitor_textview_selected);
        assertEquals(View.VISIBLE, selected.getVisibility());
        // Opening the picker hides the selected button; closing it shows the button again.
        tap(selected);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, selected.getVisibility());
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.layout_selected_classify_listview);
        assertEquals(3, list.getAdapter().getCount());
        // Rows follow the selection order, so row 2 holds the third vehicle, 10004.
        assertTrue(AppTestSupport.screenText(list.getAdapter().getView(2, null, list)).contains("粤B10004"));
        // Clicking row 2 closes the dialog, opens that vehicle's window and centers the camera on
        // it.
        list.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, selected.getVisibility());
        assertTrue(marker(activity, "10004").isInfoWindowShown());
        assertTrue(mapText(activity).contains("车牌:粤B10004"));
        assertCamera(activity, 22.533, 114.117);

        // cancel group: selection emptied, map cleared, no more data for this screen
        tap(cancel);
        assertEquals(0, UserSession.getInstance().getSelctedVids().size());
        assertEquals(View.INVISIBLE, cancel.getVisibility());
        assertEquals(0, ((List<?>) field(mapView(activity).getMap(), "markers")).size());
        // The listener is read from the activity and compared against the data center's list, so a
        // still-registered listener would fail here.
        assertFalse(((List<?>) field(TcpCenter.getInstance(), "realListeners")).contains(field(activity, "realInfoListener")));

        // In group mode the back button finishes the activity.
        tap(activity.findViewById(R.id.activity_monitor_textview_back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void personalMapLoadsOwnVehicleFollowsTrackAndOffersMore() throws Exception {
        server = AppTestSupport.startServer(app, 200);
        // The last argument 1 logs in a personal owner, whose map loads its own vehicle instead of
        // a chosen one.
        AppTestSupport.loginWithVehicles(server, "owner", "owner123", 1);
        // The saved position becomes the starting camera, as the next assertion shows.
        Preferences.getInstance(app).setStringByKey(Keys.Local_LastPosition, "22.5,114.05");
        ActivityController<MonitorActivity> controller = Robolectric.buildActivity(MonitorActivity.class).setup();
        final MonitorActivity activity = controller.get();
        // the saved position is where the map starts
        assertCamera(activity, 22.5, 114.05);
        // the first load finds no server (nothing listens on port 1) and is retried 5 s later
        Preferences.getInstance(app).setStringByKey(Keys.Local_ServerAddress, "127.0.0.1,1,1");
        controller.windowFocusChanged(true);
        Preferences.getInstance(app).setStringByKey(Keys.Local_ServerAddress, server.getAddress());

        // own vehicle from /vehicleGroup, its data from the data center
        waitClock(() -> field(activity, "mapMarker") != null, 10000);
        // The owner's own vehicle, 10007, becomes the selected vehicle.
        assertEquals("10007", field(activity, "selectedVid"));

        // follow: the line grows with each update of the vehicle, the camera goes along
        final TextView track = (TextView) activity.findViewById(R.id.activity_monitor_textview_track);
        assertEquals(View.VISIBLE, track.getVisibility());
        // Starting follow opens the vehicle's window and collects each position update into
        // listTrack.
        tap(track);
        assertTrue(marker(activity, "10007").isInfoWindowShown());
        final List<?> points = (List<?>) field(activity, "listTrack");
        // At least 4 points are awaited so the line has grown past its first segments.
        waitClock(() -> points.size() >= 4, 10000);
        Object line = field(activity, "lineTrack");
        // The polyline is rebuilt from listTrack, so both hold the same number of points.
        assertEquals(points.size(), ((List<?>) field(line, "points")).size());
        LatLng last = marker(activity, "10007").getPosition();
        assertCamera(activity, last.latitude, last.longitude);
        // Stopping follow removes every polyline from the map and empties the point list.
        tap(track);
        assertEquals(0, ((List<?>) field(mapView(activity).getMap(), "polylines")).size());
        assertEquals(0, points.size());

        // "more" opens the vehicle's data; the left button is the settings
        TextView more = (TextView) activity.findViewById(R.id.activity_monitor_textview_setting);
        assertEquals(View.VISIBLE, more.getVisibility());
        // In personal mode the right button reads "more" instead of cancel.
        assertEquals(activity.getString(R.string.more), more.getText().toString());
        tap(more);
        PopupWindow window = (PopupWindow) field(activity, "windowMore");
        assertTrue(window.isShowing());
        // The "vehicle data" entry closes the popup before opening the detail screen for the own
        // vehicle.
        Intent detail = click(activity, window.getContentView().findViewById(R.id.layout_more_textview_vehicledata));
        assertFalse(window.isShowing());
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("10007", detail.getStringExtra("Intent_Activity"));
        // In personal mode the left button opens settings instead of finishing.
        Intent setting = click(activity, activity.findViewById(R.id.activity_monitor_textview_back));
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());

        // Back: asks when no choice is saved; "0" closes the data center and the app
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With no saved exit choice, Back shows the exit dialog and keeps the activity open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(field(activity, "exitDialog") == ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        // A saved "0" makes Back finish at once, close the data center and clear the session's
        // user.
        Preferences.getInstance(app).setStringByKey(Keys.Local_Exit, "0");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
        assertTrue(field(UserSession.getInstance(), "userBean") == null);
    }

    /** Personal map: an error status is retried; data the center already holds closes the loading; a tap on the own marker changes nothing. */
    @Test
    public void personalMapRetriesErrorStatusAndTakesHeldData() throws Exception {
        server = AppTestSupport.startServer(app, 0);
        AppTestSupport.loginWithVehicles(server, "owner", "owner123", 1);
        connectCenter(server, 1);
        setHostLocation(22.60, 114.00);
        // The error server answers the first load with an error status.
        HttpServer error = AppTestSupport.startErrorServer(app);
        final MonitorActivity activity = start(new Intent(app, MonitorActivity.class)).get();
        Handler handler = (Handler) field(activity, "handler");
        // A queued message with what 1 on the activity's handler marks the pending retry after the
        // error; only then is the error server stopped and the real address stored, so the retry
        // reaches the real server.
        AppTestSupport.waitFor(() -> handler.hasMessages(1), 10000);
        error.stop(0);
        Preferences.getInstance(app).setStringByKey(Keys.Local_ServerAddress, server.getAddress());
        waitClock(() -> field(activity, "mapMarker") != null, 10000);
        // The data center already holds the vehicle's data, so the loading popup closes without
        // waiting for an update.
        assertFalse(((PopupWindow) field(activity, "windowLoading")).isShowing());
        AMap.OnMarkerClickListener clicks = (AMap.OnMarkerClickListener) field(mapView(activity).getMap(), "markerClickListener");
        // A click on the person marker is consumed and leaves the selected vehicle unchanged.
        assertTrue(clicks.onMarkerClick((Marker) field(activity, "markerPerson")));
        assertEquals("10007", field(activity, "selectedVid"));
    }

    // ---------------------------------------------------------------- rules

    /** A company user's single-vehicle map with no data center; data is handed in by the test. */
    MonitorActivity offlineMap(RealInfoBean bean) throws Exception {
        // Session state is built by hand: a user named admin and one vehicle with plate "粤B" plus
        // the vid, so no login or server is needed.
        UserBean user = new UserBean();
        user.user = "admin";
        VehiclesBean vehicle = new VehiclesBean();
        vehicle.vid = bean.vid;
        vehicle.plateNo = "粤B" + bean.vid;
        UserSession.getInstance().setUserBean(user);
        UserSession.getInstance().setMapVehicles(new HashMap<>(Collections.singletonMap(bean.vid, vehicle)));
        // The activity opens in single-vehicle mode for the bean's vid, and the bean is passed to
        // the activity's own listener as an update.
        MonitorActivity activity = start(new Intent(app, MonitorActivity.class).putExtra("Intent_Activity", bean.vid)).get();
        ((RealInfoListener) field(activity, "realInfoListener")).vehicle(bean);
        return activity;
    }

    static RealInfoBean bean(int status, int location, String alarm) {
        // Each bean is vehicle 10001 at 22.5,114.0 with angle 90; only status, location type and
        // alarm vary between cases.
        RealInfoBean bean = new RealInfoBean();
        bean.vid = "10001";
        bean.latitude = 22.5;
        bean.longitude = 114.0;
        bean.status = status;
        bean.location = location;
        bean.alarm = alarm;
        bean.angle = 90;
        return bean;
    }

    /** The info window's location label and alarm line for one bean. */
    static String window(MonitorActivity activity, RealInfoBean bean) throws Exception {
        ((RealInfoListener) field(activity, "realInfoListener")).vehicle(bean);
        // The info window view is built directly from the activity for the vehicle's marker,
        // without opening it on the map.
        View v = activity.getInfoWindow(marker(activity, bean.vid));
        TextView type = (TextView) v.findViewById(R.id.layout_marker_textview_locationtype);
        TextView alarm = (TextView) v.findViewById(R.id.layout_marker_textview_alarm);
        // The reminder line must be visible exactly when the alarm line is, in every case.
        assertEquals(alarm.getVisibility(), v.findViewById(R.id.layout_marker_textview_alarmremind).getVisibility());
        // Encodes the result as "type|alarm", writing "-" for a hidden part; for example a GPS fix
        // with no alarm gives "GPS|-".
        return (type.getVisibility() == View.VISIBLE ? type.getText() : "-") + "|"
                + (alarm.getVisibility() == View.VISIBLE ? alarm.getText() : "-");
    }

    @Test
    public void infoWindowShowsLocationTypeAndAlarmUnlessIgnoredToday() throws Exception {
        MonitorActivity activity = offlineMap(bean(1, 1, ""));
        // Location 0 and 4 show no label; 1, 2 and 3 show GPS, LBS and BDS. A robbery alarm gets
        // the "[点击忽略]" suffix while not ignored.
        assertEquals("-|-", window(activity, bean(1, 0, "")));
        assertEquals("GPS|-", window(activity, bean(1, 1, "")));
        assertEquals("LBS|超速报警", window(activity, bean(1, 2, "超速报警")));
        assertEquals("BDS|劫警报警[点击忽略],超速报警", window(activity, bean(1, 3, "劫警报警,超速报警")));
        assertEquals("-|劫警报警[点击忽略]", window(activity, bean(1, 4, "劫警报警")));

        // ignored yesterday: still shown; ignored today: the robbery alarm alone leaves the list
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Preferences preferences = Preferences.getInstance(app);
        // 86400000 ms is one day, so the stored date is yesterday's and the alarm still shows.
        preferences.setStringByKey(Keys.Local_AlarlFilter + "admin", day.format(new Date(System.currentTimeMillis() - 86400000L)));
        assertEquals("GPS|劫警报警[点击忽略]", window(activity, bean(1, 1, "劫警报警")));
        preferences.setStringByKey(Keys.Local_AlarlFilter + "admin", day.format(new Date()));
        // With today's date stored, only the robbery alarm leaves the list; the others keep their
        // order wherever it stood, and the line hides when none remain.
        assertEquals("GPS|-", window(activity, bean(1, 1, "劫警报警")));
        assertEquals("GPS|超速报警", window(activity, bean(1, 1, "劫警报警,超速报警")));
        assertEquals("GPS|超速报警", window(activity, bean(1, 1, "超速报警,劫警报警")));
        assertEquals("GPS|超速报警,断电报警", window(activity, bean(1, 1, "超速报警,劫警报警,断电报警")));
        // The stored date is cleared so this user's filter does not affect other tests.
        preferences.setStringByKey(Keys.Local_AlarlFilter + "admin", null);
    }

    @Test
    public void markerIconFollowsAlarmThenStatus() throws Exception {
        MonitorActivity activity = offlineMap(bean(1, 1, ""));
        // getCustomView is private, so it is reached by reflection.
        Method customView = MonitorActivity.class.getDeclaredMethod("getCustomView", RealInfoBean.class);
        customView.setAccessible(true);
        // Status 0 parks, 1 drives, 2 and 5 are offline; a non-empty alarm picks the alarm icon
        // whatever the status.
        Object[][] cases = {{0, "", R.drawable.ic_vehicle_park}, {1, "", R.drawable.ic_vehicle_drive},
                {2, "", R.drawable.ic_vehicle_offline}, {5, "", R.drawable.ic_vehicle_offline},
                {0, "超速报警", R.drawable.ic_vehicle_alarm}, {2, "劫警报警", R.drawable.ic_vehicle_alarm}};
        for (Object[] c : cases) {
            View icon = (View) customView.invoke(activity, bean((Integer) c[0], 1, (String) c[1]));
            ImageView car = (ImageView) icon.findViewById(R.id.item_marker_imageview_car);
            // The drawable's resource id is compared, because the icon shows no text of its own.
            assertEquals(c[2], Shadows.shadowOf(car.getDrawable()).getCreatedFromResId());
            // The car image is rotated by the bean's angle, 90 degrees here.
            assertEquals(90f, car.getRotation(), 0);
            assertEquals("粤B10001", ((TextView) icon.findViewById(R.id.item_marker_imageview_plate)).getText().toString());
        }
    }
}
