/*
 * Exercises track playback on the map. Before each test, the /formTrack report for the 71 hours up
 * to the base time is fetched and stored in UserSession as the track notes, and PathActivity reads
 * these when it opens at a given point index. Private fields of the activity, the map and the map
 * view are read by reflection through field(). This lets the tests check the vehicle marker, the
 * polyline, the markers, the info window, the play index and the handler. The main looper is
 * advanced by hand with ShadowLooper, so playback only steps forward as idle time is given. The
 * tests cover drawing, speed, play, pause, seek, address lookup, closing the window, returning the
 * index, stepping to the end, replaying and a failed lookup.
 */
package com.activity.form;

import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.eltaza.AppTestSupport;
import com.eltaza.bean.TrackBean;
import com.eltaza.bean.TrackItemBean;
import com.eltaza.data.UserSession;
import com.eltaza.wrm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.eltaza.AppTestSupport.address;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The track playback on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.FakeGeocoder.class)
public class PathActivityTest extends FormTestSupport {
    /**
     * The same list the activity plays from, kept here to get expected positions and window texts.
     */
    private List<TrackItemBean> points;

    @Before
    public void keepTrack() throws Exception {
        // Fetched and stored before any activity opens, so the test and the screen work from the
        // same points.
        points = report("/formTrack", server.getBaseTime() - 71 * HOUR, server.getBaseTime()).toJavaObject(TrackBean.class).notes;
        UserSession.getInstance().setTrackNotes(points);
    }

    /** Opens the playback at index and waits until the track is drawn and the vehicle placed. */
    private PathActivity openAt(int index) throws Exception {
        PathActivity activity = open(PathActivity.class, PLATE, index);
        // Polls up to 500 rounds until the activity has created its vehicle marker. Each round
        // idles the main looper by 100 ms and sleeps 10 ms of real time. If the marker never
        // appears, the activity is still returned and later asserts fail.
        for (int i = 0; i < 500 && field(activity, "marker") == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return activity;
    }

    private static AMap map(PathActivity activity) {
        return ((MapView) activity.findViewById(R.id.activity_path_mapview)).getMap();
    }

    private static String window(PathActivity activity) throws Exception {
        // The map view keeps the window it shows in infoWindowView. Null means no window is open,
        // and the method then returns null.
        View view = field(activity.findViewById(R.id.activity_path_mapview), "infoWindowView");
        return view == null ? null : ((TextView) view.findViewById(R.id.layout_marker_path_textview_info)).getText().toString();
    }

    /** What the window of the vehicle standing on point i tells. */
    private String info(int i) {
        TrackItemBean p = points.get(i);
        // Points with non-empty park text show park info; all other points show basic info. Both
        // are built with the plate.
        return p.park.length() > 0 ? p.getParkInfo(PLATE) : p.getBasicInfo(PLATE);
    }

    private static void assertAt(Marker marker, TrackItemBean point) {
        // The 1e-9 degree tolerance means the marker must sit on the stored coordinates.
        assertEquals(point.latitude, marker.getPosition().latitude, 1e-9);
        assertEquals(point.longitude, marker.getPosition().longitude, 1e-9);
    }

    private static void click(View view) {
        view.performClick();
        // Idling after the click runs whatever the click posted to the main looper, without moving
        // the clock forward.
        ShadowLooper.idleMainLooper();
    }

    private int parkIndex(int nth) {
        // nth counts park points from zero, and nth-- is only evaluated on park points.
        // parkIndex(1) skips the first park, when nth drops to 0, and returns the second. When the
        // point is not found, the message shows nth already reduced by the number of parks seen.
        for (int i = 0; i < points.size(); i++) if (points.get(i).park.length() > 0 && nth-- == 0) return i;
        throw new AssertionError("no park point " + nth);
    }

    @Test
    public void drawsTrackPlaysSeeksAndReturnsIndex() throws Exception {
        // Opening at the second park point rather than index 0 shows that the start index is
        // honoured.
        int k = parkIndex(1), n = points.size();
        PathActivity activity = openAt(k);
        List<Marker> markers = field(map(activity), "markers");
        List<Polyline> lines = field(map(activity), "polylines");
        List<LatLng> line = field(lines.get(0), "points");
        assertEquals(n, line.size());
        int parks = 0;
        for (TrackItemBean p : points) if (p.park.length() > 0) parks++;
        assertEquals(parks + 3, markers.size()); // park markers, vehicle, start, end
        // The map's marker list ends with the start marker and then the end marker, checked
        // against the first and last points.
        assertAt(markers.get(markers.size() - 2), points.get(0));
        assertAt(markers.get(markers.size() - 1), points.get(n - 1));
        Marker vehicle = field(activity, "marker");
        assertAt(vehicle, points.get(k));
        assertEquals(info(k), window(activity));
        SeekBar seekBar = activity.findViewById(R.id.activity_path_seekbar);
        // The seek bar runs from 0 to n-1, one step per point, and starts at the opening index.
        assertEquals(n - 1, seekBar.getMax());
        assertEquals(k, seekBar.getProgress());

        TextView speed = activity.findViewById(R.id.activity_path_textview_playspeed);
        // Starting at x1, each click advances the speed cycle, and after x8 it wraps back to x1.
        for (String s : new String[]{"x2", "x4", "x8", "x1"}) {
            click(speed);
            assertEquals("播速\n" + s, speed.getText().toString());
        }

        // play: a step each 400 ms at x1; pause: no more steps
        View play = activity.findViewById(R.id.activity_path_iv_play);
        click(play);
        assertTrue(play.isSelected());
        // At x1, 1200 ms is three 400 ms steps, so the vehicle moves from k to k+3.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        assertAt(vehicle, points.get(k + 3));
        assertEquals(k + 3, seekBar.getProgress());
        click(play);
        assertFalse(play.isSelected());
        // While paused, 2000 ms of idle time must not move the progress.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(k + 3, seekBar.getProgress());

        // seek while paused: the vehicle moves to that point only
        SeekBar.OnSeekBarChangeListener seek = Shadows.shadowOf(seekBar).getOnSeekBarChangeListener();
        // Calls the listener by hand in the order a drag would: start tracking, set progress, stop
        // tracking.
        seek.onStartTrackingTouch(seekBar);
        seekBar.setProgress(2);
        seek.onStopTrackingTouch(seekBar);
        assertAt(vehicle, points.get(2));
        assertEquals(info(2), window(activity));

        // the address in the window pauses playback and is looked up
        click(play);
        // The window is still open from the seek, so its address view can be clicked.
        final View window = field(activity.findViewById(R.id.activity_path_mapview), "infoWindowView");
        final TextView address = window.findViewById(R.id.layout_marker_path_textview_address);
        click(address);
        assertFalse(play.isSelected());
        // The latest toast carries the pauseplay string.
        assertEquals(activity.getString(R.string.pauseplay), ShadowToast.getTextOfLatestToast());
        AppTestSupport.waitFor(() -> address.getText().toString().startsWith("addr"), 10000);
        // The progress is read after the pause, so it names the point the window stands on.
        int at = seekBar.getProgress();
        assertEquals(address(points.get(at).latitude, points.get(at).longitude), address.getText().toString());

        // a tap on the map closes the window
        activity.onMapClick(new LatLng(0, 0));
        ShadowLooper.idleMainLooper();
        assertNull(window(activity));

        // playIndex is read before leaving, and the back click must return it as the result code.
        int index = field(activity, "playIndex");
        click(activity.findViewById(R.id.activity_path_textview_back));
        assertEquals(index, Shadows.shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** Each step moves the vehicle and its open window to the next point; after the last, playback stops. */
    @Test
    public void playbackStepsToTheEnd() throws Exception {
        // Starting five points before the end, five 400 ms steps cover every remaining point.
        int n = points.size(), k = n - 5;
        PathActivity activity = openAt(k);
        Marker vehicle = field(activity, "marker");
        SeekBar seekBar = activity.findViewById(R.id.activity_path_seekbar);
        click(activity.findViewById(R.id.activity_path_iv_play));
        // Each round checks the current point and then gives one 400 ms step.
        for (int i = k; i < n; i++) {
            assertAt(vehicle, points.get(i));
            assertEquals(i, seekBar.getProgress());
            assertEquals(info(i), window(activity));
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        }
        // Extra idle time after the end must leave the vehicle on the last point.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertAt(vehicle, points.get(n - 1));
        assertEquals(n - 1, seekBar.getProgress());
        // playIndex ends one past the last point, at n rather than n-1.
        assertEquals(n, (int) field(activity, "playIndex"));
        assertFalse(((Handler) field(activity, "handler")).hasMessages(6)); // Flag_PlayPath
        // a tap on the vehicle after the end shows the last point
        vehicle.hideInfoWindow();
        activity.onMarkerClick(vehicle);
        assertEquals(info(n - 1), window(activity));
    }

    /** After the end the play button is released and a press plays again from the start; a failed address lookup keeps the prompt. */
    @Test
    public void replaysAfterEndAndKeepsPromptWhenLookupFails() throws Exception {
        // Opened two points before the end, so the 2000 ms that follows runs past it.
        PathActivity activity = openAt(points.size() - 2);
        View play = activity.findViewById(R.id.activity_path_iv_play);
        click(play);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // The play button is released once playback reaches the end.
        assertFalse(play.isSelected());
        click(play);
        assertTrue(play.isSelected());
        // A press after the end restarts playback at point 0.
        assertAt(field(activity, "marker"), points.get(0));

        // From here on the geocoder shadow fails its lookups.
        AppTestSupport.FakeGeocoder.fail = true;
        View window = field(activity.findViewById(R.id.activity_path_mapview), "infoWindowView");
        TextView address = window.findViewById(R.id.layout_marker_path_textview_address);
        click(address);
        // Polls up to 50 rounds of 20 ms and stops early if the text changes. The assert that
        // follows then catches any change.
        for (int i = 0; i < 50 && address.getText().toString().equals(activity.getString(R.string.getaddress)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // After a failed lookup the window still shows the getaddress prompt.
        assertEquals(activity.getString(R.string.getaddress), address.getText().toString());
    }
}
