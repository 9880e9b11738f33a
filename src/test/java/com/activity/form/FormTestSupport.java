/*
 * Shared base for Robolectric tests of the report and track screens. Before each test a local
 * fleet server starts and a login with vehicles fills the session. After each test the server
 * stops, singletons reset and the fake geocoder's failure flag goes back to false. Static helpers
 * open a screen for vehicle 10001, reach private fields by reflection, drive the date popup's
 * start and end pickers and its search button, and read the loading window's text. checkRangeRules
 * and checkErrorPageAndNoUser bundle the checks that each screen repeats.
 */
package com.activity.form;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eltaza.AppTestSupport;
import com.eltaza.bean.UserBean;
import com.eltaza.data.UserSession;
import com.eltaza.wrm.R;
import com.jzxiang.pickerview.TimePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import fleetserver.FleetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Base of the report and track screen tests: server and session, the date popup and its pickers, geocoding. */
public abstract class FormTestSupport {
    /**
     * VID is the vehicle that opened screens use by default; report writes the same 10001 into its
     * query.
     */
    static final String VID = "10001", PLATE = "粤B10001";
    /**
     * HOUR and MINUTE are in milliseconds, the unit of every time value here.
     */
    static final long HOUR = 3600000L, MINUTE = 60000L;
    FleetServer server;
    UserBean user;

    @Before
    public void startServerAndLogin() throws Exception {
        server = AppTestSupport.startServer(RuntimeEnvironment.getApplication(), 0);
        // The returned user supplies the accessToken that report adds to its queries.
        user = AppTestSupport.loginWithVehicles(server, "admin", "admin123", 0);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Reset after each test, so state set in one test's singletons does not leak into the
        // next.
        AppTestSupport.resetSingletons();
        // The flag is static, so a test that made geocoding fail would otherwise affect later
        // tests.
        AppTestSupport.FakeGeocoder.fail = false;
    }

    /** Starts the screen for vehicle 10001 (or the given extra) and gives it focus. */
    static <T extends FragmentActivity> T open(Class<T> type, String extra, int index) {
        // Intent_Activity carries the extra as a string and Intent_Params carries the index.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("Intent_Activity", extra).putExtra("Intent_Params", index);
        // setup runs creation through resume and makes the activity visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // setup delivers no window focus change, so the focus change is sent explicitly.
        controller.windowFocusChanged(true);
        return controller.get();
    }

    /** The reply of a report request for vehicle 10001 over [start, end]. */
    JSONObject report(String path, long start, long end) throws Exception {
        // Each time is formatted to the second and URL-encoded, because the formatted value
        // contains a space.
        return JSON.parseObject(AppTestSupport.get(server, path + "?vid=10001&start=" + URLEncoder.encode(fmt(start), "UTF-8")
                + "&end=" + URLEncoder.encode(fmt(end), "UTF-8") + "&accessToken=" + user.accessToken));
    }

    static String fmt(long millis) {
        // Wall-clock time in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    /** millis cut to the minute, as the picker gives it. */
    static long minute(long millis) {
        // For example, 125000 becomes 120000, which matches a picker that holds no seconds.
        return millis - millis % MINUTE;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // Walks up from the runtime class, so fields declared in a base activity are found too;
        // the first class that declares the name wins.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // The unchecked cast only fails where the caller assigns the value to a type it
                // does not have.
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only after Object has been searched without a match.
        throw new NoSuchFieldException(name);
    }

    static PopupWindow datePopup(FragmentActivity activity) throws Exception {
        // Read from the screen's private windowDate field.
        return field(activity, "windowDate");
    }

    static TextView dateView(FragmentActivity activity, int id) throws Exception {
        return (TextView) datePopup(activity).getContentView().findViewById(id);
    }

    /** The loading / result window's text, "" when it is not showing. */
    static String loadingText(FragmentActivity activity) throws Exception {
        PopupWindow loading = field(activity, "windowLoading");
        // Returns an empty string when the window is absent or hidden, so an empty result means no
        // request is loading.
        return loading != null && loading.isShowing() ? AppTestSupport.screenText(loading.getContentView()) : "";
    }

    /** Opens the start or end picker from the popup's button and confirms the given time. */
    @SuppressWarnings("deprecation")
    static void pick(FragmentActivity activity, boolean start, long millis) throws Exception {
        // The image button for the chosen end opens that picker dialog.
        datePopup(activity).getContentView().findViewById(start ? R.id.layout_selectdate_imageview_startdate
                : R.id.layout_selectdate_imageview_enddate).performClick();
        // Runs the queued main-thread work, so the dialog fragment is added before it is looked
        // up.
        ShadowLooper.idleMainLooper();
        // Found by the tag the screen shows it under.
        TimePickerDialog dialog = (TimePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("All");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        // The date and time are set on the platform pickers inside the dialog; seconds and
        // milliseconds are dropped, so the screen receives minute(millis).
        find(dialog.getView(), DatePicker.class).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker time = find(dialog.getView(), TimePicker.class);
        // These hour and minute setters are deprecated, which is why the warning is suppressed.
        time.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(c.get(Calendar.MINUTE));
        // The confirm button is found by its 确定 text, and idling afterwards lets the screen handle
        // the choice.
        sure(dialog.getView()).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View sure(View view) {
        // Depth-first search that returns the first match in child order, or null when none is
        // found.
        if (view instanceof Button && ((Button) view).getText().toString().equals("确定")) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = sure(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static <T extends View> T find(View view, Class<T> type) {
        // The search includes the root view itself.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void search(FragmentActivity activity) throws Exception {
        // No idling follows, so callers check what happens next themselves.
        datePopup(activity).getContentView().findViewById(R.id.layout_selectdate_textview_search).performClick();
    }

    /**
     * The popup's range rules: over 72 h, end before start and under 5 minutes each show their red
     * reminder, cleared after 2 s, and ask nothing; exactly 5 minutes and exactly 72 hours are
     * queried (the popup closes on the reply). dateButton reopens the popup between the two.
     */
    /** An error page from the server shows the failure; with no user the screen closes without a crash. */
    static void checkErrorPageAndNoUser(FragmentActivity activity) throws Exception {
        // The failure text must appear within 10 s of the search.
        HttpServer error = AppTestSupport.startErrorServer(activity);
        search(activity);
        AppTestSupport.waitFor(() -> loadingText(activity).contains("加载失败"), 10000);
        error.stop(0);
        UserSession.getInstance().setUserBean(null);
        // isFinishing is true if the screen called finish during setup when it found no user.
        assertTrue(open(activity.getClass(), VID, 0).isFinishing());
    }

    static void checkRangeRules(FragmentActivity activity, int dateButton, long start) throws Exception {
        // The same reminder view is checked after every pick.
        TextView remind = dateView(activity, R.id.layout_selectdate_textview_dateremind);
        pick(activity, true, start);
        // The ends are 72 h plus 1 min after start, 1 min before start and 4 min after start; each
        // lies just past a limit and pairs by index with its expected reminder text.
        long[] ends = {start + 72 * HOUR + MINUTE, start - MINUTE, start + 4 * MINUTE};
        int[] texts = {R.string.dateerror_more3, R.string.errorstartorenddate, R.string.dateerror_starerror};
        for (int i = 0; i < ends.length; i++) {
            pick(activity, false, ends[i]);
            search(activity);
            assertEquals(activity.getString(texts[i]), remind.getText().toString());
            assertEquals(Color.RED, remind.getCurrentTextColor());
            // No loading window shows, which means no request went out.
            assertEquals("", loadingText(activity));
            // At 1999 ms the reminder still shows; one more millisecond reaches 2000 ms, where it
            // clears and the colour returns to #757575.
            ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
            assertEquals(activity.getString(texts[i]), remind.getText().toString());
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            assertEquals("", remind.getText().toString());
            assertEquals(Color.parseColor("#757575"), remind.getCurrentTextColor());
        }
        final PopupWindow popup = datePopup(activity);
        // The exact limits of 5 minutes and 72 hours must both be accepted.
        for (long end : new long[]{start + 5 * MINUTE, start + 72 * HOUR}) {
            // The first accepted query closes the popup, so the date button reopens it for the
            // second.
            if (!popup.isShowing()) activity.findViewById(dateButton).performClick();
            assertTrue(popup.isShowing());
            pick(activity, false, end);
            search(activity);
            assertEquals("", remind.getText().toString());
            // The popup closes once the server replies; the wait allows up to 10 s.
            AppTestSupport.waitFor(() -> !popup.isShowing(), 10000);
        }
    }
}
