/*
 * Edits a vehicle owner's phone number and sends it to the server. initWidget fills the field from
 * the Keys.Intent_Params extra. A click on update checks the length and enqueues an OkHttp GET,
 * whose callback runs on a worker thread and hands its result to the handler as a message. The
 * handler runs on the main thread: it parses the body as a VehicleDetailBean and shows the
 * outcome. On success it returns the raw body to the caller with result code 240 after a short
 * delay.
 */
package com.activity.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.eltaza.bean.UserBean;
import com.eltaza.bean.VehicleDetailBean;
import com.eltaza.data.Keys;
import com.eltaza.data.UserSession;
import com.eltaza.util.LogSwitch;
import com.eltaza.widget.BaseActivity;
import com.eltaza.wrm.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateActivity extends BaseActivity {
    private final Context context = this;
    private String TAG = getClass().getSimpleName();
    /**
     * Handler message codes: a failed request or unreadable reply, a raw reply body in msg.obj,
     * and the success step that finishes the screen.
     */
    private final int Flag_GotDetailFail = 0, Flag_GotDetail = 1, Flag_Updated = 2;

    @BindView(R.id.activity_update_edittext_phone)
    EditText etPhone;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Network callbacks and delayed messages can outlive the activity; messages that
            // arrive after it is destroyed are only logged.
            if (getSupportFragmentManager().isDestroyed())
                LogSwitch.e(TAG, "handleMessage", "页面已销毁!");
            else {
                switch (msg.what) {
                    case Flag_GotDetailFail:
                        showLoadResult("更新失败,请检查网络");
                        break;
                    case Flag_GotDetail:
                        // A body that is not JSON, or is empty, is a failed update.
                        VehicleDetailBean vehicleDetai;
                        try {
                            vehicleDetai = JSON.parseObject(msg.obj.toString(), VehicleDetailBean.class);
                        } catch (JSONException e) {
                            vehicleDetai = null;
                        }
                        if (vehicleDetai == null) {
                            handler.sendEmptyMessage(Flag_GotDetailFail);
                            break;
                        }
                        // A reply that parses but carries a non-zero code is a refusal from the
                        // server, so its own msg text is shown instead of the network failure
                        // text.
                        if (vehicleDetai.code != 0) {
                            showLoadResult(vehicleDetai.msg);
                            break;
                        }
                        showWhitLoading("更新成功", true);
                        // The success text is shown first and the result follows 500 ms later,
                        // carrying the same raw body so the caller receives the whole reply.
                        Message response = new Message();
                        response.what = Flag_Updated;
                        response.obj = msg.obj;
                        handler.sendMessageDelayed(response, 500);
                        break;
                    case Flag_Updated:
                        // The launching intent is reused, so its extras go back to the caller
                        // along with the reply under Keys.Intent_Respons.
                        Intent intent = getIntent().putExtra(Keys.Intent_Respons, msg.obj.toString());
                        setResult(240, intent);
                        finish();
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initWidget() {
        etPhone.setText(getIntent().getStringExtra(Keys.Intent_Params));
        // Puts the cursor after the last character so typing continues the prefilled number.
        etPhone.setSelection(etPhone.getText().toString().length());
    }

    @Override
    protected void initData() {

    }

    @OnClick({R.id.activity_update_textview_back, R.id.activity_update_textview_update})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_update_textview_back:
                finish();
                break;
            case R.id.activity_update_textview_update:
                updateInfo();
                break;
        }
    }

    private void updateInfo() {
        String phone = etPhone.getText().toString();
        // Only the length is checked: an entry of 10 characters is rejected, and any entry of 11
        // or more passes.
        if (phone.length() < 11)
            showLoadResult("请输入正确的手机号码");
        else {
            // The loading text stays up until the handler replaces it with a success or failure
            // message.
            showWhitLoading("正在更新,请稍后", false);

            OkHttpClient okHttpClient = new OkHttpClient();
            final UserBean user = UserSession.getInstance().getUserBean();
            if (user != null) {
                String url = getServer() + "/updateVehicleData?";
                // The vehicle id comes from the Keys.Intent_Activity extra; the phone number and
                // the session's accessToken follow as further query parameters.
                url += "vid=" + getIntent().getStringExtra(Keys.Intent_Activity);
                url += "&ownerTell=" + phone;
                url += "&accessToken=" + user.accessToken;
                Request.Builder builder = new Request.Builder().url(url);
                Call callUpdate = okHttpClient.newCall(builder.build());
                callUpdate.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure is reported only after 5000 ms, so the loading text
                        // stays on screen for that long first.
                        handler.sendEmptyMessageDelayed(Flag_GotDetailFail, 5000);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A status outside 200–299 counts as a failure and the body is not read;
                        // otherwise the body is read here, off the main thread, and handed over as
                        // a string.
                        if (!response.isSuccessful()) {
                            handler.sendEmptyMessage(Flag_GotDetailFail);
                            return;
                        }
                        Message msg = new Message();
                        msg.what = Flag_GotDetail;
                        msg.obj = response.body().string();
                        handler.sendMessage(msg);
                    }
                });
            }
        }
    }
}
