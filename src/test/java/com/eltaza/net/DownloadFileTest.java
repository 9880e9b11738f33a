/*
 * Drives DownloadFile.download from a ClauseActivity, records every callback value and path, then
 * checks the finished APK, the install Intent and the failure paths. The callback reports rising
 * progress, then 101 once the file is complete and the install Intent is started, or -1 on
 * failure. The helper download() blocks until one of those two final values arrives. A FleetServer
 * serves the APK in the good cases, and a raw ServerSocket that breaks mid-body serves the failing
 * one. External storage is mounted before each test, and singletons are reset after it.
 */
package com.eltaza.net;

import android.content.Intent;
import android.os.Environment;

import com.activity.repair.ClauseActivity;
import com.eltaza.AppTestSupport;
import com.eltaza.util.BaseTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import fleetserver.FleetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * DownloadFile as a caller uses it: the APK into the apk folder with progress, then the
 * install intent; a failed download drops the partial file and reports -1.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFileTest {

    private FleetServer server;
    /**
     * The callback and the polling in download() may run on different threads, and copy-on-write
     * lists let the poll read them without locking.
     */
    private final List<Integer> results = new CopyOnWriteArrayList<>();
    private final List<String> paths = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop();
        AppTestSupport.resetSingletons();
    }

    /**
     * Starts one download and waits up to 10 s for the last callback value to be 101 or -1.
     * results is cleared on each call but paths is not, so checks read paths from its end.
     */
    private ClauseActivity download(String url) throws Exception {
        ClauseActivity activity = Robolectric.buildActivity(ClauseActivity.class).setup().get();
        results.clear();
        new DownloadFile().download(activity, url, (value, path) -> {
            results.add(value);
            paths.add(path);
        });
        AppTestSupport.waitFor(() -> !results.isEmpty() && (results.get(results.size() - 1) == 101
                || results.get(results.size() - 1) == -1), 10000);
        return activity;
    }

    @Test
    public void downloadsApkWithProgressThenInstalls() throws Exception {
        server = AppTestSupport.startServer(RuntimeEnvironment.getApplication(), 0);
        String url = "http://" + FleetServer.HOST + ":" + server.getHttpPort() + FleetServer.APK_PATH;
        ClauseActivity activity = download(url);

        // A complete run reports 100 and then 101, so 101 comes only after the whole body is
        // written.
        assertEquals(Integer.valueOf(101), results.get(results.size() - 1));
        assertEquals(Integer.valueOf(100), results.get(results.size() - 2));
        // Progress must never go backwards. The loop stops before the final 101, so the jump from
        // 100 to 101 is not compared.
        for (int i = 1; i < results.size() - 1; i++) assertTrue(results.get(i) >= results.get(i - 1));
        // The target file is named by the MD5 of the URL under <package>/apk on external storage,
        // so the same URL always maps to the same file. The served APK is 256 KB.
        File apk = new File(Environment.getExternalStorageDirectory(),
                activity.getPackageName() + "/apk/" + new BaseTool().stringToMD5(url) + ".apk");
        assertEquals(apk.getPath(), paths.get(paths.size() - 1));
        assertEquals(256 * 1024, apk.length());
        // The install Intent views the file as a package archive and sets FLAG_ACTIVITY_NEW_TASK.
        Intent install = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + apk.getPath(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // An APK already downloaded is offered for install at once.
        activity = download(url);
        // A second call for the same URL finds the full file and reports only 101, with no
        // progress values before it.
        assertEquals(1, results.size());
        assertEquals(Integer.valueOf(101), results.get(0));
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void partialFileIsDownloadedAgain() throws Exception {
        server = AppTestSupport.startServer(RuntimeEnvironment.getApplication(), 0);
        String url = "http://" + FleetServer.HOST + ":" + server.getHttpPort() + FleetServer.APK_PATH;
        File apk = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication()
                .getPackageName() + "/apk/" + new BaseTool().stringToMD5(url) + ".apk");
        // An 8 KB file of zeros already at the target path must not count as finished; the
        // download replaces it with the full 256 KB.
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[8192]);
        }
        download(url);
        assertEquals(Integer.valueOf(101), results.get(results.size() - 1));
        assertEquals(256 * 1024, apk.length());
    }

    @Test
    public void failedDownloadRemovesPartialFileAndReportsMinusOne() throws Exception {
        // A server that announces 256 KB, sends 8 KB and resets the connection.
        ServerSocket broken = new ServerSocket(0);
        // The server thread reads the request, promises 262144 bytes and sends 8192. After 300 ms
        // it sets linger to 0, so closing the socket sends a reset instead of a normal end of
        // stream.
        Thread serve = new Thread(() -> {
            try (Socket s = broken.accept()) {
                s.getInputStream().read(new byte[4096]);
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 262144\r\n\r\n".getBytes("US-ASCII"));
                out.write(new byte[8192]);
                out.flush();
                Thread.sleep(300);
                s.setSoLinger(true, 0);
            } catch (Exception ignored) {
            }
        });
        serve.start();
        String url = "http://127.0.0.1:" + broken.getLocalPort() + "/apk/broken.apk";
        ClauseActivity activity = download(url);
        // With the listener closed, the second download to the same port finds no server.
        broken.close();
        // 8192 of 262144 bytes is 3.125%, so progress 3 must have been reported before the
        // failure.
        assertTrue(results.contains(3));
        assertEquals(Integer.valueOf(-1), results.get(results.size() - 1));
        // The last path is the target file, which must be deleted after the failure, and no
        // install Intent may be started.
        assertFalse(new File(paths.get(paths.size() - 1)).exists());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        // Nobody listening: -1 and no install.
        activity = download(url);
        assertEquals(Integer.valueOf(-1), results.get(results.size() - 1));
        assertFalse(new File(paths.get(paths.size() - 1)).exists());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        // No external storage: nothing is fetched, the caller is told by a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, download() makes no callback at all and shows a toast instead.
        results.clear();
        new DownloadFile().download(activity, url, (value, path) -> results.add(value));
        assertEquals("无法下载更新文件!", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
    }
}
