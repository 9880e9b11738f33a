/*
 * Displays one repair record's date, status, plate number, order type and detail list, and also
 * offers a list-backed setData path over repairNotes. onMessageEvent runs on the main thread and
 * acts only on CMD_Page_NoteItem. It builds each label from the text in that view's tag followed
 * by the record's value. initData points the list view at a NotesAdapter over repairNotes, and a
 * later note-item event replaces that adapter with a DetailAdapter for the record's detail.
 */
package com.quarevex.repairnotes;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;

import com.eltaza.adapter.DetailAdapter;
import com.eltaza.adapter.NotesAdapter;
import com.eltaza.bean.EventBean;
import com.eltaza.bean.RepairItemBean;
import com.eltaza.widget.BaseFragment;
import com.eltaza.wrm.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows one repair record. Its header views and list are filled when a note-item event arrives,
 * such as the one NotesFragment posts on a tap.
 */
public class DetailFragment extends BaseFragment {
	private String TAG;
	/**
	 * Indexed directly by repairItem.type in onMessageEvent, so each type value must be a valid
	 * index into this array.
	 */
	@BindArray(R.array.array_repairtype)
	String[] aRepairType;

	@BindView(R.id.fragment_detail_layout_nodata)
	LinearLayout layoutNoData;
	@BindView(R.id.item_notes_imageview_more)
	ImageView ivMore;
	@BindView(R.id.item_notes_textview_createdate)
	TextView tvCreatedate;
	@BindView(R.id.item_notes_textview_status)
	TextView tvStatus;
	@BindView(R.id.item_notes_textview_plateno)
	TextView tvPlateno;
	@BindView(R.id.item_notes_textview_ordertype)
	TextView tvOrdertype;
	@BindView(R.id.fragment_detail_listview)
	ListView listview;
	
	/**
	 * Created in initData and then only cleared and refilled, so the adapter keeps showing the
	 * same list object.
	 */
	private List<RepairItemBean> repairNotes;
	private NotesAdapter adapter;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TAG = getClass().getSimpleName();
		// onMessageEvent writes to bound views, so they need to be bound before a note-item event is
		// delivered.
		setEventBus();
		return inflater.inflate(R.layout.fragment_detail, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void initWidget(View v) {

	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EventBean event) {
		// Events with any other cmd are ignored and leave the views as they are.
		if(event.cmd==EventBean.CMD_Page_NoteItem){
			ivMore.setVisibility(View.GONE);
			tvCreatedate.setText(tvCreatedate.getTag()+event.repairItem.date);
			String status=tvStatus.getTag()+event.repairItem.getStatus();
			SpannableString span = new SpannableString(status);
			// Status 0 and status 1 each get their own colour; any other status keeps this
			// default.
			String color="#212121";
			if(event.repairItem.status==0){
				color="#FF9800";
			}else if(event.repairItem.status==1){
				color="#2196F3";
			}
			// Only the trailing status text is coloured, not the tag prefix: with prefix "Status:
			// " (8 chars) and status "Done" (4 chars), status.length() is 12 and the span covers 8
			// to 12.
			span.setSpan(new ForegroundColorSpan(Color.parseColor(color)), status.length()-event.repairItem.getStatus().length(), status.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
			tvStatus.setText(span);
			tvPlateno.setText(tvPlateno.getTag()+event.repairItem.plateNo);
			tvOrdertype.setText(tvOrdertype.getTag()+aRepairType[event.repairItem.type]);
			// This replaces whatever adapter the list view had, including the NotesAdapter set in
			// initData.
			listview.setAdapter(new DetailAdapter(getActivity(), event.repairItem.detail));
		}
	}


	@Override
	protected void initData() {
		if (repairNotes == null) {
			repairNotes = new ArrayList<RepairItemBean>();
		}
		// The adapter wraps repairNotes itself, so setData's in-place changes show after
		// notifyDataSetChanged.
		adapter=new NotesAdapter(getActivity(), repairNotes);
		listview.setAdapter(adapter);
	}
	
	public void setData(List<RepairItemBean> dataCome) {
		// The list is cleared first, so null input still empties it.
		repairNotes.clear();
		if(dataCome!=null){
			repairNotes.addAll(dataCome);
		}
		adapter.notifyDataSetChanged();
		// Null and empty input both show the no-data layout. A non-empty list hides it.
		if(repairNotes.size()==0){
			layoutNoData.setVisibility(View.VISIBLE);
		}else{
			layoutNoData.setVisibility(View.GONE);
		}
	}

}
