/*
 * Lists detail rows, each row a map read through its "Key", "Value" and "Tag" entries. getView
 * reuses rows through a ViewHolder stored as the view tag and shows the key and value. For maps
 * that carry a "Tag" it shows a handle labelled for editing or adding and colours the value blue.
 * Tapping a tagged, non-empty value opens the dialer with it, and tapping the handle posts an
 * EventBus event.
 */
package com.eltaza.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eltaza.bean.EventBean;
import com.eltaza.util.ViewReset;
import com.eltaza.wrm.R;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class VehicleDetailAdapter extends BaseAdapter {

    private final String TAG;

    private final Context context;
    /**
     * Each map is read for "Key" and "Value"; a non-null "Tag" marks the row as editable and
     * dialable.
     */
    private final List<Map<String, String>> listInfo;

    public VehicleDetailAdapter(Context context, List<Map<String, String>> listInfo) {
        this.context = context;
        TAG = getClass().getSimpleName();
        this.listInfo = listInfo;
    }

    @Override
    public int getCount() {
        return listInfo.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return listInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row must be inflated and its holder stored as the tag; a
        // recycled row brings its holder back through getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_detail, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, String> item = getItem(position);
        holder.tvName.setText(item.get("Key"));
        holder.tvContent.setText(item.get("Value"));

        if (item.get("Tag") != null) {
            holder.tvHandle.setVisibility(View.VISIBLE);
            // The label is "修改" (edit) for a non-empty value and "添加" (add) for a null or empty
            // one.
            if (item.get("Value") != null && item.get("Value").length() != 0) {
                holder.tvHandle.setText("修改");
            } else {
                holder.tvHandle.setText("添加");
            }
            // Both branches set the value colour and the handle visibility, so a recycled row
            // never keeps the previous item's state.
            holder.tvContent.setTextColor(Color.parseColor("#3988fb"));
        } else {
            holder.tvContent.setTextColor(Color.parseColor("#212121"));
            holder.tvHandle.setVisibility(View.GONE);
        }

        // Listeners are set on every call so that they capture this position's map rather than the
        // one the recycled row showed before.
        holder.tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = item.get("Value");
                // Same test as the handle label: only a tagged row with a non-empty value dials,
                // e.g. Value "123" gives the uri tel:123; ACTION_DIAL opens the dialer without
                // placing the call.
                if (item.get("Tag") != null && value != null && value.length() > 0) {
                    Intent phoneIntent =  new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + value));
                    context.startActivity(phoneIntent);
                }
            }
        });
        holder.tvHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event carries no row data, only the command constant.
                EventBus.getDefault().post(new EventBean(EventBean.CMD_Page_VehicleDetial));
            }
        });

        return convertView;
    }

    class ViewHolder {
        @BindView(R.id.item_detail_textview_name)
        TextView tvName;
        @BindView(R.id.item_detail_textview_content)
        TextView tvContent;
        @BindView(R.id.item_detail_textview_handle)
        TextView tvHandle;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
            new ViewReset().setViewsSize(view);
        }
    }
}
