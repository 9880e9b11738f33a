/*
 * Feeds a list of MileageItemBean records to an AdapterView, one row per record. getView inflates
 * the mileage row layout only when no recycled view is offered, and keeps a ViewHolder in the
 * row's tag so later calls skip view lookups. It then fills four text fields from the record at
 * that position. Each text is the label stored as that TextView's tag followed by the record
 * value.
 */
package com.eltaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eltaza.bean.MileageItemBean;
import com.eltaza.util.ViewReset;
import com.eltaza.wrm.R;

import java.util.List;

public class MileFormAdapter extends BaseAdapter {

    private final String TAG;

    private final Context context;

    private final List<MileageItemBean> listNotes;

    class ViewHolder {
        @BindView(R.id.layout_mileageform_textview_start) TextView tvStart;
        @BindView(R.id.layout_mileageform_textview_end) TextView tvEnd;
        @BindView(R.id.layout_mileageform_textview_time) TextView tvLastTime;
        @BindView(R.id.layout_mileageform_textview_mileage) TextView tvMileage;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
            new ViewReset().setViewsSize(view);
        }
    }

    /**
     * The list is stored by reference, not copied, so later changes the caller makes to it show up
     * in getCount and getItem.
     */
    public MileFormAdapter(Context context, List<MileageItemBean> listNotes) {
        this.context = context;
        this.TAG = getClass().getSimpleName();
        this.listNotes  = listNotes;
    }

    @Override
    public int getCount() {
        return listNotes.size();
    }

    @Override
    public MileageItemBean getItem(int position) {
        return listNotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id names a different record once items are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_mileageform,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        MileageItemBean info = getItem(position);
        // getTag() is concatenated as an Object: a tag of "Start: " and a start of 12 give "Start:
        // 12", while a TextView with no tag would show a "null" prefix.
        holder.tvStart.setText(holder.tvStart.getTag()+ info.start);
        holder.tvEnd.setText(holder.tvEnd.getTag()+ info.end);
        holder.tvLastTime.setText(holder.tvLastTime.getTag()+ info.time);
        holder.tvMileage.setText(holder.tvMileage.getTag() + info.mileage );

        return convertView;
    }
}
