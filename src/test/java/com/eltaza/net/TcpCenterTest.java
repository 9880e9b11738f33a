/*
 * Tests TcpCenter, the singleton socket client that logs in with the session token, requests data
 * and passes RealInfoBean updates to registered RealInfoListener objects. Some tests run against a
 * FleetServer with a logged-in user. The rest accept the client on a local ServerSocket and script
 * the center's side frame by frame with MakePackage. Heartbeat and reconnect timers run on the
 * main looper, whose clock moves only through idleFor, and waitForNextDueIn syncs with the reader
 * thread that posts them. Singletons are reset after each test, so the next connect starts fresh.
 */
package com.eltaza.net;

import android.os.Looper;
import android.os.SystemClock;

import com.eltaza.AppTestSupport;
import com.eltaza.bean.RealInfoBean;
import com.eltaza.bean.UserBean;
import com.eltaza.data.UserSession;
import com.eltaza.interfas.RealInfoListener;
import com.eltaza.util.MakePackage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import fleetserver.FleetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The TCP data center client against the stand-in server, and its rules against a scripted
 * center on a local socket.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpCenterTest {

    private FleetServer server;
    private ServerSocket center;
    /**
     * vehicle(...) appends single beans to updates, and vehicles(...) appends whole maps,
     * including null, to reports.
     */
    private final List<RealInfoBean> updates = new CopyOnWriteArrayList<>();
    private final List<HashMap<String, RealInfoBean>> reports = new CopyOnWriteArrayList<>();
    private final RealInfoListener listener = new RealInfoListener() {
        @Override
        public void vehicle(RealInfoBean info) {
            updates.add(info);
        }

        @Override
        public void vehicles(HashMap<String, RealInfoBean> map) {
            reports.add(map);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Bound to loopback with a backlog of 5; the scripted tests accept both the first socket
        // and the reconnect socket from it.
        center = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void tearDown() throws Exception {
        center.close();
        if (server != null) {
            server.stop();
        }
        AppTestSupport.resetSingletons();
    }

    private static void session(String token) {
        UserBean user = new UserBean();
        user.accessToken = token;
        UserSession.getInstance().setUserBean(user);
    }

    /**
     * The listener is added before initConnection so it is already in place when the first frames
     * arrive; the address is given as host:port text.
     */
    private TcpCenter connect(int port) {
        TcpCenter tcp = TcpCenter.getInstance();
        tcp.addRealInfoListener(listener);
        tcp.initConnection("127.0.0.1:" + port);
        return tcp;
    }

    /** Reads one client frame and returns its cmd. */
    private static int readCmd(InputStream in) throws Exception {
        // Frame layout: 0x28, a two-byte length counting the whole frame, then 0x00, cmd, body and
        // 0x29. After the first 3 bytes, length-3 bytes remain, e.g. a bare heartbeat of length 6
        // leaves 0x00, cmd, 0x29, so rest[1] is the cmd.
        DataInputStream d = new DataInputStream(in);
        assertEquals(0x28, d.readUnsignedByte());
        byte[] rest = new byte[d.readUnsignedShort() - 3];
        d.readFully(rest);
        assertEquals(0x29, rest[rest.length - 1]);
        return rest[1];
    }

    private static byte[] frame(int type, String json) {
        return new MakePackage().makeCommon(type, json);
    }

    /**
     * Moves the main looper's clock forward and runs every message that falls due in that span.
     */
    private static void idleFor(long seconds) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** The reader's reconnect, 5 s after the link ended, logs in on a new socket. */
    private Socket assertReconnects() throws Exception {
        // The reconnect is posted from the reader thread, so the test first waits until it is
        // queued 5000 ms ahead; idling before the message exists would let it never run.
        waitForNextDueIn(5000);
        idleFor(5);
        Socket second = center.accept();
        assertEquals(0, readCmd(second.getInputStream()));
        return second;
    }

    /** Waits until the main looper's next pending message is due in exactly this many millis. */
    private static void waitForNextDueIn(final long millis) throws Exception {
        // The next task time must equal the current uptime plus millis; a message due at any other
        // time keeps the poll going for up to 20 s.
        AppTestSupport.waitFor(() -> Shadows.shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
                == SystemClock.uptimeMillis() + millis, 20000);
    }

    @Test
    public void loginRequestsDataAndListenersGetSnapshotThenPushes() throws Exception {
        server = FleetServer.start(null, 0, 0, 200);
        AppTestSupport.login(server, "fleet", "fleet123", 0);
        TcpCenter tcp = connect(server.getTcpPort());
        // Waits for at least 9 updates, so pushes have followed the snapshot. Only the first three
        // are taken as the snapshot and compared as a set, because their order is not fixed.
        AppTestSupport.waitFor(() -> updates.size() >= 9, 20000);
        HashSet<String> fleet = new HashSet<>(Arrays.asList("10003", "10004", "10005"));
        HashSet<String> snapshot = new HashSet<>();
        for (RealInfoBean info : updates.subList(0, 3)) {
            snapshot.add(info.vid);
        }
        assertEquals(fleet, snapshot);
        // getMapRealInfo holds one entry per vid, and the latest push replaces the stored bean.
        assertEquals(fleet, tcp.getMapRealInfo().keySet());
        RealInfoBean pushed = updates.get(updates.size() - 1);
        assertEquals(pushed, tcp.getMapRealInfo().get(pushed.vid));
    }

    @Test
    public void refusedTokenIsReportedAsFailedConnection() throws Exception {
        server = FleetServer.start(null, 0, 0, 0);
        session("not-a-token");
        connect(server.getTcpPort());
        // A refused login reaches listeners as vehicles(null), and no vehicle update is sent.
        AppTestSupport.waitFor(() -> reports.contains(null), 20000);
        assertTrue(updates.isEmpty());
    }

    @Test
    public void heartbeatAnswerKeepsConnectionAndDropReconnects() throws Exception {
        session("t1");
        connect(center.getLocalPort());
        Socket first = center.accept();
        InputStream in = first.getInputStream();
        OutputStream out = first.getOutputStream();
        // On a fresh link the client first sends login (cmd 0). It sends the data request (cmd 2)
        // only after the center answers with code 0.
        assertEquals(0, readCmd(in));
        out.write(frame(0, "{\"code\":0}"));
        AppTestSupport.waitFor(() -> in.available() > 0, 20000);
        assertEquals(2, readCmd(in));

        // A cmd 2 push between heartbeats is delivered as a vehicle update. The heartbeat (cmd 1)
        // is due 30 s after the login answer, so 10 s plus 20 s of idling triggers it.
        idleFor(10);
        out.write(frame(2, "{\"vid\":\"7\"}"));
        AppTestSupport.waitFor(() -> updates.size() == 1, 20000);
        idleFor(20); // 30 s after the login answer
        assertEquals(1, readCmd(in));
        // Answering the heartbeat moves the no-data reconnect to 30 s ahead, next to the following
        // heartbeat; the wait below checks that exact due time.
        out.write(frame(1, "{\"code\":0}"));
        // the answer pushes the no-data reconnect 30 s on, next to the next heartbeat
        waitForNextDueIn(30000);

        // Closing the center's end lets the reader see the link end and schedule the 5 s
        // reconnect.
        first.close();
        assertReconnects().close();
    }

    @Test
    public void silentLinkIsClosedBeforeReconnecting() throws Exception {
        session("t1");
        connect(center.getLocalPort());
        Socket first = center.accept();
        InputStream in = first.getInputStream();
        assertEquals(0, readCmd(in));
        first.getOutputStream().write(frame(0, "{\"code\":0}"));
        AppTestSupport.waitFor(() -> in.available() > 0, 20000);
        assertEquals(2, readCmd(in));
        // The center sends nothing after the request, so 30 s of idling sends the heartbeat and
        // the client then closes the socket itself. The test sees this as read() returning -1
        // within 5 s, before the reconnect.
        idleFor(30); // the heartbeat, then nothing arrived for 30 s
        assertEquals(1, readCmd(in));
        first.setSoTimeout(5000);
        assertEquals(-1, in.read());
        assertReconnects().close();
    }

    @Test
    public void partialFrameOfClosedLinkIsDropped() throws Exception {
        session("t1");
        connect(center.getLocalPort());
        Socket first = center.accept();
        assertEquals(0, readCmd(first.getInputStream()));
        // Only the first 4 bytes of a frame are sent before the close. The new link must not carry
        // those bytes over, so updates ends up holding only vid 9.
        first.getOutputStream().write(frame(2, "{\"vid\":\"8\"}"), 0, 4);
        Thread.sleep(300);
        first.close();
        Socket second = assertReconnects();
        second.getOutputStream().write(frame(2, "{\"vid\":\"9\"}"));
        AppTestSupport.waitFor(() -> updates.size() == 1, 20000);
        assertEquals("9", updates.get(0).vid);
        second.close();
    }

    @Test
    public void framesArrivingSplitOrJoinedAreParsed() throws Exception {
        session("t1");
        connect(center.getLocalPort());
        Socket s = center.accept();
        assertEquals(0, readCmd(s.getInputStream()));
        byte[] login = frame(0, "{\"code\":0}");
        byte[] a = frame(2, "{\"vid\":\"1\",\"driveStatus\":\"行驶\"}");
        byte[] b = frame(3, "{\"vid\":\"2\"}");
        byte[] c = frame(3, "{\"vid\":\"3\",\"driveStatus\":\"停车\"}");
        // The login answer and three data frames are joined into one byte stream, then written in
        // slices 250 ms apart so each slice arrives by itself.
        byte[] all = new byte[login.length + a.length + b.length + c.length];
        System.arraycopy(login, 0, all, 0, login.length);
        System.arraycopy(a, 0, all, login.length, a.length);
        System.arraycopy(b, 0, all, login.length + a.length, b.length);
        System.arraycopy(c, 0, all, login.length + a.length + b.length, c.length);
        // cuts: inside a's header, inside a's UTF-8 text, inside c's header, inside c's body
        int[] cuts = {login.length + 2, login.length + 32, login.length + a.length + b.length + 4,
                all.length - 5, all.length};
        OutputStream out = s.getOutputStream();
        int from = 0;
        // Every slice but the last ends mid-frame, so the reader must keep partial bytes across
        // reads and also split several frames out of one read. A UTF-8 character cut between reads
        // must still decode whole.
        for (int cut : cuts) {
            out.write(all, from, cut - from);
            out.flush();
            from = cut;
            Thread.sleep(250);
        }
        // Cmd 2 and cmd 3 frames both reach vehicle(...) in arrival order. b carries no
        // driveStatus, so only a and c are checked for one.
        AppTestSupport.waitFor(() -> updates.size() == 3, 20000);
        assertEquals("1", updates.get(0).vid);
        assertEquals("行驶", updates.get(0).driveStatus);
        assertEquals("2", updates.get(1).vid);
        assertEquals("停车", updates.get(2).driveStatus);
        s.close();
    }
}
