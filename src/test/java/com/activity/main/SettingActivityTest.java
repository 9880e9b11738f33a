/*
 * Checks SettingActivity under Robolectric: the version label, the background-run toggle stored
 * under Keys.Local_Exit, the service dial, the three repair entries and log-out. The log-out check
 * verifies that log-out starts login, finishes the open activities, replaces the session and
 * closes the data-center socket. Each test gets a fresh FleetServer from setUp; tearDown drains
 * the main looper first, then stops the server and resets the singletons.
 */
package com.activity.main;

import android.content.Intent;
import android.widget.TextView;

import com.activity.repair.ApplyActivity;
import com.activity.repair.ClauseActivity;
import com.activity.repair.NotesActivity;
import com.eltaza.AppTestSupport;
import com.eltaza.data.Keys;
import com.eltaza.data.Preferences;
import com.eltaza.data.UserSession;
import com.eltaza.net.TcpCenter;
import com.eltaza.wrm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import fleetserver.FleetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private FleetServer server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.enableClicks();
        server = AppTestSupport.startServer(RuntimeEnvironment.getApplication(), 0);
    }

    @After
    public void tearDown() throws Exception {
        // Queued click work runs before the server stops, so nothing posted by the last click
        // reaches a stopped server.
        ShadowLooper.idleMainLooper();
        server.stop();
        AppTestSupport.resetSingletons();
    }

    @Test
    public void settingsOpenEntriesToggleBackgroundAndLogOut() throws Exception {
        AppTestSupport.login(server, "admin", "admin123", 0);
        final TcpCenter center = TcpCenter.getInstance();
        center.initConnection("127.0.0.1:" + server.getTcpPort());
        // The data center must hold data before log-out so there is a live socket for log-out to
        // close.
        AppTestSupport.waitFor(() -> !center.getMapRealInfo().isEmpty(), 10000);
        // A second activity is opened beneath the settings so log-out can be seen finishing it
        // too.
        ClauseActivity below = Robolectric.buildActivity(ClauseActivity.class).setup().get();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        assertEquals("1.0", ((TextView) activity.findViewById(R.id.activity_setting_textview_version)).getText().toString());

        Preferences preferences = Preferences.getInstance(activity);
        assertFalse(activity.findViewById(R.id.activity_setting_imageview_allowbackgroundplay).isSelected());
        // The first click stores "1" and selects the toggle; the looper runs between clicks so the
        // second click is not dropped and stores "0".
        activity.findViewById(R.id.activity_setting_imageview_allowbackgroundplay).performClick();
        assertEquals("1", preferences.getStringByKey(Keys.Local_Exit));
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.activity_setting_imageview_allowbackgroundplay).performClick();
        assertEquals("0", preferences.getStringByKey(Keys.Local_Exit));
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.activity_setting_textview_servicetell).performClick();
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The service entry starts a dial intent, not a call, for the fixed number.
        assertEquals("tel:4000000000", dial.getDataString());
        ShadowLooper.idleMainLooper();

        int[] entries = {R.id.activity_setting_layout_reparis, R.id.activity_setting_layout_reparisnotes,
                R.id.activity_setting_layout_reparisclause};
        Class<?>[] screens = {ApplyActivity.class, NotesActivity.class, ClauseActivity.class};
        // Each repair entry must start its own screen in this order; the looper runs after each
        // click so the next one goes through.
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
            ShadowLooper.idleMainLooper();
        }

        UserSession session = UserSession.getInstance();
        // Log-out starts login and finishes both this activity and the one below it.
        activity.findViewById(R.id.activity_setting_textview_exitlogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(below.isFinishing());
        // A different UserSession instance shows the session was replaced, not merely emptied.
        assertNotSame(session, UserSession.getInstance());
        Field socket = TcpCenter.class.getDeclaredField("socket");
        socket.setAccessible(true);
        // The close is given 300 ms plus a looper run before the socket field is read.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(socket.get(center));
        // isInitiativeClose marks this as a requested close rather than a lost connection.
        assertTrue(center.isInitiativeClose);
    }

    @Test
    public void savedBackgroundChoiceShowsSelected() throws Exception {
        // A saved "1" must show the toggle selected as soon as the screen opens.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setStringByKey(Keys.Local_Exit, "1");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.activity_setting_imageview_allowbackgroundplay).isSelected());
    }
}
