/*
 * Logs in with an account of userType 0. It refills the account saved under Local_AccountCompany,
 * checks that an account and a password were entered, and sends both URL-encoded to the server's
 * userLogin endpoint through OkHttp. The callback runs on an OkHttp thread and only posts a
 * message to handler, which parses the reply into a UserBean. On success the user goes into
 * UserSession and local storage, and VehicleActivity replaces the hosting activity; otherwise a
 * message is shown. Taps on the login-type and setting views post EventBus events instead of
 * acting locally.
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

import butterknife.BindView;
import butterknife.OnClick;

import com.activity.main.VehicleActivity;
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 企业账号登陆
 */
public class CompanyFragment extends BaseFragment {
	private String TAG;

	@BindView(R.id.fragment_company_edittext_account)
	EditText etAccount;
	@BindView(R.id.fragment_company_edittext_password)
	EditText etPassword;
	/**
	 * Its selected state is the save-password choice: the password row toggles it, and it is read
	 * when login succeeds.
	 */
	@BindView(R.id.fragment_company_imageview_pwd)
	ImageView ivSavePwd;

	private final int Flag_UsertLogin = 0;
	private final int Flag_LoginFail = 1;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// getActivity is checked first, because the fragment may already be detached when the
			// reply arrives.
			if (getActivity() == null || getActivity().getSupportFragmentManager().isDestroyed()) {
				LogSwitch.e(TAG, "handleMessage", "页面已销毁!");
			} else {
				switch (msg.what) {
					case Flag_UsertLogin: {
						if (msg.obj != null) {
							UserBean user;
							try {
								user = JSON.parseObject(msg.obj.toString(), UserBean.class);
							} catch (JSONException e) {
								user = null;
							}
							if (user == null)
								showLoadResult(getString(R.string.checknet));
							else if (user.code != 0)
								showLoadResult(user.msg);
							else {
								dismissLoading();

								// The password is kept only when saving is selected; otherwise
								// null is stored, and initData then leaves the password field
								// empty.
								user.isSavePwd = ivSavePwd.isSelected();
								user.password = user.isSavePwd ? etPassword.getText().toString() : null;
								user.httpServer = getServer();
								UserSession.getInstance().setUserBean(user);
								// The same bean is saved twice: under the company key, which
								// initData reads back, and as the last account used.
								setValuesByKey(Keys.Local_AccountCompany, user);
								setValuesByKey(Keys.Local_LastAccountInfo, user);
								// The session is filled before VehicleActivity starts, and the
								// hosting activity is finished so that back does not return to it.
								startActivity(new Intent(getActivity(), VehicleActivity.class));
								getActivity().finish();
							}
						}
						break;
					}
					case Flag_LoginFail:
						showLoadResult(getString(R.string.checknet));
						break;
				}
			}
		}
	};

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TAG = this.getClass().getSimpleName();
		return inflater.inflate(R.layout.fragment_company, container, false);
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
		UserBean user = getValuesByKey(Keys.Local_AccountCompany, UserBean.class);
		// Only a saved bean with userType 0 is restored; the password is filled, the cursor moved
		// to its end and focus taken only when it was saved.
		if (user != null && user.userType == 0) {
			etAccount.setText(user.user);
			if (user.isSavePwd) {
				etPassword.setText(user.password);
				etPassword.setSelection(user.password.length());
				etPassword.requestFocus();
			}
			ivSavePwd.setSelected(user.isSavePwd);
		}

	}

	private void userLogin() {
		String user = etAccount.getText().toString();
		// The checks run in order, so an empty account is reported before the password is read;
		// neither case sends a request.
		if (user.length() == 0)
			showLoadResult(getString(R.string.input_youraccount));
		else {
			String password = etPassword.getText().toString();
			if (password.length() == 0)
				showLoadResult(getString(R.string.input_yourpassword));
			else {
				showWhitLoading(getString(R.string.logining), false);

				OkHttpClient okHttpClient = new OkHttpClient();
				String url = getServer() + "/userLogin?";
				try {
					// URLEncoder escapes reserved characters, so an account such as a&b becomes
					// a%26b and cannot split the query.
					url += "user=" + URLEncoder.encode(user, "UTF-8");
					url += "&password=" + URLEncoder.encode(password, "UTF-8");
					url += "&userType=0";
				} catch (UnsupportedEncodingException e) {
					LogSwitch.e(TAG, "userLogin", e);
				}

				Request.Builder builder = new Request.Builder().url(url);
				Call call = okHttpClient.newCall(builder.build());
				call.enqueue(new okhttp3.Callback() {
					@Override
					public void onFailure(Call call, IOException exception) {
						handler.sendEmptyMessage(Flag_LoginFail);
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						if (!response.isSuccessful()) {
							handler.sendEmptyMessage(Flag_LoginFail);
							return;
						}
						Message msg = new Message();
						msg.what = Flag_UsertLogin;
						msg.obj = response.body().string();
						handler.sendMessage(msg);
					}
				});
			}
		}
	}

	@OnClick({R.id.fragment_company_layout_pwd, R.id.fragment_company_textview_logintype, R.id.fragment_company_textview_login, R.id.fragment_company_textview_setting})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.fragment_company_layout_pwd:
				// Flips the save-password flag; nothing is stored until a later login succeeds.
				ivSavePwd.setSelected(!ivSavePwd.isSelected());
				break;
			case R.id.fragment_company_textview_logintype:
				EventBus.getDefault().post(new EventBean(EventBean.CMD_Page_Login_Personal));
				break;
			case R.id.fragment_company_textview_setting:
				EventBus.getDefault().post(new EventBean(EventBean.CMD_Page_Login_Setting));
				break;
			case R.id.fragment_company_textview_login:
				userLogin();
				break;
		}
	}
}
