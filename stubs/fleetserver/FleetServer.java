/*
 * Stand-in for the vendor's fleet platform: its HTTP API and its TCP data center, which the app
 * reaches through the setting Local_ServerAddress = "ip,httpPort,tcpPort". Written from the app's
 * calls alone (the beans in com.eltaza.bean, their callers, TcpCenter and MakePackage), never from
 * the vendor's code. It serves the data file beside it (fleet-data.json: users, a group tree,
 * vehicles with service end dates, track points, repair notes), checks login and token, answers each
 * user for their own vehicles only and computes the report figures from the points in the asked
 * range. It binds to the loopback address only.
 *
 * HTTP (GET, query string, JSON with code 0 or code/msg): /getConfig /userLogin /vehicleGroup
 * /vehicleDetail /updateVehicleData /formMileage /formOil /formTrack /repairsNotes, and the APK the
 * config points to at /apk/wrm.apk.
 * TCP frame: 0x28, length hi, length lo, 0x00, cmd, UTF-8 JSON body, 0x29 (length = whole frame).
 * cmd 0 login {"accessToken"} -> type 0 {"code":0} or {"code","msg"}; cmd 1 heartbeat -> type 1;
 * cmd 2 -> one type 2 RealInfoBean per vehicle (its latest point), then every pushMillis one type 3
 * per vehicle, replaying its track points from the first (dated now), so live changes reach the app.
 *
 * Times in the data are minutes relative to the server's start, so reports over recent days find
 * data whatever the date. Run: java fleetserver.FleetServer httpPort tcpPort [dataFile|-]
 * [pushMillis|off] [version]   (port 0 = any free port; the ports are printed).
 */
package fleetserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class FleetServer {
    public static final String DEFAULT_DATA = "stubs/fleetserver/fleet-data.json";
    public static final String HOST = "127.0.0.1";
    public static final String APK_PATH = "/apk/wrm.apk";
    private static final List<String> CALLS = Arrays.asList("/vehicleGroup", "/vehicleDetail", "/updateVehicleData",
            "/formMileage", "/formOil", "/formTrack", "/repairsNotes");

    private final String dataFile;
    private final int wantedHttpPort, wantedTcpPort;
    private final long pushMillis;
    private volatile int version;
    /** The server's start, to the minute: a point's or a note's "t" is minutes from it. */
    private final long base;

    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> groups = new LinkedHashMap<>();
    private final Map<String, JSONObject> vehicles = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> points = new HashMap<>();
    private JSONArray repairs;
    private final Map<String, String> tokenUser = new ConcurrentHashMap<>();
    private final Map<String, String> userToken = new ConcurrentHashMap<>();
    private final byte[] apk = new byte[256 * 1024];

    private HttpServer http;
    private ServerSocket tcp;
    private ExecutorService pool;
    private ScheduledExecutorService timer;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();

    public FleetServer(String dataFile, int httpPort, int tcpPort, long pushMillis) {
        this(dataFile, httpPort, tcpPort, pushMillis, 1);
    }

    /**
     * @param dataFile   null = DEFAULT_DATA (relative to the working directory)
     * @param pushMillis period of the type 3 pushes; 0 or less = no pushes
     * @param version    the version /getConfig answers (the app's versionCode is 1: above it offers an update)
     */
    public FleetServer(String dataFile, int httpPort, int tcpPort, long pushMillis, int version) {
        this.dataFile = dataFile == null ? DEFAULT_DATA : dataFile;
        this.wantedHttpPort = httpPort;
        this.wantedTcpPort = tcpPort;
        this.pushMillis = pushMillis;
        this.version = version;
        this.base = System.currentTimeMillis() / 60000 * 60000;
        apk[0] = 'P';
        apk[1] = 'K';
        apk[2] = 3;
        apk[3] = 4;
    }

    public static FleetServer start(String dataFile, int httpPort, int tcpPort, long pushMillis) throws IOException {
        return new FleetServer(dataFile, httpPort, tcpPort, pushMillis).start();
    }

    public static FleetServer start(String dataFile, int httpPort, int tcpPort, long pushMillis, int version)
            throws IOException {
        return new FleetServer(dataFile, httpPort, tcpPort, pushMillis, version).start();
    }

    public synchronized FleetServer start() throws IOException {
        load();
        InetAddress lo = InetAddress.getByName(HOST);
        pool = Executors.newCachedThreadPool(daemon());
        http = HttpServer.create(new InetSocketAddress(lo, wantedHttpPort), 50);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        tcp = new ServerSocket(wantedTcpPort, 50, lo);
        pool.execute(this::acceptLoop);
        timer = Executors.newSingleThreadScheduledExecutor(daemon());
        if (pushMillis > 0) {
            timer.scheduleAtFixedRate(this::push, pushMillis, pushMillis, TimeUnit.MILLISECONDS);
        }
        return this;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        try {
            if (tcp != null) tcp.close();
        } catch (IOException ignored) {
        }
        for (Conn c : conns) c.close();
        if (timer != null) timer.shutdownNow();
        if (pool != null) pool.shutdownNow();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getTcpPort() {
        return tcp.getLocalPort();
    }

    /** The value to save as Local_ServerAddress: "127.0.0.1,httpPort,tcpPort". */
    public String getAddress() {
        return HOST + "," + getHttpPort() + "," + getTcpPort();
    }

    /** The time the data's "t" offsets count from (ms). */
    public long getBaseTime() {
        return base;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    private static ThreadFactory daemon() {
        return r -> {
            Thread t = new Thread(r, "fleetserver");
            t.setDaemon(true);
            return t;
        };
    }

    // ------------------------------------------------------------------ data

    private void load() throws IOException {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        for (Object o : data.getJSONArray("users")) users.put(((JSONObject) o).getString("user"), (JSONObject) o);
        for (Object o : data.getJSONArray("groups")) groups.put(((JSONObject) o).getString("gid"), (JSONObject) o);
        for (Object o : data.getJSONArray("vehicles")) {
            JSONObject v = (JSONObject) o;
            vehicles.put(v.getString("vid"), v);
            List<JSONObject> ps = new ArrayList<>();
            JSONArray arr = v.getJSONArray("points");
            if (arr != null) for (Object p : arr) ps.add((JSONObject) p);
            ps.sort((a, b) -> Long.compare(a.getLongValue("t"), b.getLongValue("t")));
            points.put(v.getString("vid"), ps);
        }
        repairs = data.containsKey("repairs") ? data.getJSONArray("repairs") : new JSONArray();
    }

    private long time(JSONObject o) {
        return base + o.getLongValue("t") * 60000L;
    }

    private static String fmt(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    private static String oneDecimal(double d) {
        return String.format(Locale.US, "%.1f", d);
    }

    /** Groups the user sees: their gids and everything below them, in data order. */
    private List<JSONObject> groupsOf(JSONObject u) {
        Set<String> seen = new HashSet<>();
        JSONArray gids = u.getJSONArray("gids");
        if (gids != null) for (Object g : gids) seen.add(String.valueOf(g));
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JSONObject g : groups.values()) {
                if (!seen.contains(g.getString("gid")) && seen.contains(g.getString("pid"))) {
                    seen.add(g.getString("gid"));
                    grew = true;
                }
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : groups.values()) if (seen.contains(g.getString("gid"))) out.add(g);
        return out;
    }

    /** Vehicles the user sees: those in their groups plus their own vids. */
    private List<JSONObject> vehiclesOf(JSONObject u) {
        Set<String> gids = new HashSet<>();
        for (JSONObject g : groupsOf(u)) gids.add(g.getString("gid"));
        JSONArray vids = u.getJSONArray("vids");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : vehicles.values()) {
            if (gids.contains(v.getString("gid")) || (vids != null && vids.contains(v.getString("vid")))) out.add(v);
        }
        return out;
    }

    private LocalDate serviceEnd(JSONObject v) {
        Object end = v.get("serviceEnd");
        if (end instanceof Number) {
            LocalDate start = new Date(base).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            return start.plusDays(((Number) end).longValue());
        }
        return LocalDate.parse(String.valueOf(end));
    }

    private JSONObject userOf(String token) {
        String name = token == null ? null : tokenUser.get(token);
        return name == null ? null : users.get(name);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals(APK_PATH)) {
                send(ex, 200, "application/vnd.android.package-archive", apk);
                return;
            }
            Object reply;
            try {
                reply = answer(path, query(ex.getRequestURI().getRawQuery()));
            } catch (RuntimeException e) {
                reply = err(9, "服务器错误: " + e);
            }
            int status = reply == null ? 404 : 200;
            if (reply == null) reply = err(404, "未知接口: " + path);
            send(ex, status, "application/json;charset=UTF-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            try {
                q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (Exception ignored) {
            }
        }
        return q;
    }

    /** An ordered JSON object from key, value pairs. */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject err(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    private synchronized Object answer(String path, Map<String, String> q) {
        if (path.equals("/getConfig")) {
            return obj("code", 0, "status", 0, "version", version, "url", "http://" + HOST + ":" + getHttpPort() + APK_PATH);
        }
        if (path.equals("/userLogin")) return login(q);
        if (!CALLS.contains(path)) return null;
        JSONObject u = userOf(q.get("accessToken"));
        if (u == null) return err(2, "登录已失效,请重新登录");
        if (path.equals("/vehicleGroup")) {
            if (q.get("uid") != null && !q.get("uid").equals(u.getString("uid"))) return err(2, "用户信息不符,请重新登录");
            JSONArray gs = new JSONArray(), vs = new JSONArray();
            for (JSONObject g : groupsOf(u)) gs.add(obj("gid", g.get("gid"), "pid", g.get("pid"), "gName", g.get("gName")));
            for (JSONObject v : vehiclesOf(u)) {
                vs.add(obj("vid", v.get("vid"), "plateNo", v.get("plateNo"), "gid", v.get("gid"), "terNo", v.get("terNo"),
                        "terType", v.get("terType"), "sim", v.get("sim"),
                        "valid", ChronoUnit.DAYS.between(LocalDate.now(), serviceEnd(v))));
            }
            return obj("code", 0, "msg", "", "groups", gs, "vehicles", vs);
        }
        if (path.equals("/repairsNotes")) return repairNotes(u);
        JSONObject v = null;
        for (JSONObject x : vehiclesOf(u)) if (x.getString("vid").equals(q.get("vid"))) v = x;
        if (v == null) return err(3, "无此车辆或无权查看");
        if (path.equals("/vehicleDetail")) return detail(v);
        if (path.equals("/updateVehicleData")) {
            String tel = q.get("ownerTell");
            if (tel == null || !tel.matches("\\d{11,}")) return err(4, "电话号码格式错误");
            v.put("ownerTell", tel);
            return detail(v);
        }
        long start, end;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            f.setLenient(false);
            start = f.parse(String.valueOf(q.get("start"))).getTime();
            end = f.parse(String.valueOf(q.get("end"))).getTime();
        } catch (ParseException e) {
            return err(4, "时间格式错误,应为 yyyy-MM-dd HH:mm:ss");
        }
        if (end < start) return err(4, "结束时间不能早于开始时间");
        List<JSONObject> ps = new ArrayList<>();
        for (JSONObject p : points.get(v.getString("vid"))) if (time(p) >= start && time(p) <= end) ps.add(p);
        if (path.equals("/formMileage")) return mileage(ps);
        if (path.equals("/formOil")) return oil(ps);
        if (path.equals("/formTrack")) return track(ps);
        return null;
    }

    private JSONObject login(Map<String, String> q) {
        String name = q.get("user");
        JSONObject u = name == null ? null : users.get(name);
        if (u == null || !u.getString("password").equals(q.get("password"))) return err(1, "用户名或密码错误");
        int type = u.getIntValue("userType");
        if (q.get("userType") != null && !q.get("userType").equals(String.valueOf(type))) {
            return err(1, type == 0 ? "该账号为企业用户,请使用企业登录" : "该账号为个人用户,请使用个人登录");
        }
        String token = userToken.computeIfAbsent(name, k -> UUID.randomUUID().toString().replace("-", ""));
        tokenUser.put(token, name);
        return obj("code", 0, "msg", "登录成功", "user", name, "uid", u.getString("uid"), "accessToken", token,
                "userType", type, "isAdmin", u.getBooleanValue("isAdmin"),
                "httpServer", "http://" + HOST + ":" + getHttpPort(), "tcpServer", HOST + ":" + getTcpPort());
    }

    private JSONObject detail(JSONObject v) {
        JSONObject g = groups.get(v.getString("gid"));
        return obj("code", 0, "msg", "", "vehType", v.get("vehType"), "plateNo", v.get("plateNo"),
                "ownerName", v.get("ownerName"), "vehColor", v.get("vehColor"), "ownerTell", v.get("ownerTell"),
                "groupName", g == null ? "" : g.get("gName"), "endServiceDate", serviceEnd(v).toString(),
                "terNo", v.get("terNo"), "terType", v.get("terType"), "SIM", v.get("sim"), "installDate", v.get("installDate"));
    }

    private JSONObject repairNotes(JSONObject u) {
        Map<String, JSONObject> mine = new HashMap<>();
        for (JSONObject v : vehiclesOf(u)) mine.put(v.getString("vid"), v);
        JSONArray notes = new JSONArray();
        for (Object o : repairs) {
            JSONObject r = (JSONObject) o;
            JSONObject v = mine.get(r.getString("vid"));
            if (v == null) continue;
            JSONArray detail = new JSONArray();
            for (Object d : r.getJSONArray("detail")) {
                detail.add(obj("handleDate", fmt(time((JSONObject) d)), "content", ((JSONObject) d).get("content")));
            }
            notes.add(obj("status", r.getIntValue("status"), "plateNo", v.get("plateNo"), "date", fmt(time(r)),
                    "type", r.getIntValue("type"), "detail", detail));
        }
        return obj("code", 0, "msg", "", "notes", notes);
    }

    /** Per calendar day: its first and last point in range, the driving time (the spans that end at a driving
     *  point, as the park durations read) and the distance driven (odometer steps). */
    private JSONObject mileage(List<JSONObject> ps) {
        Map<String, JSONObject> days = new LinkedHashMap<>();
        double total = 0;
        for (int i = 0; i < ps.size(); i++) {
            long t = time(ps.get(i));
            String day = fmt(t).substring(0, 10);
            JSONObject d = days.get(day);
            if (d == null) days.put(day, d = obj("time", 0L, "start", fmt(t), "end", fmt(t), "mileage", 0.0));
            d.put("end", fmt(t));
            if (i > 0 && ps.get(i).getIntValue("s") == 1) d.put("time", d.getLongValue("time") + t - time(ps.get(i - 1)));
            double step = i == 0 ? 0 : ps.get(i).getDoubleValue("km") - ps.get(i - 1).getDoubleValue("km");
            if (step > 0) {
                d.put("mileage", d.getDoubleValue("mileage") + step);
                total += step;
            }
        }
        JSONArray notes = new JSONArray();
        for (JSONObject d : days.values()) {
            d.put("mileage", oneDecimal(d.getDoubleValue("mileage")) + "km");
            d.put("time", duration(d.getLongValue("time")));
            notes.add(d);
        }
        return obj("code", 0, "msg", "", "mileageTotal", oneDecimal(total) + "km", "notes", notes);
    }

    /** Oil: a rise of 5 L or more is a refuel; a fall of 5 L or more without moving is a drop; other falls are use. */
    private JSONObject oil(List<JSONObject> ps) {
        double used = 0, dist = 0, added = 0, dropped = 0;
        JSONArray adds = new JSONArray(), drops = new JSONArray();
        for (int i = 1; i < ps.size(); i++) {
            JSONObject p = ps.get(i), prev = ps.get(i - 1);
            double dOil = p.getDoubleValue("oil") - prev.getDoubleValue("oil");
            double dKm = p.getDoubleValue("km") - prev.getDoubleValue("km");
            if (dKm > 0) dist += dKm;
            JSONObject at = obj("date", fmt(time(p)), "lon", p.getDoubleValue("lon"), "lat", p.getDoubleValue("lat"));
            if (dOil >= 5) {
                adds.add(at.fluentPut("status", "加油" + oneDecimal(dOil) + "L"));
                added += dOil;
            } else if (dOil <= -5 && dKm < 0.5) {
                drops.add(at.fluentPut("status", "减油" + oneDecimal(-dOil) + "L"));
                dropped -= dOil;
            } else if (dOil < 0) {
                used -= dOil;
            }
        }
        boolean any = !ps.isEmpty();
        return obj("code", 0, "msg", any ? "" : "无数据",
                "startTime", any ? fmt(time(ps.get(0))) : "-", "endTime", any ? fmt(time(ps.get(ps.size() - 1))) : "-",
                "mileageTotal", oneDecimal(dist) + "km", "takeOilTotal", oneDecimal(used) + "L",
                "averageTakeOil", dist > 0 ? oneDecimal(used * 100 / dist) + "L/100km" : "-",
                "add", obj("status", adds.isEmpty() ? "无" : "共" + adds.size() + "次," + oneDecimal(added) + "L", "data", adds),
                "reduce", obj("status", drops.isEmpty() ? "无" : "共" + drops.size() + "次," + oneDecimal(dropped) + "L", "data", drops));
    }

    /** The points in range; a run of two or more parked points becomes one park point (date "start~end"). */
    private JSONObject track(List<JSONObject> ps) {
        JSONArray notes = new JSONArray();
        for (int i = 0; i < ps.size(); i++) {
            JSONObject p = ps.get(i);
            JSONObject item = obj("velocity", p.getIntValue("v") + "km/h", "date", fmt(time(p)),
                    "latitude", p.getDoubleValue("lat"), "longitude", p.getDoubleValue("lon"), "angle", p.getIntValue("a"),
                    "status", p.getIntValue("s"), "oilLeave", oneDecimal(p.getDoubleValue("oil")) + "L",
                    "mileage", oneDecimal(p.getDoubleValue("km")) + "km", "alarm", alarm(p), "vehicleStatus", vehicleStatus(p), "park", "");
            int k = i;
            while (p.getIntValue("s") == 0 && k + 1 < ps.size() && ps.get(k + 1).getIntValue("s") == 0) k++;
            if (k > i) {
                long from = time(p), to = time(ps.get(k));
                item.put("date", fmt(from) + "~" + fmt(to));
                item.put("park", duration(to - from));
                i = k;
            }
            notes.add(item);
        }
        return obj("code", 0, "msg", notes.isEmpty() ? "无数据" : "", "notes", notes);
    }

    private static String duration(long millis) {
        long m = millis / 60000, d = m / 1440, h = m % 1440 / 60;
        return (d > 0 ? d + "天" : "") + (d > 0 || h > 0 ? h + "小时" : "") + m % 60 + "分";
    }

    private static String alarm(JSONObject p) {
        return p.getString("alarm") == null ? "" : p.getString("alarm");
    }

    private static String vehicleStatus(JSONObject p) {
        if (p.getString("vs") != null) return p.getString("vs");
        int s = p.getIntValue("s");
        return s == 1 ? "ACC开" : s == 0 ? "ACC关" : "终端离线";
    }

    /** A RealInfoBean of one point. */
    private JSONObject real(String vid, JSONObject p, long when) {
        int s = p.getIntValue("s");
        return obj("vid", vid, "longitude", p.getDoubleValue("lon"), "latitude", p.getDoubleValue("lat"), "date", fmt(when),
                "status", s, "lastPoint", s == 2 ? 1 : 0, "velocity", p.getIntValue("v") + "km/h",
                "oil", oneDecimal(p.getDoubleValue("oil")) + "L", "location", p.containsKey("loc") ? p.getIntValue("loc") : 1,
                "angle", p.getIntValue("a"), "mileage", oneDecimal(p.getDoubleValue("km")) + "km", "alarm", alarm(p),
                "vehicleStatus", vehicleStatus(p), "driveStatus", s == 1 ? "行驶" : s == 0 ? "停车" : "离线");
    }

    // ------------------------------------------------------------------ TCP

    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try {
                Conn c = new Conn(tcp.accept());
                conns.add(c);
                pool.execute(c);
            } catch (IOException e) {
                return;
            } catch (RuntimeException e) {
                return; // pool shut down
            }
        }
    }

    /** Every pushMillis: each connection that asked for data gets its vehicles' next points as type 3. */
    private void push() {
        for (Conn c : conns) {
            if (!c.live) continue;
            int step = c.step++;
            for (JSONObject v : vehiclesOf(c.user)) {
                List<JSONObject> ps = points.get(v.getString("vid"));
                if (!ps.isEmpty()) c.send(3, real(v.getString("vid"), ps.get(step % ps.size()), System.currentTimeMillis()));
            }
        }
    }

    private class Conn implements Runnable {
        final Socket socket;
        volatile JSONObject user;
        volatile boolean live;
        int step;

        Conn(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                for (int b; (b = in.read()) >= 0; ) {
                    if (b != 0x28) continue; // resync on the frame start
                    int len = in.readUnsignedShort();
                    in.readUnsignedByte();
                    int cmd = in.readUnsignedByte();
                    byte[] body = new byte[Math.max(0, len - 6)];
                    in.readFully(body);
                    in.readUnsignedByte(); // 0x29
                    frame(cmd, new String(body, StandardCharsets.UTF_8));
                }
            } catch (IOException | RuntimeException ignored) {
            }
            close();
        }

        void frame(int cmd, String body) {
            if (cmd == 0) {
                JSONObject login = body.isEmpty() ? null : JSON.parseObject(body);
                JSONObject u = userOf(login == null ? null : login.getString("accessToken"));
                if (u == null) {
                    send(0, err(2, "令牌无效,请重新登录"));
                } else {
                    user = u;
                    send(0, obj("code", 0));
                }
            } else if (cmd == 1) {
                send(1, obj("code", 0));
            } else if (cmd == 2) {
                if (user == null) {
                    send(0, err(2, "未登录"));
                    return;
                }
                for (JSONObject v : vehiclesOf(user)) {
                    List<JSONObject> ps = points.get(v.getString("vid"));
                    if (!ps.isEmpty()) {
                        JSONObject last = ps.get(ps.size() - 1);
                        send(2, real(v.getString("vid"), last, time(last)));
                    }
                }
                live = true;
            }
        }

        synchronized void send(int type, JSONObject body) {
            byte[] b = body.toJSONString().getBytes(StandardCharsets.UTF_8);
            byte[] f = new byte[b.length + 6];
            f[0] = 0x28;
            f[1] = (byte) (f.length >> 8);
            f[2] = (byte) f.length;
            f[4] = (byte) type;
            System.arraycopy(b, 0, f, 5, b.length);
            f[f.length - 1] = 0x29;
            try {
                OutputStream out = socket.getOutputStream();
                out.write(f);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            live = false;
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ------------------------------------------------------------------ command line

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java fleetserver.FleetServer httpPort tcpPort [dataFile|-] [pushMillis|off] [version]");
            System.exit(2);
        }
        String file = args.length > 2 && !args[2].equals("-") ? args[2] : DEFAULT_DATA;
        long push = args.length > 3 ? (args[3].equals("off") ? 0 : Long.parseLong(args[3])) : 3000;
        int version = args.length > 4 ? Integer.parseInt(args[4]) : 1;
        FleetServer s = start(file, Integer.parseInt(args[0]), Integer.parseInt(args[1]), push, version);
        System.out.println("fleet server: data " + file + ", push " + (push > 0 ? push + " ms" : "off") + ", version " + version);
        System.out.println("HTTP http://" + HOST + ":" + s.getHttpPort() + "/");
        System.out.println("TCP  " + HOST + ":" + s.getTcpPort());
        System.out.println("Local_ServerAddress = " + s.getAddress());
        new CountDownLatch(1).await();
    }
}
