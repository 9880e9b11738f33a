/*
 * Lists the handling steps of one repair record, each row showing a handling date and its content.
 * It uses the same pattern as the date grid: inflate and scale once, then rebind on each call.
 */
package com.eltaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltaza.bean.RepairDetailBean;
import com.eltaza.util.ViewReset;
import com.eltaza.wrm.R;

import java.util.List;

/**
 * Handling rows of one repair record: date and content.
 */
public class DetailAdapter extends BaseAdapter {
	
	private final Context					context;
	private final List<RepairDetailBean>	listDetail;
	
	
	public DetailAdapter(Context context, List<RepairDetailBean> listDetail) {
		this.context = context;
		this.listDetail = listDetail;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before the details arrive.
		return listDetail == null ? 0 : listDetail.size();
	}
	
	@Override
	public RepairDetailBean getItem(int position) {
		return listDetail.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_repairdetail, parent, false);
			// Scaled only when inflated; recycled rows keep their already scaled sizes.
			new ViewReset().setViewsSize(convertView);
		}
		// getItem is reached only for positions below getCount, so it never runs on a null list.
		RepairDetailBean detail = getItem(position);
		((TextView) convertView.findViewById(R.id.item_repairdetail_textview_date)).setText(detail.handleDate);
		((TextView) convertView.findViewById(R.id.item_repairdetail_textview_content)).setText(detail.content);
		return convertView;
	}
}
