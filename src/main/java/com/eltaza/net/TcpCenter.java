/*
 * Keeps one long-lived TCP connection to a "host:port" address, logs in, splits the byte stream
 * into framed packets and keeps the latest RealInfoBean per vehicle id for registered listeners. A
 * reader thread started by initConnection() connects, sends the login packet and feeds each read
 * to splitPackage(), which posts complete frames to the handler. The handler parses them, runs a
 * 30-second heartbeat and a 30-second receive watchdog, and reconnects. cleanConnection() is the
 * single teardown path shared by the reader thread, the handler and sendData(), and it clears the
 * fields whose null state the others test.
 */
package com.eltaza.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;

import com.alibaba.fastjson.JSONObject;
import com.eltaza.bean.RealInfoBean;
import com.eltaza.data.Keys;
import com.eltaza.interfas.RealInfoListener;
import com.eltaza.util.LogSwitch;
import com.eltaza.util.MakePackage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TCP长连接类.
 */
public class TcpCenter {
    /**
     * closeConnection() clears this, so the next getInstance() builds a fresh object.
     */
    private static TcpCenter tcpCenter;

    private String address; // 连接地址
    /**
     * Bytes received but not yet consumed as a whole frame, carried from one read to the next and
     * reset at each new connection.
     */
    private byte[] cache;

    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;

    private ExecutorService executor;

    private List<RealInfoListener> realListeners;// 实时信息监听
    private HashMap<String, RealInfoBean> mapRealInfo; // 车辆实时信息集合
    /**
     * When true, the reader thread schedules no reconnect after the link ends; nothing in this
     * class sets it, so callers own it.
     */
    public boolean isInitiativeClose;

    private final int Flag_HeartBeat = 0; // 心跳包
    private final int Flag_ReceivedData = 1; // 包数据
    private final int Flag_InitConnection = 2; // 初始化连接
    private final int Flag_ConnectionFail = 3; // 连接失败

    private final String TAG = getClass().getSimpleName();

    /**
     * Creates the instance on the first call, and again on the first call after closeConnection()
     * has cleared it.
     */
    public static TcpCenter getInstance() {
        if (tcpCenter == null) {
            tcpCenter = new TcpCenter();
        }
        return tcpCenter;
    }

    private TcpCenter() {
        // The thread policy applies only to the thread that first calls getInstance(), while the
        // VM policy logs leaked SQLite objects process-wide.
        StrictMode.ThreadPolicy.Builder threadBuilder = new StrictMode.ThreadPolicy.Builder();
        threadBuilder.detectDiskReads();
        threadBuilder.detectDiskWrites();
        threadBuilder.detectNetwork();
        StrictMode.setThreadPolicy(threadBuilder.build());
        StrictMode.VmPolicy.Builder VMBuilder = new StrictMode.VmPolicy.Builder();
        VMBuilder.detectLeakedSqlLiteObjects();
        VMBuilder.penaltyLog();
        StrictMode.setVmPolicy(VMBuilder.build());
        mapRealInfo = new HashMap<>();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Flag_HeartBeat:
                    // Sends makeCommon(1) and re-posts itself, giving a heartbeat every 30 s until
                    // cleanConnection() removes the pending message.
                    sendData(new MakePackage().makeCommon(1));
                    handler.sendEmptyMessageDelayed(Flag_HeartBeat, 30 * 1000);
                    break;
                case Flag_ReceivedData:
                    // Each frame cancels and re-arms a 30 s watchdog, so Flag_InitConnection fires
                    // only after 30 s with no frame.
                    handler.removeMessages(Flag_InitConnection);
                    parsePackge(msg.arg1, (byte[]) msg.obj);
                    handler.sendEmptyMessageDelayed(Flag_InitConnection, 30 * 1000);
                    break;
                case Flag_InitConnection:
                    // An open but silent link is closed: its reader thread then ends and schedules
                    // the reconnect.
                    if (socket != null) {
                        cleanConnection();
                    } else {
                        // With no socket, the watchdog or a scheduled retry opens a new connection
                        // to the last address.
                        initConnection(address);
                    }
                    break;
                case Flag_ConnectionFail:
                    // vehicles(null) tells listeners the link failed, as opposed to the map passed
                    // on registration.
                    if (realListeners != null && realListeners.size() > 0) {
                        for (RealInfoListener listener : realListeners) {
                            listener.vehicles(null);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 初始化连接.
     *
     * @param ad: 连接地址.
     */
    public void initConnection(String ad) {
        LogSwitch.i(TAG, "initConnection", "初始化连接");
        address = ad;
        // A new pool on each call; cleanConnection() shuts the previous one down, which lets its
        // running reader finish but accepts no new task.
        executor = Executors.newCachedThreadPool();
        executor.execute(runnable);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            cache = null;
            try {
                // address must be "host:port"; a missing or non-numeric port throws here and takes
                // the same failure path as a refused connection.
                String[] addr = address.split(":");
                socket = new Socket(InetAddress.getByName(addr[0]), Integer.parseInt(addr[1]));
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
                sendData(new MakePackage().makeLogin());
                outputStream.flush();
                // The loop also ends when another thread's cleanConnection() closes the socket:
                // the blocking read then throws, or socket is found null.
                while (socket != null) {
                    byte[] receivedData = new byte[10 * 1024]; // 接收数据缓存数组
                    int len = inputStream.read(receivedData);
                    // -1 means the peer closed the stream; leaving here skips the failure message
                    // but still reconnects below.
                    if (len == -1) {
                        break;
                    }
                    // Trims to the bytes actually read, so splitPackage never sees the unused tail
                    // of the buffer.
                    byte[] realData = new byte[len];
                    System.arraycopy(receivedData, 0, realData, 0, realData.length);
                    splitPackage(realData);
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                LogSwitch.e(TAG, "runnable", e);
                handler.sendEmptyMessage(Flag_ConnectionFail);
            }
            // Runs after both a normal end and an exception, so every reader exit tears down and,
            // unless isInitiativeClose is set, retries after Keys.TimeRetry.
            cleanConnection();
            if (!isInitiativeClose) {
                handler.sendEmptyMessageDelayed(Flag_InitConnection, Keys.TimeRetry);
            }
        }
    };

    /**
     * 分包.
     * 开始（0x28） | 包大小（2byte） | 未用（1byte） | 指令类型（1byte） | 包数据（n byte） | 结束（1byte）
     *
     * @param receivedData: 接收到的数据.
     */
    private void splitPackage(byte[] receivedData) {
        // New bytes are appended to any leftover partial frame before scanning.
        if (cache == null) {
            cache = receivedData;
        } else {
            byte[] all = new byte[cache.length + receivedData.length];
            System.arraycopy(cache, 0, all, 0, cache.length);
            System.arraycopy(receivedData, 0, all, cache.length, receivedData.length);
            cache = all;
        }
        // Under 6 bytes nothing is parsed, and the bytes wait in cache for the next read.
        if (cache.length >= 6) {// 一个包最小长度为6
            int i = 0;
            for (; i < cache.length; ) {
                if (cache[i] == 40) {// 找到包头
                    if ((i + 2) < cache.length) {
                        // Big-endian 16-bit length of the whole frame, start and end bytes
                        // included; the masks stop a high byte's sign from leaking in. Example:
                        // length bytes 0x00 0x0A give 10, so the payload is 10 - 6 = 4 bytes at
                        // offsets 5..8 and the end byte sits at 9.
                        int packLength = ((cache[i + 1] << 8) & 0x0000ffff) + (cache[i + 2] & 0x0000ff);
                        if ((i + packLength) <= cache.length) {
                            byte type = cache[i + 4];
                            byte[] content = new byte[packLength - 6];
                            System.arraycopy(cache, i + 5, content, 0, content.length);
                            Message msg = new Message();
                            msg.what = Flag_ReceivedData;
                            msg.arg1 = type;
                            msg.obj = content;
                            handler.sendMessage(msg);
                            i += packLength;
                            // When the frames end exactly at the buffer end nothing is kept;
                            // otherwise the loop goes on at the next frame's start byte.
                            if (i == cache.length) {
                                cache = null;
                                break;
                            }
                        } else {
                            // An incomplete frame is kept from its start byte onward so the next
                            // read can complete it.
                            byte[] temp = new byte[cache.length - i];
                            System.arraycopy(cache, i, temp, 0, temp.length);
                            cache = temp;
                            break;
                        }
                    } else {
                        // The tail is also kept when the length field is not yet fully received.
                        byte[] temp = new byte[cache.length - i];
                        System.arraycopy(cache, i, temp, 0, temp.length);
                        cache = temp;
                        break;
                    }
                } else {
                    // Any other byte where a frame should start discards the whole buffer,
                    // including later bytes, and framing resumes with the next read.
                    cache = null;
                    break;
                }
            }
        }
    }

    /**
     * Returns the live map that parsePackge() updates, not a copy.
     */
    public HashMap<String, RealInfoBean> getMapRealInfo() {
        if (mapRealInfo == null) {
            mapRealInfo = new HashMap<>();
        }
        return mapRealInfo;
    }

    /**
     * 解析传回的基本信息包.
     *
     * @param type:    消息类型.
     * @param content: 消息内容.
     */
    private void parsePackge(int type, byte[] content) {
        String json = "";
        // Empty content leaves json as an empty string; a decoding failure drops the packet.
        if (content != null && content.length > 0) {
            try {
                json = new String(content, "UTF-8");
                LogSwitch.i(TAG, "parsePackge", json);
            } catch (Exception e) {
                LogSwitch.e(TAG, "parsePackge", e);
                return;
            }
        }
        switch (type) {
            case 0:
                // Type 0 is the login reply: code 0 starts the heartbeat 30 s later and sends
                // makeCommon(2), while any other code is logged and listeners get vehicles(null).
                JSONObject result = JSONObject.parseObject(json);
                int code = result.getInteger("code");
                if (code == 0) {
                    handler.sendEmptyMessageDelayed(Flag_HeartBeat, 30 * 1000);
                    sendData(new MakePackage().makeCommon(2));
                } else {
                    LogSwitch.e(TAG, "parsePackge", result.getString("msg"));
                    if (realListeners != null && realListeners.size() > 0) {
                        for (RealInfoListener listener : realListeners) {
                            listener.vehicles(null);
                        }
                    }
                }
                break;
            case 2:
                RealInfoBean realInfo = null;
                try {
                    realInfo = JSONObject.parseObject(json, RealInfoBean.class);
                } catch (Exception e) {
                    LogSwitch.e(TAG, "parsePackge", e);
                }
                if (realInfo != null) {
                    // Keyed by vid as a string, so a later packet for the same vehicle replaces
                    // the earlier one.
                    mapRealInfo.put(String.valueOf(realInfo.vid), realInfo);
                    if (realListeners != null && realListeners.size() > 0) {
                        for (RealInfoListener listener : realListeners) {
                            listener.vehicle(realInfo);
                        }
                    }
                }
                break;
            // Type 3 is handled like type 2, and every other type is ignored.
            case 3:
                RealInfoBean pushInfo = null;
                try {
                    pushInfo = JSONObject.parseObject(json, RealInfoBean.class);
                } catch (Exception e) {
                    LogSwitch.e(TAG, "parsePackge", e);
                }
                if (pushInfo != null) {
                    mapRealInfo.put(String.valueOf(pushInfo.vid), pushInfo);
                    if (realListeners != null && realListeners.size() > 0) {
                        for (RealInfoListener listener : realListeners) {
                            listener.vehicle(pushInfo);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 发送包.
     *
     * @param pack: 数据包.
     * @return boolean.
     */
    public boolean sendData(byte[] pack) {
        boolean result;
        try {
            // With the link down, outputStream is null, and the resulting exception takes the
            // failure path and returns false.
            outputStream.write(pack);
            outputStream.flush();
            result = true;
        } catch (Exception e) {
            LogSwitch.e(TAG, "sendData", e);
            // Closing the socket ends the reader thread, which schedules the one reconnect.
            if (socket != null) {
                cleanConnection();
            }
            result = false;
        }
        return result;
    }

    /**
     * Synchronized because the reader thread, the handler and sendData() all call it. Pending
     * watchdog and heartbeat messages are removed first so neither fires against a closed link.
     * Each field is nulled only after it closes, and the reader loop, the watchdog and sendData()
     * test that null.
     */
    private synchronized void cleanConnection() {
        handler.removeMessages(Flag_InitConnection);
        handler.removeMessages(Flag_HeartBeat);
        if (socket != null) {
            executor.shutdown();
            try {
                socket.close();// 关闭Socket
                socket = null;
            } catch (Exception e) {
                LogSwitch.e(TAG, "closeConnection", e);
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();// 关闭输入流
                inputStream = null;
            } catch (IOException e) {
                LogSwitch.e(TAG, "closeConnection", e);
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();// 关闭输出流
                outputStream = null;
            } catch (IOException e) {
                LogSwitch.e(TAG, "closeConnection", e);
            }
        }
    }

    /**
     * 连接关闭.
     */
    public void closeConnection() {
        // The reader thread still exits through its reconnect step, so a caller wanting no retry
        // sets isInitiativeClose before calling this.
        cleanConnection();
        tcpCenter = null;
    }

    /**
     * 添加实时数据监听.
     *
     * @param listener: 监听.
     */
    public void addRealInfoListener(RealInfoListener listener) {
        if (realListeners == null) {
            realListeners = new ArrayList<>();
        }
        // A listener already present is not added twice, but every call immediately passes it the
        // current map through vehicles().
        if (listener != null) {
            if (!realListeners.contains(listener)) {
                realListeners.add(listener);
            }
            listener.vehicles(mapRealInfo);
        }
    }

    /**
     * 移除实时数据监听.
     *
     * @param listener: 监听.
     */
    public void removeRealInfoListener(RealInfoListener listener) {
        // A listener that is null or not registered is ignored.
        if (realListeners != null && realListeners.contains(listener)) {
            realListeners.remove(listener);
        }
    }
}
