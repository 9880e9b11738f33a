/*
 * Turns each DateBean into a grid cell showing its date and time strings, and reuses recycled
 * cells. It keeps the caller's list as given, so the caller's changes show after
 * notifyDataSetChanged.
 */
package com.eltaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltaza.bean.DateBean;
import com.eltaza.util.ViewReset;
import com.eltaza.wrm.R;

import java.util.List;

/**
 * Grid cells of date and time, backed by the caller's list.
 */
public class DateAdapter extends BaseAdapter {
	
	private final Context			context;
	private final List<DateBean>	listDate;
	
	
	public DateAdapter(Context context, List<DateBean> listDate) {
		this.context = context;
		this.listDate = listDate;
	}
	
	@Override
	public int getCount() {
		return listDate.size();
	}
	
	@Override
	public DateBean getItem(int position) {
		return listDate.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_date, parent, false);
			// Scaling runs only on a freshly inflated cell, because a recycled cell was already
			// scaled and a second pass would scale its sizes twice.
			new ViewReset().setViewsSize(convertView);
		}
		// Fields are rebound on every call, so a recycled cell never shows the previous item's
		// text.
		DateBean date = getItem(position);
		((TextView) convertView.findViewById(R.id.item_date_textview_date)).setText(date.date);
		((TextView) convertView.findViewById(R.id.item_date_textview_time)).setText(date.time);
		return convertView;
	}
}
