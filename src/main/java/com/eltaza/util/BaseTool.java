/*
 * Device, package and formatting helpers for an Android app: address validation, soft-keyboard
 * control, screen and window measurements, a device hardware-address lookup, package metadata and
 * signature checks, hashing, traffic counting and bitmap scaling. Most methods keep no state and
 * take a Context on each call. getNetState is the exception: it keeps the last traffic reading in
 * an instance field, so successive calls on the same object compute differences. getHardwareInfo
 * assembles getScreenInfo and getMacAddress into one text report, so it shares their side effects,
 * including the possible creation of mac.txt in the app files directory.
 */
package com.eltaza.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.TrafficStats;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共工具集合
 */
public class BaseTool {

    /**
     * Simple class name, used as the log tag for the LogSwitch calls in this class.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * 检查IP地址合法性
     *
     * @param address IP地址
     * @return 合法则返回该地址，否则为空
     */
    public String isAddress(String address) {
        if (null != address) {
            String ipAddress = "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\."
                    + "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\."
                    + "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\."
                    + "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])";
            // 匹配地址
            Pattern pattern = Pattern.compile(ipAddress);
            // 获取匹配
            Matcher matcher = pattern.matcher(address);
            if (matcher.matches()) {
                return address;
            }
        }
        return null;
    }

    /***
     * 显示键盘
     * @param context 上下文
     * @param editText 编辑框对象
     */
    public void showKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /***
     * 隐藏键盘
     * @param context 上下文
     * @param editText 编辑框对象
     */
    public void hiddenKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes through the window that holds editText rather than the view itself; flag 0
        // adds no extra hiding conditions.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /***
     * 获取屏幕相关信息
     * @param context 上下文
     * @return 返回获取到的信息数据字符串
     */
    public String getScreenInfo(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        //得到手机屏幕物理像素
        String numStr = dm.widthPixels + "x" + dm.heightPixels;
        //得到手机屏幕比例
        float density = context.getResources().getDisplayMetrics().density;

        //构建字符串
        numStr = "PX:" + numStr;
        // Pixel sizes are divided by density and truncated by the casts, e.g. 1080x1920 at density
        // 3.0 gives "PX:1080x1920\tDP:360x640", and 1080 px at density 2.75 gives 392 dp.
        numStr += "\tDP:" + (int)(dm.widthPixels / density);
        numStr += "x" + (int) (dm.heightPixels / density);
        return numStr;
    }

    /***
     * 获取网卡地址
     * @param context 上下文
     * @return 返回网络地址
     */
    public String getMacAddress(Context context) {
        // Three stages: an interface scan, a wlan0 lookup, then a value kept in mac.txt. Each
        // later stage runs only if the earlier ones left null or one of the two fixed strings
        // tested after them.
        String strMacAddr = null;
        try {

            Enumeration<NetworkInterface> interfaces = NetworkInterface
                    .getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces
                        .nextElement();

                Enumeration<InetAddress> ipEnumeration = networkInterface.getInetAddresses();

                while (ipEnumeration.hasMoreElements()) {
                    InetAddress ip = ipEnumeration.nextElement();
                    // Only non-loopback addresses whose text has no ':' are used, which excludes
                    // IPv6 forms.
                    if (!ip.isLoopbackAddress()) {
                        String address = ip.getHostAddress();
                        if (!address.contains(":")) {
                            byte[] addr = NetworkInterface.getByInetAddress(ip).getHardwareAddress();
                            if (addr != null && addr.length > 0) {
                                // Each byte becomes two uppercase hex digits joined by colons,
                                // e.g. six bytes give "0A:1B:2C:3D:4E:5F".
                                StringBuilder buf = new StringBuilder();
                                for (int i = 0; i < addr.length; i++) {
                                    buf.append(String.format("%02X", addr[i]));
                                    if (i < addr.length - 1) {
                                        buf.append(":");
                                    }
                                }
                                strMacAddr = buf.toString().toUpperCase();
                                // break leaves only the inner address loop; the outer loop goes
                                // on, so a later interface with a hardware address overwrites the
                                // value and the last match wins.
                                break;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // An exception during the scan is logged and keeps whatever value was already found.
            LogSwitch.e(TAG, e);
        }

        if(strMacAddr == null || strMacAddr.equals("02:00:00:00:00:00")
                || strMacAddr.equals("00:00:00:00:00:00")) {
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface networkInterface : all) {
                    // Every interface named wlan0, compared case-insensitively, is read. An
                    // exception in this stage discards any value and sends control on to the file
                    // stage.
                    if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = networkInterface.getHardwareAddress();
                        if (macBytes != null) {
                            StringBuilder macBuilder = new StringBuilder();
                            for (int i = 0; i < macBytes.length; i++) {
                                macBuilder.append(String.format("%02X", macBytes[i]));
                                if (i < macBytes.length - 1) {
                                    macBuilder.append(":");
                                }
                            }
                            strMacAddr = macBuilder.toString().toUpperCase();
                        }
                    }
                }
            } catch (Exception e) {
                LogSwitch.e(TAG, e);
                strMacAddr = null;
            }
        }

        //如果获取不到，则在appdir创建一个自定义的wifi地址
        if(strMacAddr == null || strMacAddr.equals("02:00:00:00:00:00")
                || strMacAddr.equals("00:00:00:00:00:00")) {
            // The file is in the app's private files directory, so a generated value is reused by
            // later calls and app restarts until the app data is cleared.
            File mac = new File(context.getFilesDir(), "mac.txt");
            StringBuilder builder = new StringBuilder();
            //读取已保存的地址，不存在或为空则创建新的wifi地址
            try {
                // length() is 0 both for an empty file and for a missing one, so both go to
                // generation. A non-empty file supplies its first line as is, with no format
                // check.
                if(mac.length() > 0) {
                    FileInputStream fis = new FileInputStream(mac);
                    InputStreamReader reader = new InputStreamReader(fis);
                    BufferedReader br = new BufferedReader(reader);
                    builder.append(br.readLine());
                    br.close();
                    reader.close();
                    fis.close();
                    strMacAddr = builder.toString();
                } else if(mac.exists() || mac.createNewFile()){
                    // Six random byte values are formatted and prefixed with "FF:", giving seven
                    // colon-separated groups. The result overwrites the file so later calls read
                    // it back.
                    for (int i = 0; i < 6; i++) {
                        builder.append(String.format("%02X", (int) (Math.random() * 255)));
                        if(i < 5) {
                            builder.append(":");
                        }
                    }
                    strMacAddr = "FF:" + builder.toString().toUpperCase();

                    FileOutputStream fos = new FileOutputStream(mac, false);
                    fos.write(strMacAddr.getBytes());
                    fos.close();
                }
            } catch (Exception e) {
                // If reading or writing throws, a fresh random value with the "EE:" prefix is
                // returned without being saved, so it can differ on each call.
                LogSwitch.e(TAG, e);
                for (int i = 0; i < 6; i++) {
                    builder.append(String.format("%02X", (int) (Math.random() * 255)));
                    if(i < 5) {
                        builder.append(":");
                    }
                }
                strMacAddr = "EE:" + builder.toString().toUpperCase();
            }
        }
        return strMacAddr;
    }

    /**
     * 获取当前版本信息
     *
     * @param context 上下文
     * @return 返回获取的信息数组[0]名字[1]版本号
     */
    public String[] getVertion(Context context) {
        // Both entries stay null when the package lookup fails. On success [0] is versionName,
        // which may itself be null, and [1] is versionCode as decimal text.
        String[] temp = new String[2];
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            temp[0] = pi.versionName;
            temp[1] = String.valueOf(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            LogSwitch.e(TAG, "getVertion", e);
        }

        return temp;
    }

    /**
     * 获取当前手机屏幕分辨率大小   像素单位PX
     *
     * @param context Activity(上下文)
     * @return 返回的屏幕大小，格式：width x height
     */
    public String getScreenSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        // context must be an Activity; for any other Context the cast throws ClassCastException.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * 获取当前手机屏幕分辨率大小   像素单位PX
     *
     * @param context Activity(上下文)
     * @return 返回的屏幕大小，格式：int[0]-width, int[1]-height
     */
    public int[] getScreenArray(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Same Activity requirement as getScreenSize; returns the pixel size as {width, height}.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * 获取当前屏幕可见高度
     *
     * @param context Activity(上下文)
     * @return 当前屏幕可见高度
     */
    public int getDisplayHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        Rect outRect1 = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1);
        // The top of the visible frame is subtracted from the full pixel height, e.g. 1920 − 72 =
        // 1848 when the visible area starts 72 px down.
        return screenHeight - outRect1.top;
    }

    /**
     * 获取当前屏幕状态栏高度
     *
     * @param context Activity(上下文)
     * @return 当前屏幕状态栏高度
     */
    public int getStatusBarHeight(Context context) {
        Rect outRect1 = new Rect();
        Activity activity = (Activity) context;
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1);    // 状态栏高度
        // The top edge of the visible frame equals the status bar height only when that bar sits
        // above the window's visible area.
        return outRect1.top;
    }

    /**
     * 获取当前所选字符串的MD5密文
     *
     * @param original 需要加密的字符串
     * @return MD5密文
     */
    public String stringToMD5(String original) {
        // On any failure the input itself is returned, so a null input comes back as null through
        // the caught exception.
        String result = original;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] message = md.digest(original.getBytes("UTF-8"));
            StringBuilder buffer = new StringBuilder(message.length * 2);
            for (byte aMessage : message) {
                // Bytes below 0x10 get a leading zero, so each byte yields exactly two lowercase
                // hex digits (0x0A becomes "0a") and the digest is 32 characters.
                if ((aMessage & 0xff) < 0x10) {
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(aMessage & 0xff));
            }
            result = buffer.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /***
     * 获取当前包cloudlife标签中所代表渠道
     *
     * @param context 上下文
     * @return 返回获取的数据，如果获取失败或未获取数据，则为空
     */
    public String getChannelName(Context context) {
        // NOTE 获取自定义渠道号
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A value of any type under the "cloudlife" key is converted with toString, so an
            // integer becomes its decimal text. A missing bundle, a missing key or a failed lookup
            // all give "".
            Object data = appInfo.metaData == null ? null : appInfo.metaData.get("cloudlife");
            if (data != null) {
                return data.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogSwitch.e(TAG, "getChannelName", e);
        }
        return "";
    }

    /**
     * 获取系统硬件信息
     *
     * @param context 上下文
     * @return 返回相关信息
     */
    public String getHardwareInfo(Context context) {
        // The package name is added before the try, so it appears even when the version lookup
        // fails; in that case both version lines are left out.
        String infos = "软件包名:" + context.getPackageName() + "\n";
        try {
            // 软件版本
            String pkName = context.getPackageName();
            String versionName = context.getPackageManager().getPackageInfo(
                    pkName, 0).versionName;
            int versionCode = context.getPackageManager()
                    .getPackageInfo(pkName, 0).versionCode;
            infos += "软件版本:" + versionName + "\n";
            infos += "代码版本:" + versionCode + "\n";
        } catch (Exception e) {
            LogSwitch.e(TAG, "getHardwareInfo", e);
        }
        // 手机硬件信息
        infos += "手机品牌:" + Build.BRAND + "\n";
        infos += "手机型号:" + Build.MODEL + "\n";
        infos += "屏幕大小:" + getScreenInfo(context) + "\n";
        infos += "系统版本:" + Build.VERSION.RELEASE;

        infos += " (SDK:" + Build.VERSION.SDK_INT + ")" + "\n";
        // This may create or read mac.txt through getMacAddress.
        infos += "物理地址:" + getMacAddress(context) + "\n";
        return infos;
    }

    /**
     * 网络数据状态
     *
     * @return 返回两次调用之间的接收速率
     */
    private long lastNetState;

    public String getNetState(boolean init) {
        String returnState = "0b/s";
        DecimalFormat df = new DecimalFormat("#0.00");
        long curState;
        // If per-UID receive counting is unsupported, the reading is forced to 0. Otherwise the
        // device-wide received total is used, not this app's own count.
        if (TrafficStats.getUidRxBytes(android.os.Process.myUid()) == TrafficStats.UNSUPPORTED)
            curState = 0;
        else
            curState = TrafficStats.getTotalRxBytes();
        // init=true only records the baseline and returns "0b/s". Later calls return the
        // difference since the previous call and move the baseline, so the figure is per second
        // only when called once a second.
        if (init) {
            lastNetState = curState;
        } else {
            long state = curState - lastNetState;
            lastNetState = curState;
            // Under 1000 bytes the raw count is shown. Otherwise KiB with no decimals, e.g. 2048
            // gives "2K/s" and 1000 gives "1K/s"; then MiB or GiB with two decimals. A difference
            // of 1000 GiB or more leaves "0b/s".
            if (state < 1000)
                returnState = state + "b/s";
            else if (state / 1024f < 1000)
                returnState = new DecimalFormat("#0").format(state / 1024f) + "K/s";
            else if (state / 1024f / 1024f < 1000)
                returnState = df.format(state / 1024f / 1024f) + "M/s";
            else if (state / 1024f / 1024f / 1024f < 1000)
                returnState = df.format(state / 1024f / 1024f / 1024f) + "G/s";
        }
        return returnState;
    }

    /***
     * 判断当前应用签名是否正确，防止篡改
     * @param context 上下文
     * @return 签名是否正确
     */
    public boolean isRightKey(Context context) {
        // Scans the installed packages for this app's own entry, parses its first signature as an
        // X.509 certificate and compares the decimal serial number with the fixed string. Only an
        // exact match sets true and ends the loop.
        boolean flag = false;
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        for (PackageInfo packageInfo : packages) {
            String packageName = packageInfo.packageName;
            if (!packageName.equals(context.getPackageName())) {
                continue;
            }
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                ByteArrayInputStream tmpStream = new ByteArrayInputStream(
                        packageInfo.signatures[0].toByteArray());
                X509Certificate cert = (X509Certificate) cf
                        .generateCertificate(tmpStream);
                tmpStream.close();
                BigInteger i = cert.getSerialNumber();
                if (!i.toString().trim().equals("106441570")) {
                    continue;
                }
                flag = true;
            } catch (Exception e) {
                LogSwitch.e(TAG, "isRightKey", e);
                // A parse failure or a serial mismatch moves on to the remaining packages, none of
                // which share this name, so the result stays false.
                continue;
            }
            break;
        }
        return flag;
    }

    /***
     * 判断当前应用是否已经安装
     * @param context 上下文
     * @param packagename 包名
     * @return 是否已安装该应用
     */
    public boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException marks the package as absent; its stack trace is printed rather
            // than logged through LogSwitch.
            packageInfo = null;
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /***
     * 重新给一张图定宽度     高度会自动调整
     * @param bitmap 需要重新赋值后的图对象
     * @param newWidth 新的宽度设置
     * @return 返回重新赋值后的对象
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Both axes are scaled by newWidth / width to keep the aspect ratio, e.g. 400x300 with
        // newWidth 200 gives scale 0.5 and a 200x150 result. The true flag turns on filtering, and
        // the source bitmap is left as is.
        float scale = (float) newWidth / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
}
