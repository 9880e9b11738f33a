/*
 * Shows a dialog that cannot be cancelled, downloads an APK from a set URL, shows its progress,
 * and launches the package installer once the file is saved. Pressing the update button starts an
 * OkHttp download. Its callback runs off the UI thread, writes the file to external storage and
 * posts status codes to a Handler. The Handler updates the content text, seek bar and button on
 * the thread that built the dialog. setDownloadUrl must be called before the first press.
 */
package com.eltaza.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eltaza.util.LogSwitch;
import com.eltaza.util.ViewReset;
import com.eltaza.wrm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 更新版本的对话框
 *
 */
public class UpdateDialog extends Dialog {
    /**
     * Must be a FragmentActivity, because the handler casts it to check whether its fragment
     * manager is destroyed.
     */
    private Context context;
    private String TAG;
    /**
     * 按钮监听者
     */
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
    @BindView(R.id.layout_update_textview_title)
    TextView tvTitle;
    @BindView(R.id.layout_update_textview_content)
    TextView tvContent;
    @BindView(R.id.layout_update_textview_update)
    TextView tvUpdate;
    @BindView(R.id.layout_update_seekbar)
    SeekBar seekbar;
    @BindString(R.string.install)
    String sInstall;
    /**
     * Status codes carried in Message.what from the download callback to the handler.
     */
    private final int Flag_BadNet = 1;
    private final int Flag_DownloadFail = 2;
    private final int Flag_Downloading = 3;
    private final int Flag_Downloaded = 4;
    private String apkUrl;
    /**
     * Created with no Looper argument, so view updates posted from the background download
     * callback run on the thread that constructs the dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FragmentActivity activity = (FragmentActivity) context;
            // Drops the message once the host's fragment manager is destroyed, so no view or
            // activity is touched after the page is gone.
            if (activity.getSupportFragmentManager().isDestroyed()) {
                LogSwitch.e(TAG, "handleMessage", "页面已销毁!");
                return;
            }
            switch (msg.what) {
                // Network failure and a failed download both re-enable the button as a retry and
                // hide the progress bar; the next press downloads again because the text is no
                // longer the install string.
                case Flag_BadNet:
                    tvUpdate.setEnabled(true);
                    tvUpdate.setText(R.string.retry);
                    tvContent.setText(R.string.badnetcheckit);
                    if (seekbar.getVisibility() == View.VISIBLE) {
                        seekbar.setVisibility(View.GONE);
                    }
                    break;
                case Flag_DownloadFail:
                    tvUpdate.setEnabled(true);
                    tvUpdate.setText(R.string.retry);
                    tvContent.setText(R.string.downloadfail);
                    if (seekbar.getVisibility() == View.VISIBLE) {
                        seekbar.setVisibility(View.GONE);
                    }
                    break;
                case Flag_Downloading:
                    // msg.obj is the percentage as a boxed long, e.g. 25 shows the downloading
                    // text followed by 25%, and its text is parsed back to set the seek bar.
                    tvContent.setText(context.getString(R.string.downloading) + msg.obj + "%");
                    if (seekbar.getVisibility() != View.VISIBLE) {
                        seekbar.setVisibility(View.VISIBLE);
                    }
                    seekbar.setProgress(Integer.parseInt(msg.obj.toString()));
                    break;
                case Flag_Downloaded:
                    tvUpdate.setEnabled(true);
                    tvUpdate.setText(sInstall);
                    // The tag keeps the saved file path so that a later install press can resend
                    // it.
                    tvUpdate.setTag(msg.obj);
                    tvContent.setText(R.string.doneloadedtoupdate);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File apkFile = new File(msg.obj.toString());
                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    context.startActivity(intent);
                    break;
            }
        }
    };

    public UpdateDialog(Context context) {
        super(context);
        this.context = context;
        TAG = getClass().getSimpleName();
    }

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        TAG = getClass().getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With attachToRoot true, inflate returns the throwaway LinearLayout wrapping the layout,
        // and that wrapper becomes the content.
        View vRoot = getLayoutInflater().inflate(R.layout.layout_update, new LinearLayout(context), true);
        setContentView(vRoot);
        ViewReset viewReset = new ViewReset();
        viewReset.setViewsSize(vRoot);
        // Binding must follow setContentView, because the binder finds the fields' views in the
        // dialog's content.
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Consuming every touch keeps the seek bar display-only, so the user cannot drag the
        // progress.
        seekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * 下载更新或安装已下载的APK
     *
     * @param tv
     */
    @OnClick(R.id.layout_update_textview_update)
    public void onClick(TextView tv) {
        switch (tv.getId()) {
            case R.id.layout_update_textview_update:
                // The text equals the install string only after the Downloaded status set it, so
                // this press re-sends that status with the path from the tag and reopens the
                // installer.
                if (tv.getText().toString().equals(sInstall)) {
                    Message msg = new Message();
                    msg.what = Flag_Downloaded;
                    msg.obj = tv.getTag();
                    handler.sendMessage(msg);
                } else {
                    // Stays disabled until the handler re-enables it on failure or completion, so
                    // a second download cannot start while one runs.
                    tvUpdate.setEnabled(false);
                    tvUpdate.setText(R.string.update);
                    tvContent.setText(R.string.downloadingpleasewait);
                    downloadApk();
                }
                break;
        }// end switch
    }

    /**
     * 设置下载链接
     *
     * @param apkUrl
     */
    public void setDownloadUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    /**
     * 下载APK
     */
    private void downloadApk() {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder().url(apkUrl);
        Call callDownload = okHttpClient.newCall(builder.build());
        callDownload.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(Flag_BadNet);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Each failing branch below closes the response and reports DownloadFail.
                if (!response.isSuccessful()) {
                    response.close();
                    handler.sendEmptyMessage(Flag_DownloadFail);
                    return;
                }
                InputStream inputStream = response.body().byteStream();
                String SDPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName();
                File folder = new File(SDPath);
                boolean bMkdirs = true;
                if (!folder.exists()) {
                    bMkdirs = folder.mkdirs();
                }
                if (bMkdirs) {
                    // The substring keeps the leading slash, so a URL ending in /app.apk saves to
                    // the package folder plus /app.apk; an existing file of that name is deleted
                    // first.
                    File file = new File(SDPath + apkUrl.substring(apkUrl.lastIndexOf("/"), apkUrl.length()));
                    boolean bDeleted = true;
                    if (file.exists()) {
                        bDeleted = file.delete();
                    }
                    if (bDeleted) {
                        boolean bFileCreateNewFile = file.createNewFile();
                        if (bFileCreateNewFile) {
                            FileOutputStream outputStream = new FileOutputStream(file);
                            // contentLength is -1 when the server sends no length, and the
                            // percentage is then 0 for every chunk.
                            long fileLength = response.body().contentLength();
                            int loadDone = 0;
                            byte[] buffer = new byte[8192];
                            int len;
                            try {
                                while ((len = inputStream.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, len);
                                    // Waits 5 ms after each chunk of up to 8192 bytes, which slows
                                    // both the copy and the flow of progress messages.
                                    Thread.sleep(5);
                                    loadDone += len;
                                    Message mPercnet = new Message();
                                    mPercnet.what = Flag_Downloading;
                                    // loadDone is multiplied by a long, so with 8192 of 32768
                                    // bytes done, 819200 / 32768 gives 25.
                                    mPercnet.obj = fileLength > 0 ? loadDone * 100L / fileLength : 0;
                                    handler.sendMessage(mPercnet);
                                }
                                outputStream.flush();
                                outputStream.close();
                                inputStream.close();
                                // Sent only after both streams are closed, carrying the file path
                                // used by the install intent.
                                Message msg = new Message();
                                msg.what = Flag_Downloaded;
                                msg.obj = file.toString();
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                LogSwitch.e(TAG, "downloadApk", e);
                                handler.sendEmptyMessage(Flag_DownloadFail);
                                response.close();
                                outputStream.close();
                            }
                        } else {
                            response.close();
                            handler.sendEmptyMessage(Flag_DownloadFail);
                        }
                    } else {
                        response.close();
                        handler.sendEmptyMessage(Flag_DownloadFail);
                    }
                } else {
                    response.close();
                    handler.sendEmptyMessage(Flag_DownloadFail);
                }
            }
        });
    }

}
