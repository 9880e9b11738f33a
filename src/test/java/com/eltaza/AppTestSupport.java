package com.eltaza;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.eltaza.bean.GroupBean;
import com.eltaza.bean.UserBean;
import com.eltaza.bean.VehiclesBean;
import com.eltaza.data.Keys;
import com.eltaza.data.Preferences;
import com.eltaza.data.UserSession;
import com.eltaza.net.TcpCenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import butterknife.internal.DebouncingOnClickListener;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import fleetserver.FleetServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Shared test helpers: the stand-in fleet server, waiting on background work, reading a screen.
 */
public class AppTestSupport {

    /** Starts the stand-in server on free loopback ports and points the app at it. */
    public static FleetServer startServer(Context context, long pushMillis) throws Exception {
        FleetServer server = FleetServer.start(null, 0, 0, pushMillis);
        Preferences.getInstance(context).setStringByKey(Keys.Local_ServerAddress, server.getAddress());
        return server;
    }

    /** GETs a path of the stand-in server's HTTP API and returns the reply body. */
    public static String get(FleetServer server, String path) throws Exception {
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.getHttpPort() + path).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** Logs in over HTTP and keeps the user in the session, as the login pages do. */
    public static UserBean login(FleetServer server, String user, String password, int userType) throws Exception {
        UserBean bean = JSON.parseObject(get(server, "/userLogin?user=" + user + "&password=" + password
                + "&userType=" + userType), UserBean.class);
        UserSession.getInstance().setUserBean(bean);
        return bean;
    }

    /** Logs in and also keeps the user's vehicles in the session, as the vehicle list does. */
    public static UserBean loginWithVehicles(FleetServer server, String user, String password, int userType) throws Exception {
        UserBean bean = login(server, user, password, userType);
        GroupBean group = JSON.parseObject(get(server, "/vehicleGroup?userType=" + userType + "&uid=" + bean.uid
                + "&accessToken=" + bean.accessToken), GroupBean.class);
        Map<String, VehiclesBean> vehicles = new HashMap<>();
        for (VehiclesBean v : group.vehicles) {
            vehicles.put(v.vid, v);
        }
        UserSession.getInstance().setMapVehicles(vehicles);
        return bean;
    }

    /** Points the app at a loopback server that answers every request with HTTP 500 and an HTML page. */
    public static HttpServer startErrorServer(Context context) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(FleetServer.HOST, 0), 5);
        http.createContext("/", ex -> {
            byte[] page = "<html>error</html>".getBytes("UTF-8");
            ex.sendResponseHeaders(500, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        http.start();
        Preferences.getInstance(context).setStringByKey(Keys.Local_ServerAddress,
                FleetServer.HOST + "," + http.getAddress().getPort() + ",1");
        return http;
    }

    /** Geocoder answering "addr lat,lon" for any point (Robolectric's answers nothing), or failing as with no network. */
    @Implements(Geocoder.class)
    public static class FakeGeocoder {
        public static boolean fail;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) throws IOException {
            if (fail) throw new IOException("no network");
            Address address = new Address(Locale.US);
            address.setAddressLine(0, address(lat, lon));
            return Collections.singletonList(address);
        }
    }

    public static String address(double lat, double lon) {
        return String.format(Locale.US, "addr %.5f,%.5f", lat, lon);
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    public static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the visible text views under root, one a line. */
    public static String screenText(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /**
     * ButterKnife's click debouncer is one static flag, set back by a runnable posted to the main
     * looper; a test that ends before that runs (Robolectric drops the queue) leaves every later
     * ButterKnife click dead. Tests that click call this first.
     */
    public static void enableClicks() throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /** Drops the process-wide singletons that outlive one test's application. */
    public static void resetSingletons() throws Exception {
        UserSession.getInstance().clean();
        Field field = TcpCenter.class.getDeclaredField("tcpCenter");
        field.setAccessible(true);
        TcpCenter center = (TcpCenter) field.get(null);
        if (center != null) {
            center.isInitiativeClose = true;
            center.closeConnection();
            field.set(null, null);
        }
    }
}
