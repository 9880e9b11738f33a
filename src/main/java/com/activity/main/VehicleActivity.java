/*
 * Shows the vehicle list screen. On first window focus it fetches the user's vehicles and groups
 * over HTTP, indexes them into maps, builds a group tree on a worker thread, then connects to the
 * real-time data center through TcpCenter. The OkHttp callback and worker threads hand results to
 * the main thread through the handler, whose Flag_ messages drive fetch, retry, tree completion
 * and search display. Real-time info from realInfoListener moves vehicles between online, offline
 * and alarm lists, each paired with a map keyed by vid that exchangeRealInfo checks before adding
 * or removing. These lists feed five pager fragments chosen by the tab views, and EventBus events
 * update the tab counts.
 */
package com.activity.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.quarevex.vehicle.ClassifyFragment;
import com.quarevex.vehicle.GroupsFragment;
import com.eltaza.adapter.FragmentAdapter;
import com.eltaza.adapter.VehicleGroupAdapter;
import com.eltaza.bean.EventBean;
import com.eltaza.bean.GroupBean;
import com.eltaza.bean.RealInfoBean;
import com.eltaza.bean.UserBean;
import com.eltaza.bean.VehicleGroupBean;
import com.eltaza.bean.VehiclesBean;
import com.eltaza.data.Keys;
import com.eltaza.data.UserSession;
import com.eltaza.interfas.RealInfoListener;
import com.eltaza.net.TcpCenter;
import com.eltaza.util.ActivityManager;
import com.eltaza.util.BaseTool;
import com.eltaza.util.LogSwitch;
import com.eltaza.util.ViewReset;
import com.eltaza.widget.BaseActivity;
import com.eltaza.widget.ExitDialog;
import com.eltaza.widget.FixedPager;
import com.eltaza.widget.InvalidDialog;
import com.eltaza.wrm.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @className VehicleActivity
 * @description 车辆分类页面,全部车辆TAB的index为0
 */
public class VehicleActivity extends BaseActivity {

    /**
     * Null until the first window focus; onWindowFocusChanged uses that null to run the initial
     * load only once.
     */
    private String TAG;

    @BindView(R.id.activity_vehicle_layout_title) LinearLayout layoutTitle;
    @BindView(R.id.activity_vehicle_layout_content) LinearLayout layoutContent;
    //title
    @BindView(R.id.activity_vehicle_textview_monitor) TextView tvMoinitor;
    @BindView(R.id.activity_vehicle_layout_search) LinearLayout layoutSearch;
    @BindView(R.id.activity_vehicle_edittext_search) EditText etSearch;
    // tab
    @BindView(R.id.activity_vehicle_layout_tab) LinearLayout layoutTab;
    @BindView(R.id.activity_vehicle_textview_all) TextView tvAll;
    @BindView(R.id.activity_vehicle_textview_online) TextView tvOnline;
    @BindView(R.id.activity_vehicle_textview_offline) TextView tvOffline;
    @BindView(R.id.activity_vehicle_textview_alarm) TextView tvAlarm;
    @BindView(R.id.activity_vehicle_textview_valid) TextView tvValid;
    // center
    @BindView(R.id.activity_vehicle_viewpager) FixedPager fixedPager;

    private final Context context = this;

    /**
     * Tab view currently marked selected; starts as tvAll in initData and is re-applied on
     * onRestart.
     */
    private TextView tvLastSelectd;
    private GroupsFragment groupsFragment;
    private ClassifyFragment onlineFragment, offlineFragment, alarmFragment, validFragment;
    private ExitDialog exitDialog;
    private InvalidDialog invalidDialog;
    /**
     * Set when Back moved the task to the background; the next window focus clears it and shows
     * the invalid dialog again if it is closed.
     */
    private boolean isMovedToBack;

    /**
     * One-element list whose root GroupBean holds the top-level groups; buildTree fills subgroups
     * and vehicles beneath it.
     */
    private List<GroupBean> listTree;
    /**
     * Scratch state for getTopGroup: the last known group reached while walking up the parent
     * chain.
     */
    private GroupBean lastGroup;
    /**
     * gids of groups whose parent is not a known group, without duplicates; buildRoot hangs these
     * under the root.
     */
    private List<String> listTopGroup;

    /**
     * Groups by gid.
     */
    private Map<String, GroupBean> mapGroups;
    /**
     * Child groups keyed by their parent id (pid); buildTree removes each entry as it attaches it.
     */
    private Map<String, List<GroupBean>> mapGroupsGid;
    /**
     * Vehicles by vid; exchangeRealInfo uses it to find the vehicle for each real-info update.
     */
    private Map<String, VehiclesBean> mapVehicles;
    /**
     * Vehicles keyed by group gid; buildTree removes each entry as it attaches it.
     */
    private Map<String, List<VehiclesBean>> mapVehiclesGid;

    private ListView lvSearch;
    private PopupWindow windowSearch;
    private List<VehicleGroupBean> listSearchResult;

    /**
     * Each map holds, per vid, the exact item now in the matching list, so membership checks need
     * no list scan and removal can pass that same item.
     */
    private Map<String, VehicleGroupBean> mapOnline = new HashMap<>();
    private Map<String, VehicleGroupBean> mapOffline = new HashMap<>();
    private Map<String, VehicleGroupBean> mapAlarm = new HashMap<>();
    private Map<String, VehicleGroupBean> mapValid = new HashMap<>();

    /**
     * Values of msg.what that handler switches on.
     */
    private final int Flag_GetVehicles = 0, Flag_GetVehiclesFail = 1;
    private final int Flag_ConnectCenter = 2, Flag_GetCmd = 3, Flag_GotCmd = 4, Flag_SearchDone = 5;
    private final int Flag_Refresh = 6, Flag_TreeDone = 7;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Delayed retries and worker results can arrive after the activity is destroyed; they
            // are dropped then.
            if (getSupportFragmentManager().isDestroyed()) {
                LogSwitch.e(TAG, "handleMessage", "页面已销毁!");
                return;
            }
            switch (msg.what) {
                case Flag_GetVehicles:
                    // A body that is not JSON, or is empty, counts as a failed request.
                    JSONObject jsonObject;
                    try {
                        jsonObject = JSON.parseObject(msg.obj.toString());
                    } catch (JSONException e) {
                        jsonObject = null;
                    }
                    if (jsonObject == null) {
                        // Retry after Keys.TimeRetry; Flag_GetVehiclesFail calls getAllVehicles
                        // again, so failed fetches repeat until a JSON body arrives.
                        handler.sendEmptyMessageDelayed(Flag_GetVehiclesFail, Keys.TimeRetry);
                    } else if (jsonObject.getInteger("code") == 0) {
                        // A code of 0 means success and the body is parsed again as GroupBean.
                        // Groups are indexed first because buildRoot reads mapGroups and
                        // listTopGroup, and vehicles before buildRoot because buildTree reads
                        // mapVehiclesGid.
                        GroupBean vehicleGroup = JSON.parseObject(msg.obj.toString(), GroupBean.class);
                        groupsToMap(vehicleGroup.groups);
                        // The session gets a separate list holding the same vehicle objects.
                        List<VehiclesBean> listVehicles = new ArrayList<>();
                        listVehicles.addAll(vehicleGroup.vehicles);
                        UserSession.getInstance().setListVehicles(listVehicles);
                        vehiclesToMap(vehicleGroup.vehicles);
                        buildRoot();
                        // The tag supplies the label text and the count goes on a second line: 12
                        // vehicles gives the label, a newline and "[12]".
                        tvAll.setText(tvAll.getTag() + "\n[" + vehicleGroup.vehicles.size() + "]");
                    } else {
                        // A nonzero code is shown with the server's msg and is not retried.
                        showLoadResult(jsonObject.getString("msg"));
                    }
                    break;
                case Flag_GetVehiclesFail:
                    getAllVehicles();
                    break;
                case Flag_SearchDone:
                    // A search for text that has since changed is dropped; the latest one shows.
                    if (!msg.getData().getString("key").equals(etSearch.getText().toString())) {
                        break;
                    }
                    // The list replaces the previous results, and the item click listener reads
                    // positions from it.
                    listSearchResult = (List<VehicleGroupBean>) msg.obj;
                    lvSearch.setAdapter(new VehicleGroupAdapter(context, listSearchResult));
                    // The popup is placed just below layoutSearch; on API level N it is positioned
                    // at the search bar's screen bottom with showAtLocation instead of
                    // showAsDropDown.
                    int[] location = new int[2];
                    layoutSearch.getLocationOnScreen(location);
                    if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N) {
                        windowSearch.showAtLocation(getRootView(), Gravity.NO_GRAVITY, 0,
                                location[1] + layoutSearch.getHeight());
                    } else {
                        windowSearch.showAsDropDown(layoutSearch, 0, 0);
                    }
                    break;
                case Flag_TreeDone:
                    // With no vehicles the load ends with a message here and no center connection
                    // is made.
                    if (allVehicles.size() == 0) {
                        showLoadResult("无车辆信息");
                        return;
                    }
                    groupsFragment.setData(listTree);
                    showWhitLoading("正在连接数据中心", false);
                    // The real-time listener is registered first, then the connection to
                    // getCenter() is started while a non-cancelable loading message is shown.
                    TcpCenter.getInstance().addRealInfoListener(realInfoListener);
                    TcpCenter.getInstance().initConnection(getCenter());
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * The first focus (TAG still null) starts the vehicle fetch and builds the search popup; later
     * focuses only handle the return from a Back-to-background.
     */
    @SuppressWarnings("deprecation")
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (TAG == null) {
                TAG = getClass().getSimpleName();
                getAllVehicles();
                initSearchWindow();
            } else {
                if (isMovedToBack && invalidDialog != null && !invalidDialog.isShowing()) {
                    isMovedToBack = false;
                    invalidDialog.showInvalidAgain();
                    return;
                }
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus setup comes before setContentView, so events can reach onMessageEvent from
        // creation on.
        setEventBus();
        setContentView(R.layout.activity_vehicle);
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Posting the monitor cmd makes onMessageEvent refresh the monitor count. Re-clicking the last
     * tab notifies every fragment's adapter.
     */
    protected void onRestart() {
        super.onRestart();
        EventBus.getDefault().post(new EventBean(EventBean.CMD_Page_Vehicle_Monitor));
        onTabClick(tvLastSelectd);
        // When ActivityManager reports one activity, the invalid dialog is shown again if closed
        // and the moved-to-back flag is cleared.
        int lastSize = ActivityManager.getLastActivitySize();
        if (lastSize == 1 && invalidDialog != null && !invalidDialog.isShowing()) {
            isMovedToBack = false;
            invalidDialog.showInvalidAgain();
        }
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Pending refresh messages and the real-time listener are removed so TcpCenter no longer calls
     * into this activity; an open popup and dialog are dismissed so their windows do not outlive
     * it.
     */
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(Flag_Refresh);
        TcpCenter.getInstance().removeRealInfoListener(realInfoListener);
        if (windowSearch != null && windowSearch.isShowing()) {
            windowSearch.dismiss();
        }
        if (invalidDialog != null && invalidDialog.isShowing()) {
            invalidDialog.dismiss();
        }
    }

    /**
     * @description 初始化组件，适用于Widget的静态配置
     */
    protected void initWidget() {
        invalidDialog = new InvalidDialog(context, R.style.Dialog_Common);
        exitDialog = new ExitDialog(context, R.style.Dialog_Common);
        // The keyboard's search key hides the keyboard and filters by the current text; returning
        // true only for that action leaves other editor actions to default handling.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isCallHandle = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    new BaseTool().hiddenKeyboard(context, etSearch);
                    String key = etSearch.getText().toString();
                    // Empty text is not searched.
                    if (key.length() != 0) {
                        filterByKey(key);
                    }
                    isCallHandle = true;
                }
                return isCallHandle;
            }
        });
    }

    /**
     * @description 初始化数据，适用于Widget的动态配置
     */
    protected void initData() {
        // List order is the page index used by onTabClick: 0 groups, 1 online, 2 offline, 3 alarm,
        // 4 valid. Their event cmds (online, offline, alarm, valid) match the onMessageEvent
        // branches that update those tab counts.
        List<Fragment> listFragmens = new ArrayList<>();
        groupsFragment = new GroupsFragment();
        listFragmens.add(groupsFragment);
        onlineFragment = new ClassifyFragment();
        onlineFragment.setEventCmd(EventBean.CMD_Page_Vehicle_Online);
        listFragmens.add(onlineFragment);
        offlineFragment = new ClassifyFragment();
        offlineFragment.setEventCmd(EventBean.CMD_Page_Vehicle_Offline);
        listFragmens.add(offlineFragment);
        alarmFragment = new ClassifyFragment();
        alarmFragment.setEventCmd(EventBean.CMD_Page_Vehicle_Alarm);
        listFragmens.add(alarmFragment);
        validFragment = new ClassifyFragment();
        validFragment.setEventCmd(EventBean.CMD_Page_Vehicle_Valid);
        listFragmens.add(validFragment);
        fixedPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), listFragmens));
        // An offscreen limit equal to the page count keeps all five fragments alive while paging.
        fixedPager.setOffscreenPageLimit(listFragmens.size());
        // The all-vehicles tab is the initial selection, matching page 0.
        tvLastSelectd = tvAll;
        tvLastSelectd.setSelected(true);
    }

    /**
     * Each call starts a new thread, so fast typing can run several searches at once;
     * Flag_SearchDone discards every result whose key no longer matches the field.
     */
    private void filterByKey(final String key) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Nothing is sent while allVehicles is still null, so a search before the first
                // successful fetch shows no popup.
                if (allVehicles != null) {
                    // Each search fills its own list; the main thread takes it when it is done.
                    List<VehicleGroupBean> listResult = new ArrayList<>();
                    HashMap<String, RealInfoBean> mapRealInfo = TcpCenter.getInstance().getMapRealInfo();
                    for (VehiclesBean vehicle : allVehicles) {
                        // Substring match on plate number, SIM or terminal number: key "A1"
                        // matches plate "XA123".
                        if (vehicle.plateNo.contains(key) || vehicle.sim.contains(key) || vehicle.terNo.contains(key)) {
                            VehicleGroupBean item = new VehicleGroupBean();
                            item.vehicle = vehicle;
                            // This writes into the shared VehiclesBean, so the vehicle keeps this
                            // real info after the search; it is null when TcpCenter has none for
                            // the vid.
                            item.vehicle.realInfo = mapRealInfo.get(vehicle.vid);
                            listResult.add(item);
                        }
                    }
                    Message msg = handler.obtainMessage(Flag_SearchDone, listResult);
                    // The key travels in the message's Bundle so the handler can compare it with
                    // the field's current text.
                    msg.getData().putString("key", key);
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    @SuppressLint("InflateParams")
    private void initSearchWindow() {
        listSearchResult = new ArrayList<>();
        windowSearch = new PopupWindow(context);
        windowSearch.setWidth(LayoutParams.MATCH_PARENT);
        windowSearch.setHeight(LayoutParams.MATCH_PARENT);
        windowSearch.setOutsideTouchable(true);
        // Not focusable, so typing stays in etSearch while results are shown.
        windowSearch.setFocusable(false);
        View vSearch = getLayoutInflater().inflate(R.layout.fragment_vehicle_search, new LinearLayout(context), true);
        new ViewReset().setViewsSize(vSearch);
        lvSearch = (ListView)vSearch.findViewById(R.id.fragment_vehicle_classify_listview);
        // A background drawable is set so outside touches dismiss the popup on platforms that need
        // one for that.
        windowSearch.setBackgroundDrawable(new ColorDrawable());
        windowSearch.setContentView(vSearch);
        windowSearch.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        windowSearch.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Vehicles with no real info cannot be monitored and only get a message; otherwise
                // MonitorActivity opens with the vid under Keys.Intent_Activity.
                VehicleGroupBean item = listSearchResult.get(position);
                if (item.vehicle.realInfo == null) {
                    showLoadResult("该车无位置信息");
                } else {
                    Intent intent = new Intent(context, MonitorActivity.class);
                    intent.putExtra(Keys.Intent_Activity, item.vehicle.vid);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * @description Back键：关闭搜索窗口，或按本地设置退出程序/转入后台
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the search popup. Otherwise the Local_Exit setting decides: unset
        // shows the exit dialog; "0" closes the center connection, clears the session and exits;
        // "1" moves the task back and sets isMovedToBack. Any other value does nothing but still
        // consumes Back.
        boolean isCallHandle = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (windowSearch != null && windowSearch.isShowing()) {
                windowSearch.dismiss();
                return true;
            }
            String exitTag = getStringByKey(Keys.Local_Exit);
            if (exitTag == null) {
                exitDialog.show();
            } else if (exitTag.equals("0")) {
                TcpCenter.getInstance().isInitiativeClose = true;
                TcpCenter.getInstance().closeConnection();
                UserSession.getInstance().clean();
                ActivityManager.exitApplication();
            } else if (exitTag.equals("1")) {
                moveTaskToBack(true);
                isMovedToBack = true;
            }
        } else {// 处理同名事件，事件向下传递
            // Other keys go to the superclass, whose result is returned.
            isCallHandle = super.onKeyDown(keyCode, event);
        }
        return isCallHandle;
    }

    /**
     * @description 监听FragmentTab点击事件
     * @param view
     */
    @OnClick({R.id.activity_vehicle_textview_all, R.id.activity_vehicle_textview_online, R.id.activity_vehicle_textview_offline,
        R.id.activity_vehicle_textview_alarm, R.id.activity_vehicle_textview_valid})
    public void onTabClick(TextView view) {
        // Swaps the selected state to the clicked tab; clicking the already selected tab leaves it
        // selected.
        tvLastSelectd.setSelected(false);
        tvLastSelectd = view;
        tvLastSelectd.setSelected(true);
        new BaseTool().hiddenKeyboard(context, etSearch);
        // Maps each tab id to the pager index set up in initData, 0 to 4.
        switch (view.getId()) {
            case R.id.activity_vehicle_textview_all:
                fixedPager.setCurrentItem(0);
                break;
            case R.id.activity_vehicle_textview_online:
                fixedPager.setCurrentItem(1);
                break;
            case R.id.activity_vehicle_textview_offline:
                fixedPager.setCurrentItem(2);
                break;
            case R.id.activity_vehicle_textview_alarm:
                fixedPager.setCurrentItem(3);
                break;
            case R.id.activity_vehicle_textview_valid:
                fixedPager.setCurrentItem(4);
                break;
            default:
                break;
        }
        // All five fragments are notified, not only the visible one.
        groupsFragment.notifyAdapter();
        onlineFragment.notifyAdapter();
        offlineFragment.notifyAdapter();
        alarmFragment.notifyAdapter();
        validFragment.notifyAdapter();
    }

    /**
     * @description click
     * @param view
     */
    @OnClick({R.id.activity_vehicle_textview_setting, R.id.activity_vehicle_textview_monitor})
    public void onClick(View view) {
        // The monitor view opens MonitorActivity with "Monitor" under Keys.Intent_Params, unlike a
        // search hit, which passes a vid.
        switch (view.getId()) {
            case R.id.activity_vehicle_textview_setting:
                startActivity(new Intent(context, SettingActivity.class));
                break;
            case R.id.activity_vehicle_textview_monitor:
                Intent intent = new Intent(context, MonitorActivity.class);
                intent.putExtra(Keys.Intent_Params, "Monitor");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * @description EventBus数据接收
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBean event) {
        UserBean user = UserSession.getInstance().getUserBean();
        // Events are ignored while no user is logged in.
        if (user == null) {
            return;
        }
        if (event.cmd == EventBean.CMD_Page_Vehicle_Monitor) {
            // The count of selected vids is shown as [n] on a second line, blank when zero: 3
            // selected gives the label, a newline and "[3]".
            String show = "";
            int size = UserSession.getInstance().getSelctedVids().size();
            if (size > 0) {
                show = "[" + size + "]";
            }
            tvMoinitor.setText(tvMoinitor.getTag() + "\n" + show);
            // For non-admin users a positive iMsg shows the not-monitor dialog with that number.
            if (event.iMsg > 0 && !user.isAdmin) {
                invalidDialog.showNotMonitor(event.iMsg);
            }
        } else if (event.cmd == EventBean.CMD_Page_Vehicle_Online) {
            // Each tab-count event carries its count in iMsg.
            tvOnline.setText(tvOnline.getTag() + "\n[" + event.iMsg + "]");
        } else if (event.cmd == EventBean.CMD_Page_Vehicle_Offline) {
            tvOffline.setText(tvOffline.getTag() + "\n[" + event.iMsg + "]");
        } else if (event.cmd == EventBean.CMD_Page_Vehicle_Alarm) {
            tvAlarm.setText(tvAlarm.getTag() + "\n[" + event.iMsg + "]");
        } else if (event.cmd == EventBean.CMD_Page_Vehicle_Valid) {
            tvValid.setText(tvValid.getTag() + "\n[" + event.iMsg + "]");
        } else if (event.cmd == EventBean.CMD_Page_Veicle_Invalid) {
            if (!user.isAdmin) {
                invalidDialog.showNotMonitor();
            }
        } else if (event.cmd == EventBean.CMD_Page_Vehicle_Refresh) {
            // Refresh re-applies TcpCenter's whole real-info map to the lists.
            refreshListview(TcpCenter.getInstance().getMapRealInfo(), null);
        }
    }

    @OnTextChanged(R.id.activity_vehicle_edittext_search)
    public void searchAfterTextChanged() {
        // Clearing the field hides the keyboard and popup; any other text starts a background
        // search.
        String key = etSearch.getText().toString();
        if (key.length() == 0) {
            new BaseTool().hiddenKeyboard(context, etSearch);
            if (windowSearch != null && windowSearch.isShowing()) {
                windowSearch.dismiss();
            }
        } else {
            filterByKey(key);
        }
    }

    /**
     * @description RealInfo数据监听
     */
    private RealInfoListener realInfoListener = new RealInfoListener() {

        @Override
        public void vehicles(HashMap<String, RealInfoBean> vehicles) {
            if (vehicles == null) {
                if (!getSupportFragmentManager().isDestroyed()) {
                    showLoadResult("连接中心失败", true);
                }
            } else if (!vehicles.isEmpty()) {
                refreshListview(vehicles, null);
            }
        }

        @Override
        public void vehicle(RealInfoBean realInfo) {
            dismissLoading();
            refreshListview(null, realInfo);
        }
    };

    /**
     * Null until the first successful fetch; filterByKey and Flag_TreeDone read it. listOffline
     * and listValid are created in vehiclesToMap, listOnline and listAlarm lazily in
     * refreshListview.
     */
    private List<VehiclesBean> allVehicles;
    private List<VehicleGroupBean> listOnline, listOffline, listAlarm, listValid;
    private void getAllVehicles() {
        // The loading message is shown before the user check, so without a session user no request
        // is made and it stays shown.
        showWhitLoading(getString(R.string.gettingvehicledata), false);
        OkHttpClient okHttpClient = new OkHttpClient();
        UserBean user = UserSession.getInstance().getUserBean();
        if (user != null) {
            String url = getServer() + "/vehicleGroup?";
            try {
                url += "userType=" + user.userType;
                url += "&uid=" + user.uid;
                // Only the token is encoded; UTF-8 is a standard charset, so the catch does not
                // run in practice.
                url += "&accessToken=" + URLEncoder.encode(user.accessToken, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogSwitch.e(TAG, "getAllVehicles", e);
            }
            Request.Builder builder = new Request.Builder().url(url);
            Call call = okHttpClient.newCall(builder.build());
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failures and error statuses both schedule Flag_GetVehiclesFail,
                    // which calls this method again; each call builds a new OkHttpClient.
                    handler.sendEmptyMessageDelayed(Flag_GetVehiclesFail, Keys.TimeRetry);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // An error status is a failed request, retried like a network failure.
                    if (!response.isSuccessful()) {
                        handler.sendEmptyMessageDelayed(Flag_GetVehiclesFail, Keys.TimeRetry);
                        return;
                    }
                    Message msg = new Message();
                    msg.what = Flag_GetVehicles;
                    // The body is read on OkHttp's thread; Flag_GetVehicles checks "code".
                    msg.obj = response.body().string();
                    // Delivered to the handler 500 ms later, where it is parsed on the main
                    // thread.
                    handler.sendMessageDelayed(msg, 500);
                }
            });
        }
    }


    /**
     * Indexes groups by gid and lists children under their pid in input order, then walks up from
     * each gid to its topmost ancestor. Example: A (pid 0), B (pid A), C (pid B), with no group 0,
     * gives 0→[A], A→[B], B→[C], and every walk ends at A, so listTopGroup is [A]. With null
     * groups both maps are left empty.
     */
    private void groupsToMap(List<GroupBean> groups) {
        mapGroupsGid = new HashMap<>();
        mapGroups = new HashMap<>();
        if (groups != null) {
            List<String> listGids = new ArrayList<>();
            for (GroupBean group : groups) {
                mapGroups.put(group.gid, group);
                List<GroupBean> listGroups = mapGroupsGid.get(group.pid);
                if (listGroups == null) {
                    listGroups = new ArrayList<>();
                }
                listGroups.add(group);
                mapGroupsGid.put(group.pid, listGroups);
                listGids.add(group.gid);
            }
            for (String s : listGids) {
                getTopGroup(s);
            }
        }
    }

    /**
     * Every vehicle starts in the offline list and map, and exchangeRealInfo later moves it to
     * online. Vehicles with valid of 7 or less also go to the valid list, and each vehicle is
     * filed under its gid for buildTree.
     */
    private void vehiclesToMap(List<VehiclesBean> vehicles) {
        allVehicles = vehicles;
        mapVehicles = new HashMap<>();
        Map<String, VehiclesBean> mapVehiclesByPlateNo = new HashMap<>();
        listValid = new ArrayList<>();
        mapVehiclesGid = new HashMap<>();
        listOffline = new ArrayList<>();
        if (vehicles != null) {
            for (VehiclesBean veh : vehicles) {
                mapVehicles.put(veh.vid, veh);
                // With two vehicles sharing a plate number, the later one wins in this map.
                mapVehiclesByPlateNo.put(veh.plateNo, veh);
                VehicleGroupBean item = new VehicleGroupBean();
                item.vehicle = veh;
                listOffline.add(item);
                mapOffline.put(veh.vid, item);
				// 判断过期车辆
                if (veh.valid <= 7) { // 七天内过期
                    listValid.add(item);
                    mapValid.put(veh.vid, item);
                }
                List<VehiclesBean> groupVehicles = mapVehiclesGid.get(veh.gid);
                if (groupVehicles == null) {
                    groupVehicles = new ArrayList<>();
                }
                groupVehicles.add(veh);
                mapVehiclesGid.put(veh.gid, groupVehicles);
            }
            // The vid and plate maps reach the session only for a non-null list, while the offline
            // and valid fragments always get their lists, empty if none.
            UserSession.getInstance().setMapVehicles(mapVehicles);
            UserSession.getInstance().setMapVehiclesByPlateNo(mapVehiclesByPlateNo);
        }
        offlineFragment.setData(listOffline);
        validFragment.setData(listValid);
    }

    /**
     * Recursive walk up pid links: lastGroup is updated at each known group. When the pid is not a
     * known group, the last group seen is the top and is added if not already listed.
     */
    private void getTopGroup(String id) {
        if (listTopGroup == null) {
            listTopGroup = new ArrayList<>();
        }
        GroupBean group = mapGroups.get(id);
        if (group != null) {
            lastGroup = group;
            getTopGroup(group.pid);
        } else {
            if (lastGroup != null && !listTopGroup.contains(lastGroup.gid)) {
                listTopGroup.add(lastGroup.gid);
            }
        }
    }

    /**
     * @description 建立根节点，顶级分组挂在根节点下，再在后台线程中按GID构建分组树
     */
    private void buildRoot() {
        // The root GroupBean gets the top groups as children, skipping gids missing from
        // mapGroups; with none, its groups stay null.
        listTree = new ArrayList<>();
        if (listTopGroup == null) {
            listTopGroup = new ArrayList<>();
        }
        GroupBean item = new GroupBean();
        for (String s : listTopGroup) {
            GroupBean topGroup = mapGroups.get(s);
            if (topGroup != null) {
                if (item.groups == null) {
                    item.groups = new ArrayList<>();
                }
                item.groups.add(topGroup);
            }
        }
        listTree.add(item);
        // The tree is built off the main thread, and Flag_TreeDone resumes on the main thread to
        // hand it to groupsFragment.
        new Thread(new Runnable() {

			@Override
			public void run() {
                buildTree(listTree);
                handler.sendEmptyMessage(Flag_TreeDone);
            }
		}).start();
	}

    /**
     * Depth-first: each node takes the child groups listed under its gid and the vehicles with
     * that gid. Those entries are removed so each list is attached to one node only, then it
     * recurses into the node's groups. Nothing happens once mapGroupsGid is empty.
     */
    private void buildTree(List<GroupBean> listTree) {
        if (!mapGroupsGid.isEmpty()) {
            for (int i = 0; i < listTree.size(); i++) {
                GroupBean root = listTree.get(i);
                List<GroupBean> groups = mapGroupsGid.get(root.gid);
                if (groups != null) {
                    root.groups = groups;
                    mapGroupsGid.remove(root.gid);
                }
                List<VehiclesBean> vehicles = mapVehiclesGid.get(root.gid);
                if (vehicles != null) {
                    root.vehicles = vehicles;
                    mapVehiclesGid.remove(root.gid);
                    listTree.set(i, root);
                }
                if (root.groups != null) {
                    buildTree(root.groups);
                }
            }
        }
    }

    /**
     * @description 刷新ListView
     * @param mapRealInfo
     * @param realInfo
     */
    private void refreshListview(HashMap<String, RealInfoBean> mapRealInfo, RealInfoBean realInfo) {
        // Online and alarm lists are created on first use. A non-empty map takes priority and
        // realInfo is ignored then; with neither, the lists are only re-sent.
        if (listOnline == null) {
            listOnline = new ArrayList<>();
        }
        if (listAlarm == null) {
            listAlarm = new ArrayList<>();
        }
        if (mapRealInfo != null && mapRealInfo.size() > 0) {
            Set<String> mapKeys = mapRealInfo.keySet();
            for (String key : mapKeys) {
                exchangeRealInfo(mapRealInfo.get(key));
            }
        } else if (realInfo != null) {
            exchangeRealInfo(realInfo);
        }
        // All three live lists are pushed to their fragments after every update, even when nothing
        // moved.
        onlineFragment.setData(listOnline);
        offlineFragment.setData(listOffline);
        alarmFragment.setData(listAlarm);
    }

    /**
     * Unknown vids are ignored. Status 2 moves the vehicle to offline, and 0 or 1 to online; any
     * other status leaves both lists as they are.
     */
    private void exchangeRealInfo(RealInfoBean real) {
        VehiclesBean vehicle = mapVehicles.get(real.vid);
        if (vehicle != null) {
            VehicleGroupBean vehicleGroup = new VehicleGroupBean();
            // Real info is written onto the shared VehiclesBean, so any list item wrapping this
            // vehicle sees it.
            vehicle.realInfo = real;
            vehicleGroup.vehicle = vehicle;
            if (real.status == 2) {
				// 离线数据,从在线 ——》 离线
				if (mapOffline.get(vehicle.vid) == null) {
					listOffline.add(vehicleGroup);
					mapOffline.put(vehicle.vid, vehicleGroup);
				}
				if (mapOnline.get(vehicle.vid) != null) {
					listOnline.remove(mapOnline.get(vehicle.vid));
					mapOnline.remove(vehicle.vid);
				}
            } else if (real.status == 0 || real.status == 1) {
                if (mapOnline.get(vehicle.vid) == null) {
                    listOnline.add(vehicleGroup);
                    mapOnline.put(vehicle.vid, vehicleGroup);
                }
                if (mapOffline.get(vehicle.vid) != null) {
                    listOffline.remove(mapOffline.get(vehicle.vid));
                    mapOffline.remove(vehicle.vid);
                }
            }
			// 判断是否显示报警
            // 判断是否有报警
            UserBean user = UserSession.getInstance().getUserBean();
            if (user != null) {
                // The alarm filter counts as on only when the stored per-user tag equals today's
                // date formatted yyyy-MM-dd.
                boolean isOpenFilter = false;
                String filterTag = getStringByKey(Keys.Local_AlarlFilter + user.user);
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                if (filterTag != null && filterTag.equals(format.format(new Date()))) {
                    isOpenFilter = true;
                }
                if (real.isShowAlarm(isOpenFilter)) {
                    if (mapAlarm.get(vehicle.vid) == null) {
                        listAlarm.add(vehicleGroup);
                        mapAlarm.put(vehicle.vid, vehicleGroup);
                    }
                } else {
                    if (mapAlarm.get(vehicle.vid) != null) {
                        listAlarm.remove(mapAlarm.get(vehicle.vid));
                        mapAlarm.remove(vehicle.vid);
                    }
                }
            }

        }
    }

}
