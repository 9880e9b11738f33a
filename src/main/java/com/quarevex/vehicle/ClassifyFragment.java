/*
 * Feeds a ListView from a list handed in by setData and keeps a select-all toggle over those rows.
 * The adapter is built in initData on the same listGroups instance, so setData and the click
 * handlers change rows by editing that list and calling notifyDataSetChanged. For this reason
 * setData with a non-null list needs initData to have run first. The command stored by setEventCmd
 * decides whether setData sorts and which event reports the row count, so it applies only to
 * setData calls made after it.
 */
package com.quarevex.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.activity.main.MonitorActivity;
import com.eltaza.adapter.VehicleGroupAdapter;
import com.eltaza.bean.EventBean;
import com.eltaza.bean.UserBean;
import com.eltaza.bean.VehicleGroupBean;
import com.eltaza.data.Keys;
import com.eltaza.data.UserSession;
import com.eltaza.widget.BaseFragment;
import com.eltaza.wrm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows a flat list of vehicles passed in through setData. Tapping a row opens MonitorActivity or
 * posts the invalid event. The select-all toggle adds every listed vid with live data to the
 * UserSession selection, or removes every listed vid from it.
 */
public class ClassifyFragment extends BaseFragment {

@BindView(R.id.fragment_vehicle_classify_layout_lastlevel)	LinearLayout layoutLastLevel;
@BindView(R.id.fragment_vehicle_classify_imageview_selectall)	ImageView ivSelectAll;
@BindView(R.id.fragment_vehicle_classify_listview)			ListView listview;

private String TAG;
private int eventCmd;
private List<VehicleGroupBean> listGroups;
private VehicleGroupAdapter adapter;

@Override
protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    TAG = this.getClass().getSimpleName();
	// attachToRoot is false because the fragment framework adds the returned view to the container
	// itself.
	View view = inflater.inflate(R.layout.fragment_vehicle_classify, container, false);
	return view;
}

@Override
protected void initWidget(View v) {}

@Override
public void onResume() {
    super.onResume();
}

@Override
public void onDestroy() {
    super.onDestroy();
}

@OnItemClick(R.id.fragment_vehicle_classify_listview)
public void onItemClick(View view, int position) {
    UserBean userBean = UserSession.getInstance().getUserBean();
    if (userBean == null) {
        return;
    }
    VehicleGroupBean tempGroupBean = listGroups.get(position);
    // A vehicle without real info has nothing to show on the map, so only the message shows.
    if (tempGroupBean.vehicle.realInfo == null) {
        showLoadResult("该车无位置信息");
        return;
    }
    // A non-admin cannot open a vehicle whose valid is below -30. The invalid event is posted instead.
    // Admins bypass the check.
    if (tempGroupBean.vehicle.valid < -30 && !userBean.isAdmin) {
        EventBus.getDefault().post(new EventBean(EventBean.CMD_Page_Veicle_Invalid));
    } else {
        Intent intent = new Intent(getActivity(), MonitorActivity.class);
        intent.putExtra(Keys.Intent_Activity, tempGroupBean.vehicle.vid);
        startActivity(intent);
    }
}

@Override
protected void initData() {
    if (listGroups == null) {
        listGroups = new ArrayList<>();
    }
    adapter = new VehicleGroupAdapter(getActivity(), listGroups);
    listview.setAdapter(adapter);
}

@OnClick({R.id.fragment_vehicle_classify_layout_selectall})
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.fragment_vehicle_classify_layout_selectall:
	    // The icon is flipped before the user check, so with no user in session the icon toggles
	    // but the selection stays as it was. Example: a non-admin turning it on over rows with
	    // valid 10, -31 and -40, all with real info, adds only the first vid, and the posted event
	    // carries 2. An admin adds all three vids and the event carries 0. Turning it off removes
	    // every listed vid.
	    if (ivSelectAll.isSelected()) {
            ivSelectAll.setSelected(false);
	    } else {
            ivSelectAll.setSelected(true);
	    }
	    UserBean userBean = UserSession.getInstance().getUserBean();
	    if (userBean == null) {
	        return;
	    }
        int expireNum = 0;
        for (VehicleGroupBean tempGroupBean: listGroups) {
            if (tempGroupBean.vehicle == null) {
                continue;
            }
            if (ivSelectAll.isSelected()) {
                if (userBean.isAdmin) {
                    if (tempGroupBean.vehicle.realInfo != null) UserSession.getInstance().addSelctedVid(tempGroupBean.vehicle.vid);
                } else {
                    if (tempGroupBean.vehicle.valid < -30) {
                        expireNum++;
                    } else {
                        if (tempGroupBean.vehicle.realInfo != null) UserSession.getInstance().addSelctedVid(tempGroupBean.vehicle.vid);
                    }
                }
            } else {
                UserSession.getInstance().removeSelctedVid(tempGroupBean.vehicle.vid);
            }
        }
        if (!ivSelectAll.isSelected()) expireNum = 0;
        // Redraws the rows after the UserSession selection changes, then posts the monitor event
        // with the expired count.
        adapter.notifyDataSetChanged();
        EventBus.getDefault().post(new EventBean(EventBean.CMD_Page_Vehicle_Monitor, expireNum));
		break;
	default:
		break;
	}
}

public void setEventCmd(int cmd) {
    // Read only in setData, both for the sort choice and as the command of the event posted there.
    eventCmd = cmd;
}

public void setData(List<VehicleGroupBean> listCache) {
    // A null list hides the last-level layout, leaves the current rows untouched and posts no
    // event.
    if (listCache == null) {
        layoutLastLevel.setVisibility(View.GONE);
    } else {
        if (layoutLastLevel != null) {
            layoutLastLevel.setVisibility(View.VISIBLE);
        }
        listGroups.clear();
        // Only for the valid tab is the list sorted. Collections.sort reorders the caller's
        // listCache in place.
        if (eventCmd == EventBean.CMD_Page_Vehicle_Valid) {
            adapter.setValidTab(true);
            // Sorts ascending by valid, so values 5, -40, 0 become -40, 0, 5. Comparing with > and
            // == instead of subtracting avoids int overflow at extreme values.
            Comparator<VehicleGroupBean> comparator = new Comparator<VehicleGroupBean>() {
                @Override
                public int compare(VehicleGroupBean o1, VehicleGroupBean o2) {
                    int valid1 = o1.vehicle.valid;
                    int valid2 = o2.vehicle.valid;
                    return valid1 > valid2 ? 1 : (valid1 == valid2 ? 0 : -1);
                }
            };
            Collections.sort(listCache, comparator);   // 车辆按过期排序
        }
        if (listCache.size() > 0) {
            listGroups.addAll(listCache);
        }
        if (layoutLastLevel != null) {
            // The last-level layout shows only for two or more rows; an empty or single-row list
            // hides it.
            if (listGroups.size() <= 1) {
                layoutLastLevel.setVisibility(View.GONE);
            } else {
                layoutLastLevel.setVisibility(View.VISIBLE);
            }
        }
        adapter.notifyDataSetChanged();
        // The count posted is the size of the list passed in, which equals the size of listGroups
        // after the copy.
        EventBus.getDefault().post(new EventBean(eventCmd, listCache.size()));
    }
}

public void notifyAdapter() {
    // Redraws from listGroups as it stands, without replacing its contents.
    adapter.notifyDataSetChanged();
}

}
