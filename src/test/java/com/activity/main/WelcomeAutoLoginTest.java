/*
 * Tests that WelcomeActivity's private autoLogin, called through reflection, opens the right
 * screen for the last saved account. Each case stores a UserBean under Keys.Local_LastAccountInfo,
 * builds the activity and invokes autoLogin. It then waits for the activity to finish and reads
 * the class of the activity it started. A FleetServer started before each test answers the login.
 * tearDown stops that server and resets the singletons, so one test's session and TCP connection
 * do not carry into the next.
 */
package com.activity.main;

import com.eltaza.AppTestSupport;
import com.eltaza.bean.UserBean;
import com.eltaza.data.Keys;
import com.eltaza.data.Preferences;
import com.eltaza.data.UserSession;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Method;

import fleetserver.FleetServer;

import static org.junit.Assert.assertEquals;

/**
 * Auto-login, the code behind WelcomeActivity's expiry check, reached by reflection.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeAutoLoginTest {

    private FleetServer server;

    @Before
    public void setUp() throws Exception {
        // AppTestSupport.startServer also writes this server's address into Preferences, which is
        // how the activity finds it; the 0 is the push interval.
        server = AppTestSupport.startServer(RuntimeEnvironment.getApplication(), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        AppTestSupport.resetSingletons();
    }

    /** Saves the last account, runs WelcomeActivity.autoLogin and returns the screen it opens. */
    private static String autoLogin(String user, String password, int userType, boolean savePwd) throws Exception {
        UserBean last = new UserBean();
        last.user = user;
        last.password = password;
        last.userType = userType;
        last.isSavePwd = savePwd;
        // The account must be stored before the activity is built so that autoLogin reads this one
        // and not an earlier test's.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setValuesByKey(Keys.Local_LastAccountInfo, last);
        final WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Method m = WelcomeActivity.class.getDeclaredMethod("autoLogin");
        m.setAccessible(true);
        m.invoke(a);
        // The activity is finished once the next screen has been started; waitFor pumps the main
        // looper until then and throws AssertionError after 20 seconds.
        AppTestSupport.waitFor(a::isFinishing, 20000);
        return Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void savedAccountLogsInToItsScreen() throws Exception {
        // With userType 0 the saved account leads to VehicleActivity and the logged-in user is
        // kept in UserSession; with userType 1 it leads to MonitorActivity.
        assertEquals(VehicleActivity.class.getName(), autoLogin("fleet", "fleet123", 0, true));
        assertEquals("fleet", UserSession.getInstance().getUserBean().user);
        assertEquals(MonitorActivity.class.getName(), autoLogin("owner", "owner123", 1, true));
    }

    @Test
    public void unsavedOrRefusedPasswordOpensLogin() throws Exception {
        // With isSavePwd false, or with the flag set but a password the server refuses, the login
        // screen opens.
        assertEquals(LoginActivity.class.getName(), autoLogin("fleet", "fleet123", 0, false));
        assertEquals(LoginActivity.class.getName(), autoLogin("fleet", "changed", 0, true));
    }

    @Test
    public void loginErrorPageOpensLogin() throws Exception {
        // This repoints Local_ServerAddress from setUp's FleetServer to a loopback server that
        // answers every request with HTTP 500 and an HTML page; finally stops it even when the
        // assertion fails.
        HttpServer http = AppTestSupport.startErrorServer(RuntimeEnvironment.getApplication());
        try {
            assertEquals(LoginActivity.class.getName(), autoLogin("fleet", "fleet123", 0, true));
        } finally {
            http.stop(0);
        }
    }
}
