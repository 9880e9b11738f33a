/*
 * Runs a live vehicle-monitoring map with a marker per vehicle id in listVids, a marker for the
 * phone's own position, and an info window showing status, alarm, address and links to detail
 * pages. initData chooses the mode from the session user's type, and the first window focus starts
 * loading. Vehicle owners (type 1) fetch their vehicle group over HTTP. Other users get a picker
 * built from the ids the activity was opened with. The HTTP result is handed to the main-thread
 * handler, which stores the first vehicle and registers realInfoListener with TcpCenter. TcpCenter
 * then delivers a snapshot through vehicles and single updates through vehicle; both store data in
 * mapRealInfo and move the markers kept in mapMarker by vid. Click handlers, map callbacks and the
 * info window all share selectedVid, mapRealInfo, mapMarker and the track state, and the labels of
 * the title and location views double as mode flags that onClick compares against the bound
 * strings.
 */
package com.activity.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.activity.form.MileageActivity;
import com.activity.form.OilActivity;
import com.activity.form.TrackActivity;
import com.activity.repair.ApplyActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.eltaza.adapter.SelectedAdapter;
import com.eltaza.bean.EventBean;
import com.eltaza.bean.GroupBean;
import com.eltaza.bean.RealInfoBean;
import com.eltaza.bean.UserBean;
import com.eltaza.bean.VehiclesBean;
import com.eltaza.data.Keys;
import com.eltaza.data.UserSession;
import com.eltaza.interfas.RealInfoListener;
import com.eltaza.net.TcpCenter;
import com.eltaza.util.ActivityManager;
import com.eltaza.util.BaseTool;
import com.eltaza.util.LogSwitch;
import com.eltaza.util.ViewReset;
import com.eltaza.widget.AutoText;
import com.eltaza.widget.BaseActivity;
import com.eltaza.widget.ExitDialog;
import com.eltaza.wrm.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the map's info-window adapter and its map-click and marker-click listener, so those
 * callbacks share the selection state kept below.
 */
public class MonitorActivity extends BaseActivity implements AMap.InfoWindowAdapter, AMap.OnMapClickListener, AMap.OnMarkerClickListener {

    /**
     * Stays null until the first window focus; onWindowFocusChanged uses it as a run-once flag so
     * the initial load happens only once.
     */
    private String TAG;

    @BindView(R.id.activity_monitor_layout_title)
    LinearLayout layoutTitle;
    @BindView(R.id.activity_monitor_textview_back)
    TextView tvBack;
    @BindView(R.id.activity_monitor_textview_title)
    AutoText tvTitle;
    @BindView(R.id.activity_monitor_textview_setting)
    TextView tvSetting;
    @BindView(R.id.activity_monitor_mapview)
    MapView mapView;
    @BindView(R.id.activity_monitor_textview_track)
    TextView tvTrack;
    @BindView(R.id.activity_monitor_textview_location)
    TextView tvLocation;
    @BindView(R.id.activity_monitor_textview_selected)
    TextView tvSelected;

    private AMap aMap;
    private AMapLocationClient locationClient;
    private LocationSource.OnLocationChangedListener locationListener;
    /**
     * Set on the first valid fix so that the automatic stop happens only then; fixes after
     * onResume or the location button restarts the client keep arriving.
     */
    private boolean isFirstLocation;
    /**
     * Created lazily on the first fix. onPause saves its position and initData reads it back on
     * the next start.
     */
    private Marker markerPerson;
    private GeocodeSearch geocodeSearch;

    private UserBean user;
    private SelectedAdapter adapterSelected;
    /**
     * Order matters: index 0 seeds the bounds in vehicles(), and initData puts a vid passed by
     * intent at the front.
     */
    private List<String> listVids = new ArrayList<>();
    /**
     * Latest data per vid. It stays null until the first snapshot or single update, and several
     * callers test it for null before use.
     */
    private HashMap<String, RealInfoBean> mapRealInfo;
    private Map<String, Marker> mapMarker;
    /**
     * The vehicle the screen follows. It stays null until the first vehicle arrives, and the
     * refresh and location code treat null as "nothing shown yet".
     */
    private String selectedVid;
    private ExitDialog exitDialog;
    private PopupWindow windowMore;
    private Dialog dialogSelected;
    private final Context context = this;
    /**
     * Built in vehicles() and read by the handler one second later when the Flag_MoveLatlonBounds
     * message runs.
     */
    private LatLngBounds.Builder latLngBounds;
    /**
     * The polyline exists only while tvTrack is selected; listTrack holds its points in arrival
     * order.
     */
    private Polyline lineTrack;
    private List<LatLng> listTrack = new ArrayList<>();
    /**
     * Registered with TcpCenter either by initData or after the vehicle list loads. It is removed
     * in onDestroy and by the cancel action in onClick.
     */
    private RealInfoListener realInfoListener = new RealInfoListener() {

        @Override
        public void vehicles(HashMap<String, RealInfoBean> map) {
            // Only the first non-empty snapshot is taken. Once mapRealInfo exists, including when
            // a single update created it first, later snapshots are ignored.
            if (mapRealInfo == null && map != null && map.size() > 0) {
                mapRealInfo = map;
                double lowLat = 0;// 纬度
                double lowLon = 0;// 经度
                double highLat = 0;// 纬度
                double highLon = 0;// 经度
                // The loop walks listVids, not the snapshot, so only vehicles this screen was
                // given get markers and count toward the bounds.
                for (int i = 0; i < listVids.size(); i++) {
                    RealInfoBean bean = mapRealInfo.get(listVids.get(i));
                    refreshAllVehicles(bean);
                    // 计算LatLngBounds
                    if (listVids.size() > 1) {
                        if (i == 0) {
                            lowLat = bean.latitude;
                            lowLon = bean.longitude;
                            highLat = bean.latitude;
                            highLon = bean.longitude;
                        } else {
                            if (bean.latitude > highLat) {
                                highLat = bean.latitude;
                            }
                            if (bean.longitude > highLon) {
                                highLon = bean.longitude;
                            }
                            if (bean.latitude < lowLat) {
                                lowLat = bean.latitude;
                            }
                            if (bean.longitude < lowLon) {
                                lowLon = bean.longitude;
                            }
                        }
                    }
                }
                // Equal extremes on either axis also skip the fit, for example when every vehicle
                // shares a latitude, so the bounds are built only from two distinct corners.
                if (lowLat == highLat || lowLon == highLon) {
                    // 两点相同，无法构建LatLngBounds
                } else {
                    latLngBounds = LatLngBounds.builder();
                    latLngBounds.include(new LatLng(lowLat, lowLon));
                    latLngBounds.include(new LatLng(highLat, highLon));
                    handler.sendEmptyMessageDelayed(Flag_MoveLatlonBounds, 1000);
                }
            }
        }

        @Override
        public void vehicle(RealInfoBean bean) {
            // Created here as well so that an update arriving before any snapshot still has
            // somewhere to go.
            if (mapRealInfo == null) {
                mapRealInfo = new HashMap<>();
            }
            // The data is stored before refreshing so getInfoWindow sees the newest values.
            // refreshVehicle ignores ids outside listVids, but their data is still kept here.
            mapRealInfo.put(bean.vid, bean);
            refreshVehicle(bean);
        }
    };
    private final int Flag_GetVehicles = 0;
    private final int Flag_GetVehiclesFail = 1;
    private final int Flag_MoveLatlonBounds = 2;

    /**
     * Created on the thread that constructs the activity, so messages posted from OkHttp's
     * callback thread are handled there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages can be delayed by up to Keys.TimeRetry, so they may arrive after the screen
            // is gone; in that case they are only logged.
            if (getSupportFragmentManager().isDestroyed()) {
                LogSwitch.e(TAG, "handleMessage", "页面已销毁!");
            } else {
                switch (msg.what) {
                    case Flag_GetVehicles:
                        // msg.obj is the raw response body. Code 0 means success; any other code
                        // shows the server's "msg" text instead. A body that is not JSON, or is
                        // empty, counts as a failed request and is retried 5 s later.
                        JSONObject object;
                        try {
                            object = JSON.parseObject(msg.obj.toString());
                        } catch (JSONException e) {
                            object = null;
                        }
                        if (object == null) {
                            handler.sendEmptyMessageDelayed(Flag_GetVehiclesFail, Keys.TimeRetry);
                        } else if (object.getInteger("code") == 0) {
                            // Only the first vehicle of the group is used. listVids gets its vid,
                            // and the session vehicle map holds just that entry, which
                            // getCustomView reads for the plate number.
                            GroupBean vehicleGroup = JSON.parseObject(msg.obj.toString(), GroupBean.class);
                            UserSession.getInstance().setListVehicles(vehicleGroup.vehicles);
                            VehiclesBean vehicle = vehicleGroup.vehicles.get(0);
                            listVids.add(vehicle.vid);
                            Map<String, VehiclesBean> mapVehicles = new HashMap<>();
                            mapVehicles.put(vehicle.vid, vehicle);
                            UserSession.getInstance().setMapVehicles(mapVehicles);
                            // 连接数据中心
                            showWhitLoading("正在连接数据中心", false);
                            // The listener is added before the connection is opened, so data sent
                            // once the link is up has a receiver.
                            TcpCenter.getInstance().addRealInfoListener(realInfoListener);
                            TcpCenter.getInstance().initConnection(getCenter());
                        } else {
                            showLoadResult(object.getString("msg"));
                        }
                        break;
                    case Flag_GetVehiclesFail:
                        // A retry repeats the whole request, including the loading dialog, until
                        // the server answers with parseable JSON.
                        getAllVehicles();
                        break;
                    case Flag_MoveLatlonBounds:
                        // Fits every vehicle on screen with a 40 dp margin converted to pixels.
                        // latLngBounds is set here because this message is only sent right after
                        // it is built.
                        int padding = new ViewReset().dp2px(40);
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds.build(), padding));
                        break;
                }
            }
        }
    };

    @BindString(R.string.back)
    String sBack;
    @BindString(R.string.setting)
    String sSetting;
    @BindString(R.string.more)
    String sMore;
    @BindString(R.string.planmap)
    String sPlanMap;
    @BindString(R.string.satellitemap)
    String sSatelliteMap;
    @BindString(R.string.location)
    String sLocation;
    @BindString(R.string.person)
    String sPerson;
    @BindString(R.string.vehicle)
    String sVehicle;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On the first focus, vehicle owners fetch their group over HTTP; all other users build
        // the group picker from the ids already in listVids.
        if (hasFocus && TAG == null) {
            TAG = getClass().getSimpleName();
            if (user.userType == 1) {
                getAllVehicles();
            } else {
                initSelectedVehicles();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor);
        setManualBind();
        // The MapView must get the activity's lifecycle calls; onCreate, onResume, onPause,
        // onSaveInstanceState and onDestroy each pass them on.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // The client is created when the map activates the location source. Location is started
        // again here after the first fix or the location button stopped it.
        if (!locationClient.isStarted()) {
            locationClient.startLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // 保存最近一次位置
        if (markerPerson != null) {
            LatLng latLng = markerPerson.getPosition();
            // Stored as "lat,lon" text, which initData splits on the comma to restore the camera.
            String position = latLng.latitude + "," + latLng.longitude;
            setStringByKey(Keys.Local_LastPosition, position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map is cleared, the TCP listener removed and the location client destroyed, so no
        // later callback can touch the markers or popups of this screen.
        aMap.clear();
        mapView.onDestroy();
        unbind();
        TcpCenter.getInstance().removeRealInfoListener(realInfoListener);
        if (locationClient != null) {
            locationClient.stopLocation();// 停止定位
            locationClient.onDestroy();
        }
        if (windowMore != null && windowMore.isShowing()) {
            windowMore.dismiss();
        }
        if (dialogSelected != null && dialogSelected.isShowing()) {
            dialogSelected.dismiss();
        }
        System.gc();
    }

    @Override
    protected void initWidget() {
        exitDialog = new ExitDialog(context, R.style.Dialog_Common);
        aMap = mapView.getMap();
        // Enabling the map's location layer makes the map call AmapLocationSource.activate, which
        // creates and starts the location client.
        aMap.setLocationSource(new AmapLocationSource());
        aMap.setMyLocationEnabled(true);
        aMap.setInfoWindowAdapter(this);// 用于添加弹窗和标记View
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        UiSettings uiSettings = aMap.getUiSettings();
        // Rotation and tilt gestures are off so the map stays flat and north-up.
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setScaleControlsEnabled(true);
    }

    @Override
    protected void initData() {
        // Until the first fix arrives, the camera starts at the last saved own position at zoom
        // 16.
        String lastPosition = getStringByKey(Keys.Local_LastPosition);
        if (lastPosition != null) {
            String[] position = lastPosition.split(",");
            LatLng latLng = new LatLng(Double.parseDouble(position[0]), Double.parseDouble(position[1]));
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        }
        user = UserSession.getInstance().getUserBean();
        if (user != null) {
            if (user.userType == 0) { // 用户
                initCompanyWidget();
                // A company user opens this screen in one of two ways: with Intent_Params, it
                // shows the group of ids chosen in the session; otherwise it shows the single vid
                // passed in Intent_Activity.
                if (getIntent().getStringExtra(Keys.Intent_Params) != null) {
                    listVids.addAll(UserSession.getInstance().getSelctedVids());
                    if (listVids.size() > 0) {
                        tvSetting.setVisibility(View.VISIBLE);
                        // The cancel label shows the group size, for example "[3]" for three
                        // vehicles; tapping it later runs the clear-group branch of onClick.
                        tvSetting.setText(getString(R.string.cancel) + "[" + listVids.size() + "]");
                        TcpCenter.getInstance().addRealInfoListener(realInfoListener);
                    }
                } else {
                    String vid = getIntent().getStringExtra(Keys.Intent_Activity);
                    if (vid != null) {
                        // Removing first keeps each vid in the list only once, at index 0.
                        if (listVids.contains(vid)) {
                            listVids.remove(vid);
                        }
                        listVids.add(0, vid);
                        TcpCenter.getInstance().addRealInfoListener(realInfoListener);
                    }
                }
            } else if (user.userType == 1) { // 车主
                initPersonalWidget();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true whenever Back was handled here, so the default handling does not also run.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.user.userType == 0) {
                finish();
            } else if (this.user.userType == 1) {
                // For owners, the stored exit choice decides: no choice shows the exit dialog; "0"
                // closes the TCP link, clears the session and exits the app; "1" only moves the
                // task to the background.
                String exitTag = getStringByKey(Keys.Local_Exit);
                if (exitTag == null) {
                    exitDialog.show();
                } else {
                    if (exitTag.equals("0")) {
                        TcpCenter.getInstance().isInitiativeClose = true;
                        TcpCenter.getInstance().closeConnection();
                        UserSession.getInstance().clean();
                        ActivityManager.exitApplication();
                    } else if (exitTag.equals("1")) {
                        moveTaskToBack(true);
                    }
                }
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 初始化用户
     */
    private void initCompanyWidget() {
        // The back view's label is what onClick compares, so sBack here makes that view close the
        // screen.
        this.tvBack.setText(sBack);
        this.tvBack.setVisibility(View.VISIBLE);
        // The empty label matches neither sMore nor anything else onClick tests for, so a tap
        // falls into the clear-group branch; initData shows a count here only when a group exists.
        this.tvSetting.setText("");
        this.tvSetting.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化车主
     */
    private void initPersonalWidget() {
        // The labels swap roles for owners. The back view shows sSetting and opens settings, and
        // the setting view shows sMore and opens this popup.
        this.tvBack.setText(sSetting);
        this.tvBack.setVisibility(View.VISIBLE);
        this.tvSetting.setText(sMore);
        this.tvSetting.setVisibility(View.VISIBLE);
        this.windowMore = new PopupWindow(context);
        this.windowMore.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup height is the screen height minus the title bar's height at the moment this
        // runs, so it fills the area below the bar.
        this.windowMore.setHeight(new BaseTool().getScreenArray(context)[1] - this.layoutTitle.getHeight());
        this.windowMore.setOutsideTouchable(false);
        this.windowMore.setFocusable(true);
        View v = getLayoutInflater().inflate(R.layout.layout_more, new LinearLayout(context), true);
        v.findViewById(R.id.layout_more_textview_vehicledata).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowMore.dismiss();
                // Opens the detail page for whichever vehicle is selected when the item is tapped.
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra(Keys.Intent_Activity, selectedVid);
                context.startActivity(intent);
            }
        });
        new ViewReset().setViewsSize(v);
        this.windowMore.setBackgroundDrawable(new ColorDrawable());
        this.windowMore.setContentView(v);
    }

    /**
     * 初始化分组选择列表
     */
    private void initSelectedVehicles() {
        // The picker is built only for two or more vehicles; with fewer, no picker button or
        // dialog is created.
        if (this.listVids != null && this.listVids.size() > 1) {
            this.tvSelected.setVisibility(View.VISIBLE);
            this.dialogSelected = new Dialog(context, R.style.Dialog_Common);
            this.dialogSelected.setCanceledOnTouchOutside(true);
            this.dialogSelected.setCancelable(true);
            View v = getLayoutInflater().inflate(R.layout.layout_selected, new LinearLayout(context), true);
            new ViewReset().setViewsSize(v);
            this.dialogSelected.setContentView(v);
            ListView lv = (ListView) v.findViewById(R.id.layout_selected_classify_listview);
            adapterSelected = new SelectedAdapter(context, listVids);
            lv.setAdapter(adapterSelected);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a vehicle moves the camera to it and opens its window. The dialog
                    // closes only when the vehicle already has a marker.
                    selectedVid = listVids.get(position);
                    if (mapMarker != null) {
                        Marker marker = mapMarker.get(selectedVid);
                        if (marker != null) {
                            aMap.animateCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
                            marker.showInfoWindow();
                            dialogSelected.dismiss();
                        }
                    }
                }
            });
            this.dialogSelected.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // onClick hides the picker button while the dialog is open; closing the dialog
                    // shows it again.
                    tvSelected.setVisibility(View.VISIBLE);
                }
            });
        }
        // When no dialog was built above, this block throws and the catch only logs it, so the
        // activity carries on.
        try {
            Window dialogWindow = dialogSelected.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.START | Gravity.BOTTOM;
            // The dialog sits at the bottom-left and is the display height minus 40 dp tall.
            lp.height = new BaseTool().getDisplayHeight(context) - new ViewReset().dp2px(40);
            dialogWindow.setAttributes(lp);
        } catch (Exception e) {
            LogSwitch.e(TAG, "initSelectedVehicles", e);
        }
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        // Vehicle markers carry their vid as title, which is how the marker is matched to its
        // data.
        final RealInfoBean realInfo = mapRealInfo.get(marker.getTitle());
        View v = getLayoutInflater().inflate(R.layout.layout_marker, new LinearLayout(context), true);
        TextView tvLocationType = (TextView) v.findViewById(R.id.layout_marker_textview_locationtype);
        // Location source codes: 1 is shown as GPS, 2 as LBS and 3 as BDS; 0 and any other value
        // hide the label.
        if (realInfo.location == 0) {
            tvLocationType.setVisibility(View.GONE);
        } else if (realInfo.location == 1) {
            tvLocationType.setVisibility(View.VISIBLE);
            tvLocationType.setText("GPS");
        } else if (realInfo.location == 2) {
            tvLocationType.setVisibility(View.VISIBLE);
            tvLocationType.setText("LBS");
        } else if (realInfo.location == 3) {
            tvLocationType.setVisibility(View.VISIBLE);
            tvLocationType.setText("BDS");
        } else {
            // 其他
            tvLocationType.setVisibility(View.GONE);
        }
        TextView tvInfo = (TextView) v.findViewById(R.id.layout_marker_textview_info);
        tvInfo.setText(realInfo.getBasicInfo());
        // 报警
        TextView tvAlarmRemind = (TextView) v.findViewById(R.id.layout_marker_textview_alarmremind);
        final TextView tvAlarm = (TextView) v.findViewById(R.id.layout_marker_textview_alarm);
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        tvAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping that alarm stores today's date under a per-user key. Re-showing the
                // window makes it read the filter again, and the event tells other pages to
                // refresh.
                if (realInfo.alarm.contains("劫警报警")) {
                    setStringByKey(Keys.Local_AlarlFilter + user.user, format.format(new Date()));
                    marker.showInfoWindow();
                    EventBus.getDefault().post(new EventBean(EventBean.CMD_Page_Vehicle_Refresh));
                }
            }
        });
        String filterTag = this.getStringByKey(Keys.Local_AlarlFilter + user.user);
        boolean isFilter = false;
        // The stored date equals today's formatted date only on the same calendar day, so the
        // filter lasts until midnight in the device's time zone.
        if (filterTag != null && filterTag.equals(format.format(new Date()))) {
            isFilter = true;
        }
        if (realInfo.isShowAlarm(isFilter)) {
            tvAlarm.setText(realInfo.getAlarm());
            tvAlarm.setVisibility(View.VISIBLE);
            tvAlarmRemind.setVisibility(View.VISIBLE);
        } else {
            tvAlarm.setVisibility(View.GONE);
            tvAlarmRemind.setVisibility(View.GONE);
        }
        TextView tvStatus = (TextView) v.findViewById(R.id.layout_marker_textview_status);
        tvStatus.setText(realInfo.vehicleStatus);
        final TextView tvAddress = (TextView) v.findViewById(R.id.layout_marker_textview_address);
        tvAddress.setText(realInfo.address);
        // A single GeocodeSearch is reused. Its listener is replaced each time a window is built,
        // so results go to the newest bean and address view.
        if (geocodeSearch == null) {
            geocodeSearch = new GeocodeSearch(context);
        }
        // Reverse lookup of the vehicle's point with a 10 m radius, with the coordinates marked as
        // GPS type.
        RegeocodeQuery geocodeQuery = new RegeocodeQuery(new LatLonPoint(realInfo.latitude, realInfo.longitude), 10, GeocodeSearch.GPS);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // The address is stored on the shared bean so later windows show it immediately.
                // 1000 is success; a failed lookup leaves the cached address as it was.
                if (rCode == 1000 && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                    realInfo.address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                    tvAddress.setText(realInfo.address);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            }
        });
        // The cached address is shown right away, and the asynchronous lookup overwrites it when
        // it returns.
        geocodeSearch.getFromLocationAsyn(geocodeQuery);

        v.findViewById(R.id.layout_marker_textview_mileage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MileageActivity.class);
                intent.putExtra(Keys.Intent_Activity, realInfo.vid);
                startActivity(intent);
            }
        });
        v.findViewById(R.id.layout_marker_textview_oil).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OilActivity.class);
                intent.putExtra(Keys.Intent_Activity, realInfo.vid);
                startActivity(intent);
            }
        });
        v.findViewById(R.id.layout_marker_textview_trackpath).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TrackActivity.class);
                intent.putExtra(Keys.Intent_Activity, realInfo.vid);
                startActivity(intent);
            }
        });
        v.findViewById(R.id.layout_marker_textview_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra(Keys.Intent_Activity, realInfo.vid);
                startActivity(intent);
            }
        });
        v.findViewById(R.id.layout_marker_textview_repair).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ApplyActivity.class);
                // Unlike the other pages, the repair form gets the whole bean as JSON rather than
                // only the vid.
                intent.putExtra(Keys.Intent_Activity, JSON.toJSONString(realInfo));
                startActivity(intent);
            }
        });
        return v;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View v = getLayoutInflater().inflate(R.layout.layout_marker, new LinearLayout(context), true);
        return v;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on the map hides the selected vehicle's window when it is open.
        if (selectedVid != null) {
            Marker marker = this.mapMarker.get(selectedVid);
            if (marker != null && marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The own-position marker has no title and no vehicle data; a tap on it is consumed and
        // changes nothing.
        if (mapRealInfo == null || mapRealInfo.get(marker.getTitle()) == null) {
            return true;
        }
        selectedVid = marker.getTitle();
        // Pans to the vehicle without changing the zoom level.
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(mapRealInfo.get(selectedVid).getPosition(context)));
        boolean flag = false;
        if (!marker.isInfoWindowShown()) {
            marker.showInfoWindow();
            flag = true;
        }
        // true only when this call opened the window itself; otherwise false hands the click to
        // the map's default marker handling.
        return flag;
    }

    @OnClick({R.id.activity_monitor_textview_back, R.id.activity_monitor_textview_setting, R.id.activity_monitor_textview_maptype,
            R.id.activity_monitor_textview_streetinfo, R.id.activity_monitor_textview_track, R.id.activity_monitor_textview_location,
            R.id.activity_monitor_textview_selected})
    public void onClick(TextView v) {
        // Several views use their current label as state, so each branch compares the label text
        // with the bound strings to decide what to do.
        switch (v.getId()) {
            case R.id.activity_monitor_textview_back:
                if (v.getText().toString().equals(sSetting)) {
                    startActivity(new Intent(context, SettingActivity.class));
                } else if (v.getText().toString().equals(sBack)) {
                    finish();
                }
                break;
            case R.id.activity_monitor_textview_setting:
                if (v.getText().toString().equals(sMore)) {
                    int[] location = new int[2];
                    this.layoutTitle.getLocationOnScreen(location);
                    // On Android 7.0 the popup is placed explicitly: right-aligned to the title
                    // bar, directly under it. Other versions drop it down from the title bar.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                        this.windowMore.showAtLocation(getRootView(), Gravity.NO_GRAVITY, layoutTitle.getWidth() - windowMore.getWidth(),
                                location[1] + layoutTitle.getHeight());
                    } else {
                        this.windowMore.showAsDropDown(this.layoutTitle, 0, 0);
                    }
                } else {
                    // 清空分组车辆数据
                    UserSession.getInstance().cleanSelctedVids();
                    // 停止该tcp的数据接收
                    TcpCenter.getInstance().removeRealInfoListener(realInfoListener);
                    // Hides the cancel label, removes every marker and the track line from the
                    // map, and leaves the stored data untouched.
                    v.setVisibility(View.INVISIBLE);
                    aMap.clear();
                    // Clearing also took the own-position marker off the map; it is put back
                    // where it was, so later fixes move a marker that is shown.
                    if (markerPerson != null) {
                        markerPerson = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(0.0f))
                                .anchor(0.5f, 1).position(markerPerson.getPosition()));
                    }
                }
                break;
            case R.id.activity_monitor_textview_maptype:
                if (aMap.getMapType() != AMap.MAP_TYPE_NORMAL) {
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    v.setText(sSatelliteMap);
                } else {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    v.setText(sPlanMap);
                }
                break;
            case R.id.activity_monitor_textview_streetinfo:
                if (aMap.isTrafficEnabled()) {
                    aMap.setTrafficEnabled(false);// 隐藏实时路况
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                    aMap.setTrafficEnabled(true);// 显示实时路况
                }
                break;
            case R.id.activity_monitor_textview_track:
                // The selected state is the on/off switch for tracking. Turning it on records the
                // selected vid as the tag, which refreshVehicle reads to append points.
                tvTrack.setSelected(!tvTrack.isSelected());
                if (tvTrack.isSelected()) {
                    // The polyline is created once per tracking session and starts from the
                    // marker's current position.
                    if (lineTrack == null) {
                        lineTrack = aMap.addPolyline(new PolylineOptions().
                                color(Color.parseColor("#3988fb")).width(15));
                    }
                    tvTrack.setTag(selectedVid);
                    Marker marker = mapMarker.get(selectedVid);
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
                    marker.showInfoWindow();
                    listTrack.add(marker.getPosition());
                } else {
                    tvTrack.setTag(null);
                    listTrack.clear();
                    // Tracking off clears the tag, points and line together, so refreshVehicle
                    // never sees a tag without a line.
                    lineTrack.remove();
                    lineTrack = null;
                }
                break;
            case R.id.activity_monitor_textview_location:
                // The location view cycles through modes. sLocation pans to the own position and
                // becomes sVehicle once a vehicle is selected. sVehicle pans to the vehicle, stops
                // location and becomes sPerson. sPerson restarts location, pans back and becomes
                // sVehicle.
                if (v.getText().toString().equals(sLocation)) {
                    if (markerPerson != null) {
                        aMap.animateCamera(CameraUpdateFactory.changeLatLng(markerPerson.getPosition()));
                        if (locationClient != null) {
                            locationClient.startLocation();
                        }
                        if (selectedVid != null) {
                            // While the label reads sVehicle, LocationListener recenters on each
                            // own-position fix.
                            v.setText(sVehicle);
                        }
                    }
                } else if (v.getText().toString().equals(sVehicle)) {
                    RealInfoBean bean = mapRealInfo.get(selectedVid);
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(bean.getPosition(context)));
                    v.setText(sPerson);
                    if (locationClient != null) {
                        locationClient.stopLocation();
                    }
                } else if (v.getText().toString().equals(sPerson)) {
                    if (locationClient != null) {
                        locationClient.startLocation();
                    }
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(markerPerson.getPosition()));
                    v.setText(sVehicle);
                }
                break;
            case R.id.activity_monitor_textview_selected:
                int[] location = new int[2];
                this.layoutTitle.getLocationOnScreen(location);
                // The button stays hidden while the dialog is open; the dismiss listener shows it
                // again.
                tvSelected.setVisibility(View.INVISIBLE);
                dialogSelected.show();
                break;
        }
    }

    /**
     * 获取所有车辆
     */
    private void getAllVehicles() {
        // The loading dialog stays up until the first vehicle arrives; refreshAllVehicles and
        // refreshVehicle close it.
        this.showWhitLoading(getString(R.string.gettingvehicledata), false);
        OkHttpClient okHttpClient = new OkHttpClient();
        // 设置请求参数
        UserBean user = UserSession.getInstance().getUserBean();
        // Without a session user nothing is sent, and the loading dialog already shown stays up.
        if (user != null) {
            String url = getServer() + "/vehicleGroup?";
            try {
                url = url + "userType=" + user.userType;
                url = url + "&uid=" + user.uid;
                // Builds a GET query such as server/vehicleGroup?userType=1&uid=7&accessToken=…,
                // with only the token URL-encoded.
                url = url + "&accessToken=" + URLEncoder.encode(user.accessToken, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogSwitch.e(TAG, "getAllVehicles", e);
            }
            Request.Builder builder = new Request.Builder().url(url);
            Call call = okHttpClient.newCall(builder.build());
            // The callbacks run on OkHttp's thread, so every result is passed to the main-thread
            // handler instead of touching views here.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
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
                    msg.obj = response.body().string();
                    // The body string is read here and passed to the handler, which processes it
                    // 500 ms later.
                    handler.sendMessageDelayed(msg, 500);
                }
            });
        }
    }

    /**
     * Creates or updates the marker keyed by vid; anchor 0.7 puts the point 70% down the icon. The
     * icon is re-rendered from a view on every update. The first vehicle seen becomes selected, its
     * window opens and the loading shown while connecting closes.
     */
    private void refreshAllVehicles(RealInfoBean bean) {
        if (listVids != null) {
            if (mapMarker == null) {
                mapMarker = new HashMap<>();
            }
            Marker marker = mapMarker.get(bean.vid);
            if (marker == null) {
                marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.7f));
            }
            marker.setIcon(BitmapDescriptorFactory.fromView(getCustomView(bean)));
            marker.setPosition(bean.getPosition(context));
            marker.setTitle(bean.vid);
            // Storing the marker again is harmless when it was already there, and keeps new
            // markers reachable by vid.
            mapMarker.put(bean.vid, marker);
            if (selectedVid == null) {
                this.dismissLoading();
                selectedVid = bean.vid;
                this.tvTrack.setVisibility(View.VISIBLE);
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(bean.getPosition(context)));
                marker.showInfoWindow();
            }
            if (this.adapterSelected != null) {
                // Refreshes the picker so its rows show the updated data.
                this.adapterSelected.notifyDataSetChanged();
            }
        }
    }

    /**
     * 刷新车辆位置数据
     *
     * @param bean
     */
    private void refreshVehicle(RealInfoBean bean) {
        // Only vids in listVids are drawn; updates for other vehicles are stored in mapRealInfo
        // but not drawn.
        if (this.listVids.contains(bean.vid)) {
            if (mapMarker == null) {
                mapMarker = new HashMap<>();
            }
            Marker marker = mapMarker.get(bean.vid);
            if (marker == null) {
                marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.7f));
            }
            marker.setIcon(BitmapDescriptorFactory.fromView(getCustomView(bean)));
            marker.setPosition(bean.getPosition(context));
            marker.setTitle(bean.vid);
            mapMarker.put(bean.vid, marker);
            // The tracked vid gets the new point appended, the whole line redrawn and the camera
            // kept on it.
            Object trackedVid = tvTrack.getTag();
            if (trackedVid != null) {
                if (bean.vid.equals(trackedVid.toString())) {
                    listTrack.add(bean.getPosition(context));
                    lineTrack.setPoints(listTrack);
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(bean.getPosition(context)));
                    if (marker.isInfoWindowShown()) {
                        // Showing an already open window again redraws it with the new data;
                        // closed windows stay closed.
                        marker.showInfoWindow();
                    }
                }
            } else {
                // When nothing is tracked, the first vehicle to report becomes selected without
                // opening its window, unlike in refreshAllVehicles.
                if (selectedVid == null) {
                    this.dismissLoading();
                    selectedVid = bean.vid;
                    this.tvTrack.setVisibility(View.VISIBLE);
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(bean.getPosition(context)));
                } else {
                    if (selectedVid.equals(bean.vid)) {
                        if (marker.isInfoWindowShown()) {
                            marker.showInfoWindow();
                        }
                    }
                }
            }
            if (this.adapterSelected != null) {
                this.adapterSelected.notifyDataSetChanged();
            }
        }
    }

    private View getCustomView(RealInfoBean bean) {
        View v = inflate(R.layout.item_marker);
        new ViewReset().setViewsSize(v);
        TextView tvPlateNo = (TextView) v.findViewById(R.id.item_marker_imageview_plate);
        try {
            // Reads the plate from the session vehicle map. If the vid has no entry, the exception
            // is logged and the view is returned with only the parts set so far.
            String palteNo = UserSession.getInstance().getMapVehicles().get(bean.vid).plateNo;
            tvPlateNo.setText(palteNo);
            ImageView ivCar = (ImageView) v.findViewById(R.id.item_marker_imageview_car);
            // Any alarm text wins and shows the alarm icon. Otherwise status 0 shows parked, 1
            // driving, and 2 or any other value offline. The icon is then rotated by the vehicle's
            // heading.
            if (bean.alarm.length() > 0) {
                ivCar.setImageResource(R.drawable.ic_vehicle_alarm);
            } else {
                if (bean.status == 2) {
                    ivCar.setImageResource(R.drawable.ic_vehicle_offline);
                } else {
                    if (bean.status == 0) {
                        ivCar.setImageResource(R.drawable.ic_vehicle_park);
                    } else if (bean.status == 1) {
                        ivCar.setImageResource(R.drawable.ic_vehicle_drive);
                    } else {
                        ivCar.setImageResource(R.drawable.ic_vehicle_offline);
                    }
                }
            }
            ivCar.setRotation(bean.getAngle());
        } catch (Exception e) {
            LogSwitch.e(TAG, "getCustomView", e);
        }
        return v;
    }

    private class AmapLocationSource implements LocationSource {

        @Override
        public void activate(OnLocationChangedListener listener) {
            // The map calls this when its location layer is enabled. The client is created only
            // once and starts in high-accuracy mode.
            locationListener = listener;
            if (locationClient == null) {
                locationClient = new AMapLocationClient(context);
                AMapLocationClientOption option = new AMapLocationClientOption();
                locationClient.setLocationListener(new LocationListener());
                // 高精度模式
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                locationClient.setLocationOption(option);
                locationClient.startLocation();// 启动定位
            }
        }

        @Override
        public void deactivate() {
            // Clears both the listener and the client, so a later activate builds a new client.
            locationListener = null;
            if (locationClient != null) {
                locationClient.stopLocation();
                locationClient.onDestroy();
            }
            locationClient = null;
        }

    }

    /**
     * 地图定位
     */
    private class LocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aLocation) {
            if (locationListener != null && aLocation != null) {
                // A fix with zero latitude or longitude is treated as no position and skipped.
                if (aLocation.getLatitude() != 0 && aLocation.getLongitude() != 0) {
                    LatLng latLng = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
                    // 首次定位后停止定位
                    if (!isFirstLocation) {
                        // Location stops after the first fix; onResume and the location button
                        // start it again.
                        locationClient.stopLocation();
                        isFirstLocation = true;
                    }
                    if (markerPerson == null) {
                        MarkerOptions options = new MarkerOptions();
                        // Hue 0 gives a red default pin. The anchor at its bottom center puts the
                        // pin's tip on the position.
                        options.icon(BitmapDescriptorFactory.defaultMarker(0.0f));
                        options.anchor(0.5f, 1);
                        markerPerson = aMap.addMarker(options);
                    }
                    markerPerson.setPosition(latLng);
                    // Recenters at zoom 16 before any vehicle is selected, or while the location
                    // label reads sVehicle; in other modes the camera is left where it is.
                    if (selectedVid == null
                            || tvLocation.getText().toString().equals(sVehicle)) {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                    }
                }
            }
        }
    }

}
