/*
 * Runs the personal-user login screen. initData prefills the account, and the password when saving
 * was chosen, from the stored record whose userType is 1. A tap on login runs userLogin, which
 * checks the inputs, shows loading and sends an asynchronous GET to getServer() plus "/userLogin".
 * The OkHttp callback posts the outcome to handler, which hands it back to the thread that created
 * the handler. There it is parsed, the user is saved and MonitorActivity is opened. Other taps
 * post EventBus page events or toggle the save-password flag, which is held in ivSavePwd's
 * selected state.
 */
package com.quarevex.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.activity.main.MonitorActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.eltaza.bean.EventBean;
import com.eltaza.bean.UserBean;
import com.eltaza.data.Keys;
import com.eltaza.data.UserSession;
import com.eltaza.util.LogSwitch;
import com.eltaza.widget.BaseFragment;
import com.eltaza.wrm.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 个人用户登录Fragment
 *
 */
public class PersonalFragment extends BaseFragment {

	/**
	 * Set in createView and used as the log tag by both handler and userLogin.
	 */
	private String TAG;
	@BindView(R.id.fragment_personal_edittext_account)
	EditText etAccount;
	@BindView(R.id.fragment_personal_edittext_password)
	EditText etPassword;
	@BindView(R.id.fragment_personal_textview_login)
	TextView tvLogin;
	@BindView(R.id.fragment_personal_imageview_pwd)
	ImageView ivSavePwd;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getSimpleName takes the runtime class, so a subclass logs under its own name.
		TAG = this.getClass().getSimpleName();
		return inflater.inflate(R.layout.fragment_personal, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initWidget(View v) {
	}

	@Override
	protected void initData() {
		// This record is written under Local_AccountPersonal on every successful login. Records
		// with any other userType are ignored.
		UserBean user = getValuesByKey(Keys.Local_AccountPersonal, UserBean.class);
		if (user != null && user.userType == 1) {
			etAccount.setText(user.user);
			if (user.isSavePwd) {
				etPassword.setText(user.password);
				// Moves the cursor to the end of the prefilled password and focuses that field, so
				// the user can log in or edit right away.
				etPassword.setSelection(user.password.length());
				etPassword.requestFocus();
			}
			// ivSavePwd's selected state is the save-password flag that the handler reads after a
			// successful login.
			ivSavePwd.setSelected(user.isSavePwd);
		}
	}

	/**
	 * These ids must match the four views that the binder wires to onClick; an id missing from the
	 * switch does nothing.
	 */
	@OnClick({R.id.fragment_personal_textview_login, R.id.fragment_personal_textview_setting, R.id.fragment_personal_layout_pwd, R.id.fragment_personal_textview_logintype})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fragment_personal_textview_login:
			// 用户登录
			userLogin();
			break;
		case R.id.fragment_personal_textview_setting:
			// 跳到服务器配置界面
			EventBus.getDefault().post(new EventBean(EventBean.CMD_Page_Login_Setting));
			break;
		case R.id.fragment_personal_layout_pwd:
			// 保存用户密码选项设置
			ivSavePwd.setSelected(!ivSavePwd.isSelected());
			break;
		case R.id.fragment_personal_textview_logintype:
			// 返回类型选择
			EventBus.getDefault().post(new EventBean(EventBean.CMD_Page_Login_Company));
			break;
		}
	}
	
	// flag 相关
	private final int Flag_UsertLogin = 0;
	/**
	 * Used as msg.what, so the two values must stay distinct for the handler's switch to tell
	 * success from failure.
	 */
	private final int Flag_LoginFail = 1;
	
	/**
	 * 登录相关处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 检查页面是否已销毁
			if (getActivity() == null || getActivity().getSupportFragmentManager().isDestroyed()) {
				LogSwitch.e(TAG, "handleMessage", "页面已销毁!");
				return;
			}
			switch (msg.what) {
			case Flag_UsertLogin:
				// 用户登录
				if (msg.obj != null) {
					// 将返回内容解析为UserBean进行相关验证
					UserBean user;
					try {
						// A parse exception and a null result both end in the network error
						// message below.
						user = JSON.parseObject(msg.obj.toString(), UserBean.class);
					} catch (JSONException e) {
						user = null;
					}
					if (user == null) {
						// 返回内容不是JSON或为空，按网络失败提示
						showLoadResult(getString(R.string.checknet));
						break;
					}
					// Only code 0 counts as success. Any other code shows the server's msg text.
					if (user.code != 0) {
						// 登录失败，显示相关信息
						showLoadResult(user.msg);
						break;
					}
					dismissLoading();
					// 登录成功
					user.isSavePwd = ivSavePwd.isSelected();
					// The password is kept only when the flag is selected; otherwise it is null,
					// and initData then leaves the password field empty.
					user.password = user.isSavePwd ? etPassword.getText().toString() : null;
					// Stores the server that this login used together with the user record.
					user.httpServer = getServer();
					// 保存用户信息
					UserSession.getInstance().setUserBean(user);
					// The same record is saved under two keys; Local_AccountPersonal is the one
					// initData reads back.
					setValuesByKey(Keys.Local_AccountPersonal, user);
					setValuesByKey(Keys.Local_LastAccountInfo, user);
					// 跳转到MonitorActivity
					startActivity(new Intent(getActivity(), MonitorActivity.class));
					// Finishing the activity takes the login screen off the back stack.
					getActivity().finish();
				}
				break;
			case Flag_LoginFail:
				// 提示操作失败
				showLoadResult(getString(R.string.checknet));
				break;
			}
		};
	};

	private void userLogin() {
		// 获取输入内容，进行非空校验
		String user = etAccount.getText().toString();
		// The length checks do not trim, so an input of a single space passes.
		if (user.length() == 0) {
			showLoadResult(getString(R.string.input_youraccount));
			return;
		}
		String password = etPassword.getText().toString();
		if (password.length() == 0) {
			showLoadResult(getString(R.string.input_yourpassword));
			return;
		}
		// 尝试进行登录
		showWhitLoading(getString(R.string.logining), false);
		OkHttpClient okHttpClient = new OkHttpClient();
		// URLEncoder form-encodes each value. For example, user "a b@c" becomes "user=a+b%40c",
		// giving getServer() + "/userLogin?user=a+b%40c&password=...&userType=1".
		String url = getServer() + "/userLogin?";
		try {
			url += "user=" + URLEncoder.encode(user, "UTF-8");
			url += "&password=" + URLEncoder.encode(password, "UTF-8");
			// 1-个人用户登录
			url += "&userType=1";
		} catch (UnsupportedEncodingException e) {
			LogSwitch.e(TAG, "userLogin", e);
		}
		Request.Builder builder = new Request.Builder().url(url);
		Call call = okHttpClient.newCall(builder.build());
		// enqueue returns at once, and the callbacks run on an OkHttp worker thread. That is why
		// they do no UI work and only send messages to handler.
		call.enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				// 失败
				handler.sendEmptyMessage(Flag_LoginFail);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// isSuccessful means a 2xx status, so a reply such as 500 is treated the same as a
				// network failure.
				if (!response.isSuccessful()) {
					handler.sendEmptyMessage(Flag_LoginFail);
					return;
				}
				// 成功
				Message msg = new Message();
				msg.what = Flag_UsertLogin;
				// The body is read here, off the main thread, so the handler receives plain text.
				msg.obj = response.body().string();
				handler.sendMessage(msg);
			}
		});
	}

}
