/*
 * Shows DateBean items in a grid and posts the tapped item on the default EventBus as a
 * repair-date page event. setData may run before or after initData. Before it, the passed list
 * becomes the backing list. After it, the list's contents are copied into the existing list and
 * the adapter is notified.
 */
package com.quarevex.reapair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.eltaza.adapter.DateAdapter;
import com.eltaza.bean.DateBean;
import com.eltaza.bean.EventBean;
import com.eltaza.widget.BaseFragment;
import com.eltaza.wrm.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DateFragment extends BaseFragment {

	@BindView(R.id.fragment_date_gridview)
	GridView gridView;

	private List<DateBean> listDate;
	private DateAdapter adapter;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_date, container,false);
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
		// A list already adopted through setData is kept, so data set before this call is shown.
		if (listDate == null) {
			listDate = new ArrayList<DateBean>();
		} 
		adapter=new DateAdapter(getActivity(), listDate);
		gridView.setAdapter(adapter);
	}

	@OnItemClick(R.id.fragment_date_gridview)
	public void onItemClick(int position){
		// position indexes listDate, which is the same list object the adapter displays.
		EventBus.getDefault().post(new EventBean(EventBean.CMD_Page_Repair_Date, listDate.get(position)));
	}
	
	public void setData(List<DateBean> dates) {
		if (listDate != null) {
			// The list is cleared and refilled in place because the adapter holds this same list
			// object.
			listDate.clear();
			listDate.addAll(dates);
			adapter.notifyDataSetChanged();
		} else {
			// No adapter exists yet, so the caller's list itself becomes the backing list rather
			// than a copy of it.
			listDate = dates;
		}

	}

}
