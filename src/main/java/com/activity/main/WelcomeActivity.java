/*
 * Start screen that decides where the app goes next. On the first window focus gain it either
 * shows tvInvalid or fetches the server config. The config's version decides between an update
 * dialog and an automatic login with the saved account. The login reply then picks the vehicle,
 * monitor or login screen by user type. Network callbacks run off the main thread and report to
 * the handler, where every decision and screen change happens; a failure at any step ends at the
 * login screen.
 */
package com.activity.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.eltaza.bean.ConfigBean;
import com.eltaza.bean.UserBean;
import com.eltaza.data.Keys;
import com.eltaza.data.UserSession;
import com.eltaza.mail.SendMail;
import com.eltaza.util.BaseTool;
import com.eltaza.util.LogSwitch;
import com.eltaza.widget.BaseActivity;
import com.eltaza.widget.UpdateDialog;
import com.eltaza.wrm.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WelcomeActivity extends BaseActivity {
    /**
     * Handler message codes; Flag_ConfigFail has no handling of its own and is forwarded as
     * Flag_LoginFail.
     */
    private final int Flag_ConfigFail = 0, Flag_Config = 1, Flag_AutoLogin = 2, Flag_LoginFail = 3, Flag_LoginSuccess = 4;
    private final Context context = this;
    private UpdateDialog updateDialog;
    /**
     * TAG also serves as the started marker: it stays null until the first focus gain sets it.
     */
    private String TAG;

    @BindView(R.id.activity_welcome_textview_validate)
    TextView tvInvalid;
    @BindString(R.string.connectfail)
    String sConnectfail;
    @BindString(R.string.retry)
    String sRetry;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity is destroyed, from a network callback or a
            // delay, are only logged.
            if (getSupportFragmentManager().isDestroyed())
                LogSwitch.e(TAG, "handleMessage", "页面已销毁!");
            else {
                switch (msg.what) {
                    case Flag_ConfigFail:
                        handler.sendEmptyMessage(Flag_LoginFail);
                        break;
                    case Flag_LoginFail:
                        startActivity(new Intent(context, LoginActivity.class));
                        finish();
                        break;
                    case Flag_Config:
                        ConfigBean config;
                        try {
                            config = JSON.parseObject(msg.obj.toString(), ConfigBean.class);
                        } catch (JSONException e) {
                            config = null;
                        }
                        if (config == null) {
                            handler.sendEmptyMessage(Flag_ConfigFail);
                            break;
                        }
                        // The second element of getVertion is the installed version code, compared
                        // with config.version: installed 5 against server 6 shows the update
                        // dialog, while 6 against 6 goes on to auto-login after 500 ms.
                        int codeVertion = Integer.parseInt(new BaseTool().getVertion(context)[1]);
                        if (codeVertion >= config.version)
                            handler.sendEmptyMessageDelayed(Flag_AutoLogin, 500); // 客户端版本号大于或等于服务器版本号时，表示不升级，否则升级
                        else {
                            // No login is attempted on this path; the flow stays on the update
                            // dialog.
                            updateDialog.show();
                            updateDialog.setDownloadUrl(config.url);
                        }
                        break;
                    case Flag_AutoLogin:
                        autoLogin();
                        break;
                    case Flag_LoginSuccess:
                        UserBean user;
                        try {
                            user = JSON.parseObject(msg.obj.toString(), UserBean.class);
                        } catch (JSONException e) {
                            user = null;
                        }
                        // A reply that fails to parse or carries a non-zero code counts as a
                        // failed login; a successful user is stored in the session before any
                        // screen opens.
                        if (user != null && user.code == 0) {
                            UserSession.getInstance().setUserBean(user);
                            // userType 0 opens the vehicle screen, 1 opens the monitor screen, and
                            // any other value opens the login screen.
                            if (user.userType == 0) startActivity(new Intent(context, VehicleActivity.class));
                            else if (user.userType == 1) startActivity(new Intent(context, MonitorActivity.class));
                            else startActivity(new Intent(context, LoginActivity.class));
                            finish();
                        } else
                            handler.sendEmptyMessage(Flag_LoginFail);
                        break;
                }
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Startup runs only on the first focus gain: TAG being null is the once-only guard, so
        // later focus changes skip this block.
        if (hasFocus && TAG == null) {
            TAG = getClass().getSimpleName();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            // Today's date as a yyyyMMdd integer is compared with a fixed cutoff; past it, only
            // tvInvalid is shown and no config request is made.
            if (Integer.parseInt(sdf.format(new Date())) > 20180228)
                tvInvalid.setVisibility(View.VISIBLE);
            else
                getConfig();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        setNeedCheckSession(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed here so it does not outlive the activity's window.
        if (updateDialog != null && updateDialog.isShowing())
            updateDialog.dismiss();
    }

    @Override
    protected void initWidget() {
        // Built once here; the Flag_Config branch shows it and sets its download URL.
        updateDialog = new UpdateDialog(context, R.style.Dialog_Common);
    }

    @Override
    protected void initData() {
        // SendMail runs on its own thread, so its work does not block the startup flow.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new SendMail(context).sendException();
            }
        }).start();
    }

    private void getConfig() {
        // The 5-second connect timeout limits how long startup can wait before it falls back to
        // the login screen.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).build();
        String url = getServer() + "/getConfig?";
        url += "system=android";
        Request.Builder builder = new Request.Builder().url(url);
        Call callConfig = okHttpClient.newCall(builder.build());
        callConfig.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(Flag_ConfigFail);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    handler.sendEmptyMessage(Flag_ConfigFail);
                    return;
                }
                Message msg = new Message();
                msg.what = Flag_Config;
                msg.obj = response.body().string();
                handler.sendMessage(msg);
            }
        });
    }

    private void autoLogin() {
        // Auto-login needs a saved account with isSavePwd set; without one, the flow goes straight
        // to the login screen.
        UserBean userBean = getValuesByKey(Keys.Local_LastAccountInfo, UserBean.class);
        if (userBean != null && userBean.isSavePwd) {
            OkHttpClient okHttpClient = new OkHttpClient();
            String url = getServer() + "/userLogin?";
            try {
                // User and password are URL-encoded as UTF-8 so that special characters survive in
                // the query string.
                url += "user=" + URLEncoder.encode(userBean.user, "UTF-8");
                url += "&password=" + URLEncoder.encode(userBean.password, "UTF-8");
                url += "&userType=" + userBean.userType;
            } catch (UnsupportedEncodingException e) {
                LogSwitch.e(TAG, "autoLogin", e);
            }
            Request.Builder builder = new Request.Builder().url(url);
            Call call = okHttpClient.newCall(builder.build());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure or a status outside 200–299 goes to the login screen; only
                    // a 2xx body reaches Flag_LoginSuccess, which still checks its code.
                    handler.sendEmptyMessage(Flag_LoginFail);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        handler.sendEmptyMessage(Flag_LoginFail);
                        return;
                    }
                    Message msg = new Message();
                    msg.what = Flag_LoginSuccess;
                    msg.obj = response.body().string();
                    handler.sendMessage(msg);
                }
            });
        } else handler.sendEmptyMessage(Flag_LoginFail);
    }
}
