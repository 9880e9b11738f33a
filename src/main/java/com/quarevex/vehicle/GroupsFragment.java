/*
 * Browses a tree of vehicle groups one level at a time. listCache acts as a stack whose last entry
 * is the group on screen. setData pushes the root, tapping a subgroup row pushes that child, and
 * the last-level view pops a level. After each change, cacheToShow rebuilds listShow, the list the
 * adapter is built on, from the top level. Between rebuilds, a TCP real-time listener patches live
 * data into matching vehicle rows. initData must run before setData, which uses the listCache and
 * adapter that initData creates.
 */
package com.quarevex.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.activity.main.MonitorActivity;
import com.eltaza.adapter.VehicleGroupAdapter;
import com.eltaza.bean.EventBean;
import com.eltaza.bean.GroupBean;
import com.eltaza.bean.GroupItemBean;
import com.eltaza.bean.RealInfoBean;
import com.eltaza.bean.UserBean;
import com.eltaza.bean.VehicleGroupBean;
import com.eltaza.bean.VehiclesBean;
import com.eltaza.data.Keys;
import com.eltaza.data.UserSession;
import com.eltaza.interfas.RealInfoListener;
import com.eltaza.net.TcpCenter;
import com.eltaza.widget.BaseFragment;
import com.eltaza.wrm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupsFragment extends BaseFragment {

@BindView(R.id.fragment_vehicle_all_layout_lastlevel)	LinearLayout layoutLastLevel;
@BindView(R.id.fragment_vehicle_all_layout_selectall)	LinearLayout layoutSelectAll;
@BindView(R.id.fragment_vehicle_all_imageview_selectall)    ImageView ivSelectAll;
@BindView(R.id.fragment_vehicle_all_listview)			    ListView listview;

private String TAG;
private List<GroupBean> listCache;
private List<VehicleGroupBean> listShow;
private VehicleGroupAdapter adapter;

@Override
protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    TAG = this.getClass().getSimpleName();
    setEventBus();
	View view = inflater.inflate(R.layout.fragment_vehicle_all, container, false);
	return view;
}

@Override
public void onResume() {
    super.onResume();
}

@Override
public void onDestroy() {
    super.onDestroy();
    // Undoes the addRealInfoListener call made in initData.
    TcpCenter.getInstance().removeRealInfoListener(realInfoListener);
}

@Override
protected void initWidget(View v) {
	// Both scroll callbacks are empty, so this listener has no effect on scrolling.
	listview.setOnScrollListener(new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	});
}

@Override
protected void initData() {
	// Fresh lists are made on each call, and the adapter is built on listShow itself, so clearing
	// and refilling that list before notifyDataSetChanged is what changes the rows.
	listCache = new ArrayList<>();
	listShow = new ArrayList<>();
    adapter = new VehicleGroupAdapter(getActivity(), listShow);
    listview.setAdapter(adapter);

	TcpCenter.getInstance().addRealInfoListener(realInfoListener);
}

@OnClick(
    {R.id.fragment_vehicle_all_textview_lastlevel,
     R.id.fragment_vehicle_all_layout_selectall})
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.fragment_vehicle_all_textview_lastlevel:   //返回上一级
	    // The root level is never popped. Example: the stack [root, A, B] becomes [root, A] and
	    // shows A. The next tap leaves [root], and cacheToShow hides the last-level layout.
	    if (listCache.size() > 1) {
	        listCache.remove(listCache.size() - 1);
	        cacheToShow();
	    }
		break;
	case R.id.fragment_vehicle_all_layout_selectall:
	    // This uses the same toggle and expired counting as in ClassifyFragment, but it walks the
	    // current group's own vehicles list. It reads the top of listCache without a size check,
	    // so setData must have pushed a level first.
	    if (ivSelectAll.isSelected()) {
            ivSelectAll.setSelected(false);
	    } else {
            ivSelectAll.setSelected(true);
	    }
	    UserBean userBean = UserSession.getInstance().getUserBean();
	    if (userBean == null) {
	        return;
	    }
        // Select-all covers only the vehicles directly under the current group, not those in
        // subgroups, and leaves out those without live data, whose rows offer no tick.
        GroupBean tempGroupBean = listCache.get(listCache.size() - 1);
        int expireNum = 0;
        // With no vehicles list, the icon has still flipped, but no redraw or event follows.
        if (tempGroupBean.vehicles != null) {
            List<VehiclesBean> listVehicles = tempGroupBean.vehicles;
            for (VehiclesBean item : listVehicles) {
                if (ivSelectAll.isSelected()) {
                    if (userBean.isAdmin) {
                        if (item.realInfo != null) UserSession.getInstance().addSelctedVid(item.vid);
                    } else {
                        if (item.valid < -30) {
                            expireNum++;
                        } else {
                            if (item.realInfo != null) UserSession.getInstance().addSelctedVid(item.vid);
                        }
                    }
                } else {
                    UserSession.getInstance().removeSelctedVid(item.vid);
                }
            }
            if (!ivSelectAll.isSelected()) expireNum = 0;
            adapter.notifyDataSetChanged();
            EventBus.getDefault().post(new EventBean(EventBean.CMD_Page_Vehicle_Monitor, expireNum));
        }
		break;
	default:
		break;
	}
}

@OnItemClick(R.id.fragment_vehicle_all_listview)
public void onItemClick(View view, int position) {
    UserBean userBean = UserSession.getInstance().getUserBean();
    if (userBean == null) {
        return;
    }
    // cacheToShow sets exactly one of groups or vehicle on each row, and that is how group rows
    // and vehicle rows are told apart.
    VehicleGroupBean tempGroupBean = listShow.get(position);
    if (tempGroupBean.groups != null) {
        String gid = tempGroupBean.groups.gid;
        GroupBean tempBean = listCache.get(listCache.size() - 1); //取出最后一级列表
        listCache.set(listCache.size() - 1, tempBean);
        // Pushes the first child of the current level whose gid equals the tapped one. If none
        // matches, the stack is unchanged, but cacheToShow still rebuilds the same level and
        // clears the select-all icon.
        for (GroupBean item: tempBean.groups) {
            if (item.gid.equals(gid)) {
                listCache.add(item);
                break;
            }
        }
        cacheToShow();
    } else if (tempGroupBean.vehicle != null) {
        // Same expiry gate as ClassifyFragment, but checked before the real-info check.
        if (tempGroupBean.vehicle.valid < -30 && !userBean.isAdmin) {
            EventBus.getDefault().post(new EventBean(EventBean.CMD_Page_Veicle_Invalid));
        } else {
            if (tempGroupBean.vehicle.realInfo != null) {
                Intent intent = new Intent(getActivity(), MonitorActivity.class);
                intent.putExtra(Keys.Intent_Activity, tempGroupBean.vehicle.vid);
                startActivity(intent);
            } else {
                showLoadResult("该车无位置信息");
            }
        }
    }
}

@Subscribe(threadMode = ThreadMode.MAIN)
public void onMessageEvent(EventBean event) {
    // Every branch breaks without action, so received events leave this fragment unchanged.
    switch (event.cmd) {
    case EventBean.CMD_Page_Vehicle_Group:
        break;
    case EventBean.CMD_Page_Vehicle_Item:
        break;
    default:
        break;
    }
}

/**
 * TCP获取到的实时数据（车辆）
 */
private RealInfoListener realInfoListener = new RealInfoListener() {
    @Override
    public void vehicles(HashMap<String, RealInfoBean> vehicles) {
    }
    @Override
    public void vehicle(RealInfoBean info) {
        // Finds the first row whose vehicle vid matches, stores the info and redraws once; group
        // rows are skipped, and an unmatched vid changes nothing. Each row holds the same
        // VehiclesBean object as the cached group, so the info also lands in listCache until
        // cacheToShow next overwrites it.
        for (int i = 0; i < listShow.size(); i++) {
            VehicleGroupBean tempVehicleGroupBean = listShow.get(i);
            if (tempVehicleGroupBean.vehicle == null) {
                continue;
            }
            if (tempVehicleGroupBean.vehicle.vid.equals(info.vid)) {
                tempVehicleGroupBean.vehicle.realInfo = info;
                listShow.set(i, tempVehicleGroupBean);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }
};

/**
 * 根据缓存 设置显示
 */
private void cacheToShow() {
    // A rebuild produces a different set of rows, so the select-all icon is reset to unselected.
    ivSelectAll.setSelected(false);
    GroupBean parentGroupBean = listCache.get(listCache.size() - 1);
    listShow.clear();
    // 设置分组级别
    if (parentGroupBean.groups != null) {
        // Subgroup rows come first, and each is a new GroupItemBean that copies gid, pid and gName
        // from the child group.
        List<GroupBean> listGroups = parentGroupBean.groups;
        for (int i = 0; i < listGroups.size(); i++) {
            GroupBean tempGroupBean = listGroups.get(i);
            VehicleGroupBean item = new VehicleGroupBean();
            item.groups = new GroupItemBean();
            item.groups.gid = tempGroupBean.gid;
            item.groups.pid = tempGroupBean.pid;
            item.groups.gName = tempGroupBean.gName;
            listShow.add(item);
        }
    }
    // 得到车辆级别
    HashMap<String, RealInfoBean> mapRealInfo = TcpCenter.getInstance().getMapRealInfo();
    if (parentGroupBean.vehicles != null) {
        List<VehiclesBean> listVehicles = parentGroupBean.vehicles;
        // Vehicle rows wrap the cached VehiclesBean itself, so setting realInfo here writes into
        // listCache. A vid missing from TcpCenter's map sets it to null, and onItemClick then
        // shows the load-result message for that row.
        for (int i = 0; i < listVehicles.size(); i++) {
            VehicleGroupBean item = new VehicleGroupBean();
            item.vehicle = listVehicles.get(i);
            item.vehicle.realInfo = mapRealInfo.get(item.vehicle.vid);
            listShow.add(item);
        }
    }
    adapter.notifyDataSetChanged();
    layoutLastLevel.setVisibility(listCache.size() > 1 ? View.VISIBLE : View.GONE);
}

/**
 * 初始化车辆组列表
 */
public void setData(List<GroupBean> listTree) {
    // Only the first element is used, and it is appended rather than replacing the stack. A second
    // call therefore adds another level and shows the last-level layout, and an empty listTree
    // throws here.
    listCache.add(listTree.get(0));
	cacheToShow();
}

public void notifyAdapter() {
    // Redraws from listShow as it stands, without rebuilding it from the stack.
    adapter.notifyDataSetChanged();
}

}
