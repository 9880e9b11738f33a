/*
 * Edits the server address, stored as one comma-separated string with three parts under
 * Keys.Local_ServerAddress, with Keys.Address_Default as the fallback. initData splits the string
 * into the three fields. Save joins the fields back in the same order; Back discards edits by
 * reloading the stored value; Reset shows the defaults and clears the stored value. Save and Back
 * also post CMD_Page_Login_Back over EventBus.
 */
package com.quarevex.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.eltaza.bean.EventBean;
import com.eltaza.data.Keys;
import com.eltaza.widget.BaseFragment;
import com.eltaza.wrm.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 服务器配置Fragment
 *
 */
public class SettingFragment extends BaseFragment {

	@BindView(R.id.fragment_setting_edittext_ip)
	EditText etIp;
	@BindView(R.id.fragment_setting_edittext_login)
	EditText etLogin;
	@BindView(R.id.fragment_setting_edittext_center)
	EditText etCenter;
	@BindView(R.id.fragment_setting_textview_save)
	TextView tvSave;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_setting, container, false);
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
		String address = getStringByKey(Keys.Local_ServerAddress);
		if (address == null) {
			address = Keys.Address_Default;
		}
		String[] ads = address.split(",");
		// Fields are filled only when there are exactly three parts. For example, "a,b,c" fills
		// all three fields, while "a,b" leaves them unchanged. String.split also drops trailing
		// empty parts, so "a,b," yields two parts and is not filled either.
		if (ads.length == 3) {
			etIp.setText(ads[0]);
			etLogin.setText(ads[1]);
			etCenter.setText(ads[2]);
			etCenter.requestFocus();
		}
	}

	@OnClick({ R.id.fragment_setting_textview_save, R.id.fragment_setting_textview_back, R.id.fragment_setting_textview_reset })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fragment_setting_textview_save:
			// 服务器配置保存
			String ip = etIp.getText().toString();
			String login = etLogin.getText().toString();
			String center = etCenter.getText().toString();
			// If any field is empty, the stored values are reloaded instead of being saved, and
			// the page stays open.
			if (ip.length() == 0 || login.length() == 0 || center.length() == 0) {
				initData();
				break;
			}
			// Joined in the order that initData splits. A comma typed inside a field would make
			// more than three parts, and initData would then not fill the fields.
			setStringByKey(Keys.Local_ServerAddress, ip + "," + login + "," + center);
			// 返回
			EventBus.getDefault().post(new EventBean(EventBean.CMD_Page_Login_Back));
			break;
		case R.id.fragment_setting_textview_back:
			// 返回
			initData();
			EventBus.getDefault().post(new EventBean(EventBean.CMD_Page_Login_Back));
			break;
		case R.id.fragment_setting_textview_reset:
			// 服务器配置重置
			String[] ads = Keys.Address_Default.split(",");
			etIp.setText(ads[0]);
			etLogin.setText(ads[1]);
			etCenter.setText(ads[2]);
			// Clears the stored value rather than writing the default string. No page event is
			// posted, so the user stays on this page.
			setValuesByKey(Keys.Local_ServerAddress, null);
			break;
		}
	}

}
