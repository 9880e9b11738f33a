/*
 * Shows a list of TrackItemBean records as rows of R.layout.layout_trackform. getView inflates a
 * row only when no recycled view is passed, keeps its ViewHolder in the view's tag, and writes the
 * item's date, park, mileage, alarm and address into the holder's views. The list passed to the
 * constructor is read directly on each call, so its size and order are what the widget shows.
 */
package com.eltaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eltaza.bean.TrackItemBean;
import com.eltaza.util.ViewReset;
import com.eltaza.wrm.R;

import java.util.List;

public class TrackFormAdapter extends BaseAdapter {

    private final String TAG;

    private final Context context;

    /**
     * Held by reference; getCount and getItem read it on every call, so changes to the list show
     * once the widget is told the data changed.
     */
    private final List<TrackItemBean> listNotes;

    public TrackFormAdapter(Context context, List<TrackItemBean> listNotes) {
        this.context = context;
        TAG = getClass().getSimpleName();
        this.listNotes = listNotes;
    }

    @Override
    public int getCount() {
        return listNotes.size();
    }

    @Override
    public TrackItemBean getItem(int position) {
        return listNotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse: inflate one, bind a holder and store
        // it as the tag; a recycled row already carries its holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_trackform, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TrackItemBean item = getItem(position);
        // Each text is the TextView's tag object followed by the value; e.g. a tag of "Mileage:"
        // and a mileage of 12 show "Mileage:12".
        holder.tvTime.setText(holder.tvTime.getTag()+item.date);
        holder.tvSpeed.setText(holder.tvSpeed.getTag()+item.park);
        holder.tvMileage.setText(holder.tvMileage.getTag()+item.mileage);
        // The alarm row is shown only for a non-null, non-empty alarm and hidden otherwise, so a
        // recycled row never keeps the previous item's alarm visible.
        if(item.alarm!=null&&item.alarm.length()!=0){
            holder.tvAlarm.setText(item.alarm);
            holder.layoutAlarm.setVisibility(View.VISIBLE);
        }else{
            holder.layoutAlarm.setVisibility(View.GONE);
        }
        holder.tvAddress.setText(item.addressList);

        return convertView;
    }

    class ViewHolder {
        @BindView(R.id.layout_oilform_textview_time)
        TextView tvTime;
        @BindView(R.id.layout_oilform_textview_speed)
        TextView tvSpeed;
        @BindView(R.id.layout_oilform_textview_mileage)
        TextView tvMileage;
        @BindView(R.id.layout_oilform_layout_alarm)
        LinearLayout layoutAlarm;
        @BindView(R.id.layout_oilform_textview_alarm)
        TextView tvAlarm;
        @BindView(R.id.layout_oilform_layout_machine)
        LinearLayout layoutMachine;
        @BindView(R.id.layout_oilform_textview_machine)
        TextView tvMachine;
        @BindView(R.id.layout_oilform_textview_address)
        TextView tvAddress;

        /**
         * Binds the eight annotated fields from the row, then hands the row to
         * ViewReset.setViewsSize; this runs once per inflated row, not when a row is reused.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
            new ViewReset().setViewsSize(view);
        }
    }
}
