/*
 * Shows a list of vehicle ids as rows with a plate number and a state icon. For each id, getView
 * reads the plate from the session's vehicle map and the live state from TcpCenter's real-info
 * map, both keyed by that id. The icon is loaded through Glide into the holder's ImageView. Rows
 * with no real-info entry lose their background and show the offline icon.
 */
package com.eltaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.eltaza.bean.RealInfoBean;
import com.eltaza.bean.VehiclesBean;
import com.eltaza.data.UserSession;
import com.eltaza.net.TcpCenter;
import com.eltaza.util.ViewReset;
import com.eltaza.widget.GlideCircle;
import com.eltaza.wrm.R;

import java.util.List;

public class SelectedAdapter extends BaseAdapter {

    private final String TAG;

    private final Context context;

    private final List<String> listCars;

    class ViewHolder {
        @BindView(R.id.item_selected_iv_state) ImageView ivState;
        @BindView(R.id.item_selected_tv_plate) TextView tvPlate;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
            new ViewReset().setViewsSize(view);
        }
    }

    public SelectedAdapter(Context context, List<String> listCars) {
        this.context = context;
        this.TAG = getClass().getSimpleName();
        this.listCars  = listCars;
    }

    @Override
    public int getCount() {
        return listCars.size();
    }

    @Override
    public String getItem(int position) {
        return listCars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_selected,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        String vid = getItem(position);
        // The background is set on every call because a recycled row may have had it removed by
        // the no-real-info branch below.
        convertView.setBackgroundResource(R.drawable.sl_item_vehicle);

        // The id is expected to be present in the session vehicle map, because the bean's plateNo
        // is read without a null check.
        VehiclesBean vehiclesBean = UserSession.getInstance().getMapVehicles().get(vid);
        holder.tvPlate.setText(vehiclesBean.plateNo);

        RealInfoBean realInfoBean = TcpCenter.getInstance().getMapRealInfo().get(vid);
        if (realInfoBean != null) {
            // An alarm outranks status: any non-empty alarm string shows the alarm icon, so status
            // 1 with an alarm still shows ic_state_alarm. Otherwise status 2 is offline, 0 parked
            // and 1 driving.
            if(realInfoBean.alarm.length() > 0){
                // dontAnimate stops the icon fading in on each rebind, and every icon passes
                // through GlideCircle before it reaches ivState.
                Glide.with(context)
                        .load(R.drawable.ic_state_alarm)
                        .dontAnimate()
                        .bitmapTransform(new GlideCircle(context))
                        .into(holder.ivState);
            }
            else if(realInfoBean.status == 2){
                Glide.with(context)
                        .load(R.drawable.ic_state_offline)
                        .dontAnimate()
                        .bitmapTransform(new GlideCircle(context))
                        .into(holder.ivState);
            }
            else if(realInfoBean.status == 0){
                Glide.with(context)
                        .load(R.drawable.ic_state_park)
                        .dontAnimate()
                        .bitmapTransform(new GlideCircle(context))
                        .into(holder.ivState);
            }
            else if(realInfoBean.status == 1){
                // This is the last case: a status other than 0, 1 or 2 without an alarm loads
                // nothing, so a recycled ivState keeps its earlier icon.
                Glide.with(context)
                        .load(R.drawable.ic_state_drive)
                        .dontAnimate()
                        .bitmapTransform(new GlideCircle(context))
                        .into(holder.ivState);
            }
        }
        else {
            // A vehicle with no real-info entry is drawn as offline and without the item
            // background.
            convertView.setBackgroundResource(0);
            Glide.with(context)
                    .load(R.drawable.ic_state_offline)
                    .dontAnimate()
                    .bitmapTransform(new GlideCircle(context))
                    .into(holder.ivState);
        }

        return convertView;
    }
}
