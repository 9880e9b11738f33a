/*
 * Shows repair notes in a two-page pager, with the notes list on page 0 and a detail page on page
 * 1. The first time the window gains focus, getRepairNotes sends an OkHttp request carrying the
 * session's access token. Its callback runs off the main thread and only posts messages to
 * handler, which parses the JSON and either shows an error or passes the notes to NotesFragment.
 * The back view and the back key return from the detail page to the list before closing, and an
 * EventBus event opens the detail page.
 */
package com.activity.repair;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.quarevex.repairnotes.DetailFragment;
import com.quarevex.repairnotes.NotesFragment;
import com.eltaza.adapter.FragmentAdapter;
import com.eltaza.bean.EventBean;
import com.eltaza.bean.RepairNotesBean;
import com.eltaza.data.UserSession;
import com.eltaza.util.LogSwitch;
import com.eltaza.widget.BaseActivity;
import com.eltaza.widget.FixedPager;
import com.eltaza.wrm.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotesActivity extends BaseActivity {
	/**
	 * Stays null until the first focus gain, and also marks that the load has already started.
	 */
	private String TAG;
	@BindView(R.id.activity_repairnotes_fixedpager)
	FixedPager fixedPager;

	private final Context context;
	private NotesFragment notesFragment;
	private final int Flag_GetNotesFail = 0;
	private final int Flag_GetNotesSuccess = 1;
	/**
	 * Built in a field initializer, so it uses the looper of the thread that constructs the
	 * activity; the OkHttp callbacks post here instead of touching views themselves.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply can arrive after the activity is torn down; in that case the result is only
			// logged.
			if (getSupportFragmentManager().isDestroyed()) {
				LogSwitch.e(TAG, "handleMessage", "页面已销毁!");
			} else {
				switch (msg.what) {
					case Flag_GetNotesFail:
						showLoadResult(getString(R.string.badnetcheckit));
						break;
					case Flag_GetNotesSuccess: {
						RepairNotesBean notes;
						try {
							// Malformed JSON becomes null, so it shows the same message as a
							// failed request.
							notes = JSON.parseObject(msg.obj.toString(), RepairNotesBean.class);
						} catch (JSONException e) {
							notes = null;
						}
						// A non-zero code shows the server's own msg instead of the list.
						if (notes == null)
							showLoadResult(getString(R.string.badnetcheckit));
						else if (notes.code != 0)
							showLoadResult(notes.msg);
						else {
							dismissLoading();
							notesFragment.setData(notes.notes);
						}
						break;
					}
				}
			}
		}
	};

	public NotesActivity() {
		context = this;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus can change many times; the TAG check lets only the first gain start the request,
		// and TAG is set first so handler logs carry it.
		if (hasFocus && TAG == null) {
			TAG = this.getClass().getSimpleName();
			getRepairNotes();
			showWhitLoading("正在获取数据", false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setEventBus();
		setContentView(R.layout.activity_repairnotes);
	}

	@Override
	protected void initWidget() {
		List<Fragment> listFragments = new ArrayList<Fragment>();
		notesFragment = new NotesFragment();
		listFragments.add(notesFragment);
		listFragments.add(new DetailFragment());
		fixedPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), listFragments));
		// A limit equal to the page count keeps both fragments alive, so notesFragment can still
		// receive setData while the detail page is showing.
		fixedPager.setOffscreenPageLimit(listFragments.size());
		fixedPager.setSlide(true);
	}

	@Override
	protected void initData() {
	}

	@OnClick({R.id.activity_repairnotes_textview_back})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_repairnotes_textview_back:
				if (fixedPager.getCurrentItem() != 0)
					fixedPager.setCurrentItem(0);
				else
					finish();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fixedPager.getCurrentItem() != 0)
				fixedPager.setCurrentItem(0);
			else
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EventBean event) {
		if (event.cmd == EventBean.CMD_Page_NoteItem) {
			fixedPager.setCurrentItem(1);
		}
	}


	/*************************************************Server********************************************************/
	private void getRepairNotes() {
		OkHttpClient okHttpClient = new OkHttpClient();
		String url = getServer() + "/repairsNotes?";
		url += "accessToken=" + UserSession.getInstance().getUserBean().accessToken;

		Request.Builder builder = new Request.Builder().url(url);
		Call callNotes = okHttpClient.newCall(builder.build());
		callNotes.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				handler.sendEmptyMessage(Flag_GetNotesFail);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!response.isSuccessful()) {
					handler.sendEmptyMessage(Flag_GetNotesFail);
					return;
				}
				Message msg = new Message();
				msg.what = Flag_GetNotesSuccess;
				msg.obj = response.body().string();
				// A successful reply is delivered 500 ms late, while failures are posted at once.
				handler.sendMessageDelayed(msg, 500);
			}
		});
	}
}
