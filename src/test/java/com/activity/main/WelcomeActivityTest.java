/*
 * Starts the launcher screen against a FleetServer started in setUp, prints its visible text, and
 * checks that the expiry notice view is visible and shows the expired_notice string. tearDown
 * stops the server and then resets the singletons.
 */
package com.activity.main;

import android.view.View;

import com.eltaza.AppTestSupport;
import com.eltaza.wrm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fleetserver.FleetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The launcher screen. Also the README's start command: it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private FleetServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer(RuntimeEnvironment.getApplication(), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        AppTestSupport.resetSingletons();
    }

    @Test
    public void startShowsExpiryNotice() throws Exception {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Robolectric's setup() does not deliver window focus, so it is sent here.
        controller.windowFocusChanged(true);
        WelcomeActivity activity = controller.get();
        View notice = activity.findViewById(R.id.activity_welcome_textview_validate);
        String screen = AppTestSupport.screenText(activity.getWindow().getDecorView());
        // The screen text is printed to standard output, so a run shows what the launcher
        // displays.
        System.out.println("== WelcomeActivity shows ==\n" + screen);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // Compared against the resource string, so the check follows whichever text the current
        // resources supply.
        assertTrue(screen.contains(activity.getString(R.string.expired_notice)));
    }
}
