/*
 * Shows a mixed list of vehicle groups and vehicles, where each VehicleGroupBean carries either a
 * group or a vehicle. getView resets per-row styling, then shows either a group name with a group
 * icon, or a vehicle's plate, a status icon taken from its real-time info, a selection toggle
 * backed by UserSession's selected vehicle ids, and service-expiry notices. Toggling selection
 * updates that shared set, posts a monitor event and redraws the list. The more button opens
 * DetailActivity for the vehicle id, and setValidTab switches on the expiry notices.
 */
package com.eltaza.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.activity.main.DetailActivity;
import com.bumptech.glide.Glide;
import com.eltaza.bean.EventBean;
import com.eltaza.bean.RealInfoBean;
import com.eltaza.bean.UserBean;
import com.eltaza.bean.VehicleGroupBean;
import com.eltaza.data.Keys;
import com.eltaza.data.UserSession;
import com.eltaza.util.ViewReset;
import com.eltaza.widget.GlideCircle;
import com.eltaza.wrm.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VehicleGroupAdapter extends BaseAdapter {

    private final String TAG;

    private final Context context;
    private final List<VehicleGroupBean> listCars;

    /**
     * Captured once in the constructor; a null user skips the non-admin expiry check.
     */
    private UserBean user;
    /**
     * False until setValidTab(true); while it is false, an expiry notice is written only by the
     * non-admin check for service more than 30 days past expiry.
     */
    private boolean isValid;

    public VehicleGroupAdapter(Context context, List<VehicleGroupBean> listCars) {
        this.context = context;
        TAG = getClass().getSimpleName();
        this.listCars = listCars;
        user = UserSession.getInstance().getUserBean();
    }

    @Override
    public int getCount() {
        return listCars.size();
    }

    @Override
    public VehicleGroupBean getItem(int position) {
        return listCars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its holder bound only when there is nothing to recycle;
        // otherwise the holder comes from the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vehiclegroup, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final VehicleGroupBean item = getItem(position);
        // Background and description colour are reset on every call because later branches change
        // them: the offline branch removes the background and expiry notices turn the text red.
        convertView.setBackgroundResource(R.drawable.sl_item_vehicle);
        holder.tvDesc.setTextColor(holder.cRemind);
        // A non-null groups takes precedence, so such a bean is drawn as a group whatever its
        // vehicle field holds.
        if(item.groups!=null){
            // group
            holder.tvDesc.setVisibility(View.GONE);
            holder.ivSelected.setVisibility(View.GONE);
            Glide.with(context).load(R.drawable.ic_vehicle_group).dontAnimate().into(holder.ivState);
            holder.tvPlate.setText(item.groups.gName);
            holder.tvDesc.setText("");
            holder.ivMore.setVisibility(View.GONE);
        }else if(item.vehicle!=null){
            // vehicle
            holder.tvDesc.setVisibility(View.VISIBLE);
            holder.tvPlate.setText(item.vehicle.plateNo);
            holder.ivMore.setVisibility(View.VISIBLE);
            RealInfoBean realInfo = item.vehicle.realInfo;
            if(realInfo!=null){
                // status
                holder.tvDesc.setText("更新时间:"+realInfo.date);
                holder.ivSelected.setVisibility(View.VISIBLE);
                // The toggle state comes from the session's selected vid set, not from the row, so
                // it follows the shared selection.
                boolean isSelcted = UserSession.getInstance().getSelctedVids().contains(realInfo.vid);
                holder.ivSelected.setSelected(isSelcted);
                // An alarm of any non-zero length takes precedence over status; otherwise status
                // 2, 0 and 1 pick the offline, park and drive icons, and any other status loads no
                // new icon.
                if(realInfo.alarm.length()>0){
                    Glide.with(context).load(R.drawable.ic_state_alarm).dontAnimate().bitmapTransform(new GlideCircle(context)).into(holder.ivState);
                }else{
                    if(realInfo.status==2){
                        Glide.with(context).load(R.drawable.ic_state_offline).dontAnimate().bitmapTransform(new GlideCircle(context)).into(holder.ivState);
                    }else if(realInfo.status==0){
                        Glide.with(context).load(R.drawable.ic_state_park).dontAnimate().bitmapTransform(new GlideCircle(context)).into(holder.ivState);
                    }else if(realInfo.status==1){
                        Glide.with(context).load(R.drawable.ic_state_drive).dontAnimate().bitmapTransform(new GlideCircle(context)).into(holder.ivState);
                    }
                }
            }else{
                // offline
                convertView.setBackgroundResource(0);
                holder.tvDesc.setText("");
                holder.ivSelected.setVisibility(View.INVISIBLE);
                Glide.with(context).load(R.drawable.ic_state_offline).dontAnimate().bitmapTransform(new GlideCircle(context)).into(holder.ivState);
            }

            // valid counts days of service left: e.g. -3 shows "expired 3 days" in red, 0 shows
            // "expired" in red, 5 shows "5 days until expiry" in the hint colour, and 8 or more
            // clears the text.
            if(isValid){
                if(item.vehicle.valid<0){
                    holder.tvDesc.setText("提示:服务已过期"+Math.abs(item.vehicle.valid)+"天");
                    holder.tvDesc.setTextColor(holder.cRed);
                }else if(item.vehicle.valid==0){
                    holder.tvDesc.setText("提示:服务已到期");
                    holder.tvDesc.setTextColor(holder.cRed);
                }else if(item.vehicle.valid<=7){
                    holder.tvDesc.setText("提示:服务还有"+item.vehicle.valid+"天到期");
                    holder.tvDesc.setTextColor(holder.cRemind);
                }else{
                    holder.tvDesc.setText("");
                }
            }

            // Runs after the valid-tab notices, so for a non-admin user with valid below -30 it
            // overwrites them; e.g. valid -31 shows "expired 31 days", the invalid icon and a
            // hidden toggle, while -30 is left as it is.
            if(user!=null){
                // 非管理员 到期禁用-30天
                if(!user.isAdmin&&item.vehicle.valid<-30){
                    holder.ivSelected.setVisibility(View.INVISIBLE);
                    Glide.with(context).load(R.drawable.ic_state_invalid).dontAnimate().bitmapTransform(new GlideCircle(context)).into(holder.ivState);
                    holder.tvDesc.setText("提示:服务已过期"+Math.abs(item.vehicle.valid)+"天");
                    holder.tvDesc.setTextColor(holder.cRed);
                }
            }
        }

        // The listener reads the holder's selected state at click time, so it needs a final copy
        // of the holder.
        final ViewHolder selectHolder = holder;
        holder.ivSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A selected toggle removes the vid and an unselected one adds it;
                // notifyDataSetChanged then redraws the rows, which read the toggle state back
                // from the session.
                if (selectHolder.ivSelected.isSelected()) {
                    UserSession.getInstance().removeSelctedVid(item.vehicle.vid);
                } else {
                    UserSession.getInstance().addSelctedVid(item.vehicle.vid);
                }
                EventBus.getDefault().post(new EventBean(EventBean.CMD_Page_Vehicle_Monitor));
                notifyDataSetChanged();
            }
        });
        holder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DetailActivity.class);
                // DetailActivity receives the vehicle id under Keys.Intent_Activity.
                intent.putExtra(Keys.Intent_Activity, item.vehicle.vid);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Only stores the flag; rows pick it up the next time getView runs, e.g. after
     * notifyDataSetChanged.
     */
    public void setValidTab(boolean isValid) {
        this.isValid = isValid;
    }

    class ViewHolder {
        @BindView(R.id.item_vehiclegroup_iv_select)
        ImageView ivSelected;
        @BindView(R.id.item_vehiclegroup_iv_state)
        ImageView ivState;
        @BindView(R.id.item_vehiclegroup_tv_plate)
        TextView tvPlate;
        @BindView(R.id.item_vehiclegroup_tv_desc)
        TextView tvDesc;
        @BindView(R.id.item_vehiclegroup_tv_more)
        ImageView ivMore;
        @BindColor(R.color.text_input_hint)
        int cRemind;
        @BindColor(R.color.txt_red)
        int cRed;

        /**
         * Binding runs once per inflated row and also resolves cRemind and cRed; reused rows keep
         * the holder taken from the tag.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
            new ViewReset().setViewsSize(view);
        }
    }
}
