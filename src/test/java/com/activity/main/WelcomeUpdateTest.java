/*
 * Tests WelcomeActivity's private getConfig, reached through reflection, together with the
 * UpdateDialog it may show. startChecking starts a FleetServer that reports a given version and
 * points Preferences at it before the activity is built. When that version is newer, a showing
 * UpdateDialog is expected. Its button downloads the APK, shows progress, fires an ACTION_VIEW
 * install intent and, on failure, turns into a retry button with a message. When the version is
 * the same, or the config cannot be fetched, assertOpensLogin expects the activity to go to
 * LoginActivity and finish. tearDown stops any server and resets the singletons.
 */
package com.activity.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eltaza.AppTestSupport;
import com.eltaza.data.Keys;
import com.eltaza.data.Preferences;
import com.eltaza.widget.UpdateDialog;
import com.eltaza.wrm.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import fleetserver.FleetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The version check behind the expiry notice (getConfig is reached by reflection), the update
 * dialog's download with progress and install, its retry texts, and the no-update path.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeUpdateTest {

    private FleetServer server;

    @After
    public void tearDown() throws Exception {
        // The null check is needed because configErrorPageGoesOnToLogin never starts a
        // FleetServer.
        if (server != null) server.stop();
        AppTestSupport.resetSingletons();
    }

    private WelcomeActivity startChecking(int version) throws Exception {
        // The last argument is the version the server reports; 2 makes getConfig offer an update
        // and 1 does not.
        server = FleetServer.start(null, 0, 0, 0, version);
        Preferences.getInstance(RuntimeEnvironment.getApplication())
                .setStringByKey(Keys.Local_ServerAddress, server.getAddress());
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Method getConfig = WelcomeActivity.class.getDeclaredMethod("getConfig");
        getConfig.setAccessible(true);
        getConfig.invoke(activity);
        return activity;
    }

    private static Dialog updateDialog() throws Exception {
        // Polls until the newest dialog is an UpdateDialog that is showing, for up to 10 seconds.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionDownloadsApkAndOffersInstall() throws Exception {
        WelcomeActivity activity = startChecking(2);
        Dialog dialog = updateDialog();
        TextView button = dialog.findViewById(R.id.layout_update_textview_update);
        // The click starts the download and disables the button. The button's text changes to
        // R.string.install when the download completes.
        button.performClick();
        assertFalse(button.isEnabled());
        AppTestSupport.waitFor(() -> activity.getString(R.string.install).equals(button.getText().toString()), 15000);

        SeekBar seekBar = dialog.findViewById(R.id.layout_update_seekbar);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        assertEquals(100, seekBar.getProgress());
        assertEquals(activity.getString(R.string.doneloadedtoupdate), text(dialog, R.id.layout_update_textview_content));
        Intent install = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The downloaded file must be 256 * 1024 = 262144 bytes, so the whole APK the server sends
        // was written.
        assertEquals(256 * 1024, apk.length());

        // The install button fires the install intent again.
        button.performClick();
        // idleMainLooper runs the work the second click posts; the new intent must carry the same
        // file URI.
        ShadowLooper.idleMainLooper();
        assertEquals(install.getData(), Shadows.shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void failedDownloadShowsRetry() throws Exception {
        WelcomeActivity activity = startChecking(2);
        Dialog dialog = updateDialog();
        TextView button = dialog.findViewById(R.id.layout_update_textview_update);

        // A directory holding the APK's name cannot be replaced: the download fails.
        File blocker = new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + "/wrm.apk/x");
        // mkdirs must succeed, or the blocking directory is not there and the download would not
        // fail.
        assertTrue(blocker.mkdirs());
        button.performClick();
        AppTestSupport.waitFor(() -> activity.getString(R.string.downloadfail)
                .equals(text(dialog, R.id.layout_update_textview_content)), 10000);
        // After a failed download the button reads R.string.retry and is enabled again, and no
        // install intent was started.
        assertEquals(activity.getString(R.string.retry), button.getText().toString());
        assertTrue(button.isEnabled());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        // The server gone: the retry reports a bad network.
        server.stop();
        button.performClick();
        // A connection failure shows R.string.badnetcheckit, unlike the write failure above, which
        // shows R.string.downloadfail.
        AppTestSupport.waitFor(() -> activity.getString(R.string.badnetcheckit)
                .equals(text(dialog, R.id.layout_update_textview_content)), 10000);
        assertEquals(activity.getString(R.string.retry), button.getText().toString());
        assertTrue(button.isEnabled());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void errorStatusIsAFailedDownload() throws Exception {
        WelcomeActivity activity = startChecking(2);
        Dialog dialog = updateDialog();
        HttpServer error = AppTestSupport.startErrorServer(activity);
        ((UpdateDialog) dialog).setDownloadUrl("http://" + FleetServer.HOST + ":" + error.getAddress().getPort() + "/apk/wrm.apk");
        dialog.findViewById(R.id.layout_update_textview_update).performClick();
        AppTestSupport.waitFor(() -> activity.getString(R.string.downloadfail)
                .equals(text(dialog, R.id.layout_update_textview_content)), 10000);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        error.stop(0);
    }

    /**
     * Shared check that no update was offered and the activity went to LoginActivity and finished.
     */
    private static void assertOpensLogin(WelcomeActivity activity) throws Exception {
        AppTestSupport.waitFor(() -> {
            // Each round also idles the main looper for 100 ms of looper time.
            // peekNextStartedActivity leaves the intent queued for getNextStartedActivity below.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return Shadows.shadowOf(activity).peekNextStartedActivity() != null;
        }, 10000);
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameVersionOrNoConfigGoesOnToLogin() throws Exception {
        // Same version: auto-login, with no saved account the login screen.
        assertOpensLogin(startChecking(1));

        // No config (server gone): the login screen too, no update offered.
        server.stop();
        // Preferences still hold the stopped server's address, so getConfig on this new activity
        // gets no config.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Method getConfig = WelcomeActivity.class.getDeclaredMethod("getConfig");
        getConfig.setAccessible(true);
        getConfig.invoke(activity);
        assertOpensLogin(activity);
    }

    @Test
    public void configErrorPageGoesOnToLogin() throws Exception {
        // No FleetServer runs in this test; the error server answers the config request with HTTP
        // 500.
        HttpServer http = AppTestSupport.startErrorServer(RuntimeEnvironment.getApplication());
        try {
            WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            Method getConfig = WelcomeActivity.class.getDeclaredMethod("getConfig");
            getConfig.setAccessible(true);
            getConfig.invoke(activity);
            assertOpensLogin(activity);
        } finally {
            http.stop(0);
        }
    }
}
