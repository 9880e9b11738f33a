/*
 * Collects a repair booking and sends it as mail on a background thread. initData fills the plate
 * spinner from the session's vehicles, narrowed to one vehicle when a vid comes in the intent's
 * JSON, and hands the next seven days to the date fragment. Picking a date there comes back as an
 * EventBus event that sets date. submit checks the fields in order, builds a plain text body and
 * posts SendMail's boolean result to handler, which shows it on the main thread.
 */
package com.activity.repair;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.eltaza.bean.DateBean;
import com.eltaza.bean.EventBean;
import com.eltaza.bean.RealInfoBean;
import com.eltaza.bean.VehiclesBean;
import com.eltaza.data.Keys;
import com.eltaza.data.UserSession;
import com.eltaza.mail.SendMail;
import com.eltaza.widget.BaseActivity;
import com.eltaza.wrm.R;
import com.quarevex.reapair.DateFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 维保申请: repair type, plate, date (DateFragment, CMD_Page_Repair_Date), contact and text, mailed with
 * SendMail.sendRepair. From the map the vehicle comes as a RealInfoBean JSON in Intent_Activity;
 * otherwise the plate is chosen from the session's vehicles.
 */
public class ApplyActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * The what code of the send result, the only message the handler acts on.
	 */
	private final int		Flag_Send	= 0;
	private final Context	context		= this;
	private Spinner			spType, spPlate;
	private TextView		tvDate;
	private EditText		etContact, etContent;
	private DateBean		date;
	
	/**
	 * Bound to the main thread's looper, so the result may touch views; the isDestroyed check
	 * drops a result that arrives after the activity went away.
	 */
	@SuppressLint("HandlerLeak")
	private Handler			handler		= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Flag_Send && !getSupportFragmentManager().isDestroyed()) {
				// msg.obj is the Boolean from sendRepair: true shows success, false asks the user
				// to check the network.
				showLoadResult((Boolean) msg.obj ? "提交成功" : "提交失败,请检查网络");
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setEventBus();
		setContentView(R.layout.activity_apply);
	}
	
	@Override
	protected void initWidget() {
		spType = (Spinner) findViewById(R.id.activity_apply_spinner_type);
		spPlate = (Spinner) findViewById(R.id.activity_apply_spinner_plate);
		tvDate = (TextView) findViewById(R.id.activity_apply_textview_date);
		etContact = (EditText) findViewById(R.id.activity_apply_edittext_contact);
		etContent = (EditText) findViewById(R.id.activity_apply_edittext_content);
		findViewById(R.id.activity_apply_textview_back).setOnClickListener(this);
		findViewById(R.id.activity_apply_textview_submit).setOnClickListener(this);
		spType.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.array_repairtype)));
	}
	
	@Override
	protected void initData() {
		String json = getIntent().getStringExtra(Keys.Intent_Activity);
		// With no extra, every vehicle is listed; with one, only the vehicle whose vid matches, so
		// no match leaves the list empty and submit then reports that no vehicle can be chosen.
		String vid = json == null ? null : JSON.parseObject(json, RealInfoBean.class).vid;
		List<String> plates = new ArrayList<String>();
		for (VehiclesBean vehicle : UserSession.getInstance().getListVehicles()) {
			if (vid == null || vid.equals(vehicle.vid)) {
				plates.add(vehicle.plateNo);
			}
		}
		spPlate.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, plates));
		
		// 可预约的日期: 未来7天
		List<DateBean> dates = new ArrayList<DateBean>();
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// The weekday uses Locale.CHINA, so its name is Chinese whatever the device locale, while
		// the date pattern uses the default locale.
		SimpleDateFormat weekFormat = new SimpleDateFormat("EEEE", Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < 7; i++) {
			// The day is added before formatting, so the list runs from tomorrow to seven days
			// ahead; opened on a Monday, it runs from Tuesday to the next Monday.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			DateBean bean = new DateBean();
			bean.date = dayFormat.format(calendar.getTime());
			bean.time = weekFormat.format(calendar.getTime());
			dates.add(bean);
		}
		((DateFragment) getSupportFragmentManager().findFragmentById(R.id.activity_apply_fragment_date)).setData(dates);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EventBean event) {
		if (event.cmd == EventBean.CMD_Page_Repair_Date) {
			// Until this event arrives, date stays null and submit refuses to send.
			date = event.dateBean;
			tvDate.setText(date.date + " " + date.time);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_apply_textview_back:
				finish();
				break;
			case R.id.activity_apply_textview_submit:
				submit();
				break;
		}
	}
	
	private void submit() {
		final String contact = etContact.getText().toString();
		final String text = etContent.getText().toString();
		// Checks run in this order and stop at the first failure; a spinner with no plates has a
		// null selection. Only empty strings are refused, so whitespace counts as input.
		if (spPlate.getSelectedItem() == null) {
			showLoadResult("没有可选的车辆");
		} else if (date == null) {
			showLoadResult("请选择日期");
		} else if (contact.length() == 0) {
			showLoadResult("请输入联系方式");
		} else if (text.length() == 0) {
			showLoadResult("请输入维保内容");
		} else {
			showWhitLoading("正在提交", false);
			final String type = spType.getSelectedItem().toString();
			// Four labelled lines: plate, date with weekday, contact and content; the repair type
			// goes separately as sendRepair's first argument.
			final String content = "车牌号码:" + spPlate.getSelectedItem() + "\n预约日期:" + date.date + " " + date.time
					+ "\n联系方式:" + contact + "\n维保内容:" + text;
			// The mail goes out off the main thread, and its result comes back through handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					handler.obtainMessage(Flag_Send, new SendMail(context).sendRepair(type, content)).sendToTarget();
				}
			}).start();
		}
	}
}
