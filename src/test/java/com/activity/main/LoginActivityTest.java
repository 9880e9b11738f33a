/*
 * Drives the three-page login screen (company, personal, server setting) with a local fleet server
 * or an error server. Helpers find each page by the fragment tag FragmentPagerAdapter gives its
 * position, type into fields, click and then idle the main looper, and read the latest popup that
 * is showing, where prompts and errors appear. Every controller opened through open() is kept so
 * tearDown can take it through pause, stop and destroy before stopping the server and resetting
 * singletons. The tests cover page switching and back, company and personal logins with remembered
 * accounts, error pages, a reply that arrives after the screen is gone, and saving, rejecting and
 * resetting the server address.
 */
package com.activity.main;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltaza.AppTestSupport;
import com.eltaza.bean.UserBean;
import com.eltaza.data.Keys;
import com.eltaza.data.Preferences;
import com.eltaza.widget.FixedPager;
import com.eltaza.wrm.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import fleetserver.FleetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Login pages, company login, personal login, server setting.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private FleetServer server;
    /**
     * Holds the controllers from open(). The test that destroys its own screen keeps its
     * controller out of this list.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** ButterKnife's click debounce is static: a test elsewhere that ended mid-debounce leaves it off. */
    @Before
    public void enableClicks() throws Exception {
        AppTestSupport.enableClicks();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : controllers) {
            // Each activity is taken through pause, stop and destroy, in that order.
            c.pause().stop().destroy();
        }
        // The server is null when a test never started one or has already stopped it.
        if (server != null) {
            server.stop();
        }
        AppTestSupport.resetSingletons();
    }

    private LoginActivity open() {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        controllers.add(c);
        return c.get();
    }

    private static View page(LoginActivity a, int position) {
        Fragment f = a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.activity_login_fixedpager + ":" + position);
        return f.getView();
    }

    private static int current(LoginActivity a) {
        return ((FixedPager) a.findViewById(R.id.activity_login_fixedpager)).getCurrentItem();
    }

    /** Clicks, then lets ButterKnife's debouncing click listener enable clicks again. */
    private static void click(View page, int id) {
        page.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static String popup() {
        PopupWindow w = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returns an empty string when no popup was shown or the latest one is closed, so waits
        // can compare text directly.
        return w == null || !w.isShowing() ? "" : AppTestSupport.screenText(w.getContentView()).trim();
    }

    private static String next(Activity a) {
        // The class name of the next started activity, taken off the shadow's queue.
        return Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eventsSwitchPagesAndBackReturnsToLastLoginPage() {
        LoginActivity a = open();
        assertEquals(0, current(a));
        // Each page's own links switch pages. The sequence here is company to personal, personal
        // to setting, setting back to personal, personal to company, and company to setting.
        click(page(a, 0), R.id.fragment_company_textview_logintype);
        assertEquals(1, current(a));
        click(page(a, 1), R.id.fragment_personal_textview_setting);
        assertEquals(2, current(a));
        click(page(a, 2), R.id.fragment_setting_textview_back);
        assertEquals(1, current(a));
        click(page(a, 1), R.id.fragment_personal_textview_logintype);
        assertEquals(0, current(a));
        click(page(a, 0), R.id.fragment_company_textview_setting);
        assertEquals(2, current(a));
        // Back on the setting page returns to the last login page, here company (0).
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, current(a));
    }

    @Test
    public void companyLoginOpensVehicleListAndIsRememberedNextVisit() throws Exception {
        server = AppTestSupport.startServer(RuntimeEnvironment.getApplication(), 0);
        final LoginActivity a = open();
        View p = page(a, 0);
        // An empty account only shows a prompt popup.
        click(p, R.id.fragment_company_textview_login);
        assertEquals(a.getString(R.string.input_youraccount), popup());
        type(p, R.id.fragment_company_edittext_account, "fleet");
        click(p, R.id.fragment_company_textview_login);
        assertEquals(a.getString(R.string.input_yourpassword), popup());
        // A wrong password must bring the server's error text into the popup.
        type(p, R.id.fragment_company_edittext_password, "nope");
        click(p, R.id.fragment_company_textview_login);
        AppTestSupport.waitFor(() -> popup().equals("用户名或密码错误"), 20000);

        View remember = p.findViewById(R.id.fragment_company_imageview_pwd);
        // Remember-password starts off, and clicking its row turns it on.
        assertFalse(remember.isSelected());
        click(p, R.id.fragment_company_layout_pwd);
        assertTrue(remember.isSelected());
        type(p, R.id.fragment_company_edittext_password, "fleet123");
        click(p, R.id.fragment_company_textview_login);
        // A good company login finishes the screen and starts VehicleActivity.
        AppTestSupport.waitFor(a::isFinishing, 20000);
        assertEquals(VehicleActivity.class.getName(), next(a));
        UserBean last = Preferences.getInstance(a).getValuesByKey(Keys.Local_LastAccountInfo, UserBean.class);
        // The saved last account has userType 0 after a company login.
        assertEquals(0, last.userType);

        // A fresh screen fills in the saved account and password and shows remember-password on.
        final LoginActivity again = open();
        View q = page(again, 0);
        assertEquals("fleet", text(q, R.id.fragment_company_edittext_account));
        assertEquals("fleet123", text(q, R.id.fragment_company_edittext_password));
        assertTrue(q.findViewById(R.id.fragment_company_imageview_pwd).isSelected());

        // Nulling the server keeps tearDown from stopping it a second time.
        server.stop();
        server = null;
        click(q, R.id.fragment_company_textview_login);
        // With the server stopped, the check-net popup appears and the screen stays open.
        AppTestSupport.waitFor(() -> popup().equals(again.getString(R.string.checknet)), 20000);
        assertFalse(again.isFinishing());
    }

    @Test
    public void personalLoginSendsPersonalTypeAndOpensMonitor() throws Exception {
        server = AppTestSupport.startServer(RuntimeEnvironment.getApplication(), 0);
        LoginActivity a = open();
        View p = page(a, 1);
        type(p, R.id.fragment_personal_edittext_account, "fleet");
        type(p, R.id.fragment_personal_edittext_password, "fleet123");
        click(p, R.id.fragment_personal_textview_login);
        // the server refuses a company account asked for as personal (userType 1)
        AppTestSupport.waitFor(() -> popup().equals("该账号为企业用户,请使用企业登录"), 20000);

        // The personal account logs in and opens MonitorActivity.
        type(p, R.id.fragment_personal_edittext_account, "owner");
        type(p, R.id.fragment_personal_edittext_password, "owner123");
        click(p, R.id.fragment_personal_textview_login);
        AppTestSupport.waitFor(a::isFinishing, 20000);
        assertEquals(MonitorActivity.class.getName(), next(a));

        // password not remembered: the account comes back, the password does not
        View q = page(open(), 1);
        assertEquals("owner", text(q, R.id.fragment_personal_edittext_account));
        assertEquals("", text(q, R.id.fragment_personal_edittext_password));
        assertFalse(q.findViewById(R.id.fragment_personal_imageview_pwd).isSelected());
        // With remember-password off, the saved account holds no password.
        assertNull(Preferences.getInstance(a).getValuesByKey(Keys.Local_LastAccountInfo, UserBean.class).password);
    }

    @Test
    public void errorPageFromServerShowsCheckNetOnBothPages() throws Exception {
        // Every login here gets an error page, so both login pages must show the check-net popup.
        // The finally block stops this server even when a wait fails.
        HttpServer http = AppTestSupport.startErrorServer(RuntimeEnvironment.getApplication());
        try {
            LoginActivity a = open();
            // Each row lists a page position, then its account field, password field and login
            // button.
            int[][] ids = {{0, R.id.fragment_company_edittext_account, R.id.fragment_company_edittext_password,
                    R.id.fragment_company_textview_login}, {1, R.id.fragment_personal_edittext_account,
                    R.id.fragment_personal_edittext_password, R.id.fragment_personal_textview_login}};
            for (int[] id : ids) {
                View p = page(a, id[0]);
                type(p, id[1], "fleet");
                type(p, id[2], "fleet123");
                click(p, id[3]);
                AppTestSupport.waitFor(() -> popup().equals(a.getString(R.string.checknet)), 20000);
            }
            assertFalse(a.isFinishing());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void personalReplyAfterLeavingIsIgnored() throws Exception {
        server = AppTestSupport.startServer(RuntimeEnvironment.getApplication(), 0);
        // Built outside open() so tearDown does not destroy this activity a second time.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        View p = page(c.get(), 1);
        type(p, R.id.fragment_personal_edittext_account, "owner");
        type(p, R.id.fragment_personal_edittext_password, "owner123");
        // Clicked without idling, so the login request is still pending when the activity is
        // destroyed.
        p.findViewById(R.id.fragment_personal_textview_login).performClick();
        c.pause().stop().destroy();
        // Waits about one second of real time after destroy. The test passes if nothing throws
        // while the reply comes in.
        long end = System.currentTimeMillis() + 1000;
        AppTestSupport.waitFor(() -> System.currentTimeMillis() > end, 5000);
    }

    @Test
    public void serverSettingShowsSavesReloadsAndResets() {
        Preferences prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
        // The saved address holds three comma-separated fields: ip, login port, then center port.
        prefs.setStringByKey(Keys.Local_ServerAddress, "10.0.0.5,8080,9090");
        LoginActivity a = open();
        View p = page(a, 2);
        assertEquals("10.0.0.5", text(p, R.id.fragment_setting_edittext_ip));
        assertEquals("9090", text(p, R.id.fragment_setting_edittext_center));

        // The setting page is reached through the personal page, so a save must return to page 1.
        click(page(a, 0), R.id.fragment_company_textview_logintype);
        click(page(a, 1), R.id.fragment_personal_textview_setting);
        type(p, R.id.fragment_setting_edittext_ip, "10.0.0.6");
        click(p, R.id.fragment_setting_textview_save);
        // Only the ip field changes; both ports are kept as they were.
        assertEquals("10.0.0.6,8080,9090", prefs.getStringByKey(Keys.Local_ServerAddress));
        assertEquals(1, current(a));

        type(p, R.id.fragment_setting_edittext_login, "");
        type(p, R.id.fragment_setting_edittext_ip, "10.0.0.7");
        click(p, R.id.fragment_setting_textview_save);
        assertEquals("10.0.0.6", text(p, R.id.fragment_setting_edittext_ip));
        assertEquals("8080", text(p, R.id.fragment_setting_edittext_login));

        // The defaults split the same way: ip, login port, center port.
        String[] ads = Keys.Address_Default.split(",");
        click(p, R.id.fragment_setting_textview_reset);
        assertEquals(ads[0], text(p, R.id.fragment_setting_edittext_ip));
        assertEquals(ads[2], text(p, R.id.fragment_setting_edittext_center));
        // Reset clears the saved address rather than storing the defaults.
        assertNull(prefs.getStringByKey(Keys.Local_ServerAddress));

        // with nothing saved, a fresh page shows the defaults
        assertEquals(ads[1], text(page(open(), 2), R.id.fragment_setting_edittext_login));
    }
}
