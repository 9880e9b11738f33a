/*
 * Holds repairNotes as the list behind a NotesAdapter created in initData. setData replaces that
 * list's contents in place and notifies the adapter, so it needs initData to have run first. An
 * empty or null input shows the no-data layout, while a non-empty one leaves the layout's
 * visibility as it was. A tapped row's record is posted on the default EventBus.
 */
package com.quarevex.repairnotes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.eltaza.adapter.NotesAdapter;
import com.eltaza.bean.EventBean;
import com.eltaza.bean.RepairItemBean;
import com.eltaza.widget.BaseFragment;
import com.eltaza.wrm.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lists repair records. Tapping a row posts the note-item event with that record, which
 * DetailFragment handles.
 */
public class NotesFragment extends BaseFragment {
	private String TAG;
	@BindView(R.id.fragment_notes_layout_nodata)
	LinearLayout layoutNoData;
	@BindView(R.id.fragment_notes_listview)
	ListView listview;

	private List<RepairItemBean> repairNotes;
	private NotesAdapter adapter;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TAG = getClass().getSimpleName();
		return inflater.inflate(R.layout.fragment_notes, container, false);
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
	
	@OnItemClick(R.id.fragment_notes_listview)
	public void onItemClick(View view, int position) {
		// position indexes repairNotes, the list the adapter shows; the row view is not used.
		EventBus.getDefault().post(
				new EventBean(EventBean.CMD_Page_NoteItem,
						repairNotes.get(position)));
	}

	@Override
	protected void initData() {
		// The list is created only once, so later calls keep the object the adapter already wraps.
		if (repairNotes == null) {
			repairNotes = new ArrayList<RepairItemBean>();
		}
		adapter = new NotesAdapter(getActivity(), repairNotes);
		listview.setAdapter(adapter);
	}

	public void setData(List<RepairItemBean> dataCome) {
		// Cleared before refilling, so null input leaves the list empty.
		repairNotes.clear();
		if(dataCome!=null){
			repairNotes.addAll(dataCome);
		}
		adapter.notifyDataSetChanged();
		// Only the empty case changes visibility; nothing in this method sets the layout back to
		// gone.
		if(repairNotes.size()==0){
			layoutNoData.setVisibility(View.VISIBLE);
		}
	}

}
