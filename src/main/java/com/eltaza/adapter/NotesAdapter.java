/*
 * Shows repair records (RepairItemBean) as list rows with creation date, status, plate number and
 * order type. getView reuses a recycled row and its tagged ViewHolder when it is given one;
 * otherwise it inflates item_notes and binds a new holder. Each field's text is its TextView tag,
 * used as a label, plus the record value. Only the status value is colored, by status code, and
 * the order type is looked up by index in the holder's repair-type string array.
 */
package com.eltaza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.eltaza.bean.RepairItemBean;
import com.eltaza.util.ViewReset;
import com.eltaza.wrm.R;

import java.util.List;

public class NotesAdapter extends BaseAdapter {

    private final String TAG;

    private final Context context;

    private final List<RepairItemBean> listNotes;


    class ViewHolder {
        @BindView(R.id.item_notes_textview_createdate) TextView tvCreateDate;
        @BindView(R.id.item_notes_textview_status) TextView tvStatus;
        @BindView(R.id.item_notes_textview_plateno) TextView tvPlateNo;
        @BindView(R.id.item_notes_textview_ordertype) TextView tvOrderType;

        @BindArray(R.array.array_repairtype) String[] aRepairType;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
            new ViewReset().setViewsSize(view);
        }
    }

    public NotesAdapter(Context context, List<RepairItemBean> listNotes) {
        this.context = context;
        this.TAG = getClass().getSimpleName();
        this.listNotes  = listNotes;
    }

    @Override
    public int getCount() {
        return listNotes.size();
    }

    @Override
    public RepairItemBean getItem(int position) {
        return listNotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notes,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        RepairItemBean info = getItem(position);
        holder.tvCreateDate.setText(holder.tvCreateDate.getTag()+ info.date);

        // The label and status text are joined first so the color span can cover just the trailing
        // status part.
        String string = holder.tvStatus.getTag() + info.getStatus();
        SpannableString span = new SpannableString(string);
        String color = "#212121";
        // Status 0 is shown in #FF9800, status 1 in #2196F3, and any other code keeps the default
        // #212121.
        if(info.status == 0){
            color = "#FF9800";
        }else if(info.status == 1){
            color = "#2196F3";
        }
        // The span runs from the end minus the status length to the end: a label "Status: " (8
        // chars) with status "Done" gives a 12-char string and a span over 8 to 12, leaving the
        // label uncolored.
        span.setSpan(new ForegroundColorSpan(Color.parseColor(color)),
                string.length() - info.getStatus().length(),
                string.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tvStatus.setText(span);

        holder.tvPlateNo.setText(holder.tvPlateNo.getTag()+ info.plateNo);
        // info.type must be a valid index into array_repairtype; a value below zero, or at or
        // above the array length, throws ArrayIndexOutOfBoundsException.
        holder.tvOrderType.setText(holder.tvOrderType.getTag()+ holder.aRepairType[info.type]);

        return convertView;
    }
}
