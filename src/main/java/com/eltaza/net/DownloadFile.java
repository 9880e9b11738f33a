/*
 * Downloads a file over HTTP on a worker thread and reports progress and the outcome to a
 * DownloadListener. When a Context is held, it then opens the saved file with the package
 * installer view. download() fixes the target path and starts the runnable. The runnable posts
 * flag messages to the handler, which calls the listener on the handler's looper thread. The
 * connection, streams, file, path and listener are instance fields shared by the worker, the
 * handler and closeConnection(), so one instance tracks one download at a time.
 */
package com.eltaza.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.eltaza.interfas.DownloadListener;
import com.eltaza.util.BaseTool;
import com.eltaza.util.FileManager;
import com.eltaza.util.LogSwitch;
import com.eltaza.widget.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadFile {

    private InputStream inputStream;
    private FileOutputStream outputStream;
    private HttpURLConnection connection;

    /**
     * Kept as a field so the failure branch of the handler can delete a partially written
     * download.
     */
    private File file;

    private ExecutorService executorService;

    private Context context;
    private String url;
    private String filePath;

    private DownloadListener downloadListener;

    /**
     * Message codes posted by the worker thread and switched on by the handler.
     */
    private final int Flag_Downloaded = 0;
    private final int Flag_DownloadFail = 1;
    private final int Flag_Downloadding = 2;

    private final String TAG = getClass().getSimpleName();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Flag_Downloaded:
                    if (downloadListener != null) {
                        // The installer is opened only inside the listener check, so after close()
                        // a finished download is neither reported nor opened.
                        if (context != null) {
                            // Code 101 lies above the 0..100 progress range and apart from the -1
                            // failure code, so the listener can tell them apart by value alone.
                            downloadListener.result(101, filePath);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
                            context.startActivity(intent);
                        } else {
                            downloadListener.result(101, filePath);
                        }
                    }
                    break;
                case Flag_DownloadFail:
                    if (file != null && file.exists() && file.delete()) {
                        LogSwitch.e(TAG, "下载失败,删除残留文件成功!");
                    }
                    if (downloadListener != null) {
                        downloadListener.result(-1, filePath);
                    }
                    break;
                case Flag_Downloadding:
                    if (downloadListener != null) {
                        // msg.obj is always a boxed Long, because the ternary promotes its 0 to
                        // long, so its text parses as an int percentage.
                        downloadListener.result(Integer.parseInt(msg.obj.toString()), filePath);
                    }
                    break;
            }
        }
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Asks for an uncompressed body so the content length matches the bytes written to
                // disk, which the size check below relies on.
                connection.setRequestProperty("Accept-Encoding", "identity");
                inputStream = connection.getInputStream();
                // This is -1 when the server sends no length; an existing file then never matches,
                // and progress stays 0.
                int fileSize = connection.getContentLength();
                int curSize = 0;
                file = new File(filePath);
                // A file already at this path with the server's length counts as complete and is
                // not fetched again.
                if (file.exists() && file.length() == fileSize) {
                    handler.sendEmptyMessage(Flag_Downloaded);
                } else {
                    file.createNewFile();// 创建文件
                    outputStream = new FileOutputStream(file);
                    int read;
                    byte[] bytes = new byte[102400];
                    while ((read = inputStream.read(bytes)) != -1) {
                        outputStream.write(bytes, 0, read);
                        curSize += read;
                        Message msg = new Message();
                        msg.what = Flag_Downloadding;
                        // Multiplying as long avoids int overflow once curSize passes about 21 MB;
                        // e.g. 500,000 of 2,000,000 bytes gives 50,000,000 / 2,000,000 = 25.
                        msg.obj = fileSize > 0 ? (curSize * 100L) / fileSize : 0;
                        handler.sendMessage(msg);
                        LogSwitch.v(TAG, "downloading " + msg.obj.toString() + "%" + "\t" + url);
                        Thread.sleep(10);
                    }
                    outputStream.flush();
                    handler.sendEmptyMessage(Flag_Downloaded);
                }
            } catch (Exception e) {
                // Any failure, such as a bad URL, a refused connection or a write error, ends
                // here, and the handler then deletes the partial file and reports -1.
                handler.sendEmptyMessage(Flag_DownloadFail);
                LogSwitch.e(TAG, "runnable", e);
            } finally {
                closeConnection();
            }
        }
    };

    public DownloadFile() {
        // The cached pool reuses an idle thread or starts a new one for each queued download.
        executorService = Executors.newCachedThreadPool();
    }

    /**
     * 下载apk.
     *
     * @param context: 上下文环境.
     * @param url:      下载路径.
     * @param listener: 下载回调.
     */
    public void download(Context context, String url, DownloadListener listener) {
        this.context = context;
        this.url = url;
        this.downloadListener = listener;
        FileManager fileManager = new FileManager(context);
        filePath = fileManager.getApkPath();
        if (filePath != null) {
            // Names the file after stringToMD5 of the URL, so repeated downloads of one URL reuse
            // one path and can hit the size check in the runnable.
            filePath = filePath + "/" + new BaseTool().stringToMD5(url) + ".apk";
            executorService.execute(runnable);
        } else {
            ToastUtil.show(context, "无法下载更新文件!");
        }
    }

    /**
     * 安装apk.
     */
    public void install() {
        // Reuses the completion branch with filePath from the last download() call, so it reports
        // 101 and opens the installer only while a listener is set.
        handler.sendEmptyMessage(Flag_Downloaded);
    }

    /**
     * 移除监听.
     */
    public void close() {
        // Only detaches the listener; the worker keeps running, and its progress and result are
        // then not reported.
        downloadListener = null;
    }

    /**
     * 关闭下载.
     */
    public void closeConnection() {
        // Called from the worker's finally block; each resource is closed on its own, so one
        // failing close does not skip the others.
        if (inputStream != null) {
            try {
                inputStream.close();// 关闭输入流
            } catch (IOException e) {
                LogSwitch.e(TAG, "closeConnection", e);
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();// 关闭文件输出流
            } catch (IOException e) {
                LogSwitch.e(TAG, "closeConnection", e);
            }
        }
        if (connection != null) {
            connection.disconnect();// 将Http连接关闭掉
        }
    }

}
