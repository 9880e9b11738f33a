/*
 * Replays a recorded vehicle track on a map. The first time the window gains focus, the track list
 * is read from the user session and drawLinePath builds the polyline, park markers and bounds on a
 * worker thread, then posts to the handler, which on the main thread frames the track, creates the
 * moving vehicle marker and adds start and end markers. playPath shows one point per call and,
 * while the play button is selected, re-posts Flag_PlayPath after playSpeed milliseconds; the seek
 * bar, play button and speed button change playIndex, pause playback or change the delay. Marker
 * info windows are rebuilt from track point JSON kept in each marker's title, and leaving the
 * screen returns playIndex as the result code.
 */
package com.activity.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.trace.TraceLocation;
import com.eltaza.bean.TrackItemBean;
import com.eltaza.data.Keys;
import com.eltaza.data.UserSession;
import com.eltaza.util.BaseTool;
import com.eltaza.util.LogSwitch;
import com.eltaza.util.ViewReset;
import com.eltaza.widget.BaseActivity;
import com.eltaza.widget.ToastUtil;
import com.eltaza.wrm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：行驶轨迹
 */
public class PathActivity extends BaseActivity implements AMap.InfoWindowAdapter, AMap.OnMapClickListener, AMap.OnMarkerClickListener {

    /**
     * These fields are filled by the view binder; the five view fields are nulled again when it
     * unbinds.
     */
    @BindView(R.id.activity_path_layout_title)
    LinearLayout layoutTitle;
    @BindView(R.id.activity_path_mapview)
    MapView mapView;//地图控件
    @BindView(R.id.activity_path_textview_playspeed)
    TextView tvPlaySpeed;
    @BindView(R.id.activity_path_iv_play)
    ImageView ivPlay;
    @BindView(R.id.activity_path_seekbar)
    SeekBar seekBar;
    @BindString(R.string.planmap)
    String sPlanMap;
    @BindString(R.string.satellitemap)
    String sSatelliteMap;
    @BindString(R.string.person)
    String sPerson;
    @BindString(R.string.vehicle)
    String sVehicle;

    /**
     * Also acts as a one-time flag: the track is loaded in onWindowFocusChanged only while it is
     * still null.
     */
    private String TAG;
    private AMap aMap;
    private UiSettings uiSettings;
    private String plateNo;
    private List<TrackItemBean> listPath;//轨迹列表
    private LatLngBounds.Builder latLngBounds;//轨迹边界
    /**
     * The single moving vehicle marker; it is created when Flag_MoveLatlonBounds is handled, and
     * playPath does nothing while it is null.
     */
    private Marker marker;
    /**
     * playIndex is the next point to show and reaches listPath.size() after the last point;
     * playSpeed is the delay in milliseconds between steps, 400 at x1.
     */
    private int playIndex = 0, playSpeed = 400;//播放位置索引，默认播放速度
    private final Context context = this;

    private final int Flag_DismissWindow = 3;//自动关闭信息窗口
    private final int Flag_MoveLatlonBounds = 4;//移到轨迹边界
    private final int Flag_PlayPath = 6;//播放轨迹
    /**
     * Runs on the main thread; the drawing thread posts here so camera and marker changes happen
     * on the UI thread.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //判断页面是否被销毁
            if (getSupportFragmentManager().isDestroyed()) {
                LogSwitch.e(TAG, "handleMessage", "页面已销毁!");
                return;
            }
            switch (msg.what) {
                // A single-position track leaves this case empty, so it only dismisses loading and
                // adds the start and end markers.
                case Flag_DismissWindow:
                    break;
                case Flag_MoveLatlonBounds://移到当前位置
                    //地图需要移动的范围
                    int paddingEdge = new ViewReset().dp2px(40);
                    aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds.build(), paddingEdge));
                    TrackItemBean trackItem = listPath.get(playIndex);
                    // The vehicle marker is centred on its point at anchor (0.5, 0.5) so rotation
                    // turns it in place.
                    if (marker == null) {
                        MarkerOptions options = new MarkerOptions();
                        options.anchor(0.5f, 0.5f);
                        marker = aMap.addMarker(options);
                    }
                    // Any alarm text wins; otherwise status 0 is park, 1 is drive, and 2 or any
                    // other value uses the offline icon.
                    if (trackItem.alarm.length() > 0) {
                        marker.setIcon(vehicleAlarm);
                    } else {
                        if (trackItem.status == 0) {
                            marker.setIcon(vehiclePark);
                        } else if (trackItem.status == 1) {
                            marker.setIcon(vehicleDrive);
                        } else if (trackItem.status == 2) {
                            marker.setIcon(vehicleOffline);
                        } else {
                            marker.setIcon(vehicleOffline);
                        }
                    }
                    marker.setPosition(trackItem.getPosition(context));
                    marker.setRotateAngle(trackItem.getAngle());
                    // The point is stored as JSON in the title so getInfoWindow can parse it back.
                    marker.setTitle(JSON.toJSONString(trackItem));
                    marker.setPosition(trackItem.getPosition(context));
                    marker.setZIndex(10f);
                    marker.showInfoWindow();//刷新信息窗口
                    break;
                // Returns before the marker code below so start and end markers are added only by
                // the two drawing messages, not on every step.
                case Flag_PlayPath:
                    playPath(true);
                    return;
                default:
                    return;
            }
            // Reached once per drawing, after Flag_DismissWindow or Flag_MoveLatlonBounds.
            dismissLoading();

            MarkerOptions options;
            //起始位置、终点位置
            options = new MarkerOptions();
            // Anchor (0.5, 1) puts the bottom centre of the pin icon on the track point.
            options.anchor(0.5f, 1);
            options.icon(bitStart);
            options.position(listPath.get(0).getPosition(context));
            aMap.addMarker(options);

            options = new MarkerOptions();
            options.anchor(0.5f, 1);
            options.icon(bitEnd);
            options.position(listPath.get(listPath.size() - 1).getPosition(context));
            aMap.addMarker(options);
        }
    };
    private GeocodeSearch geocodeSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_path);
        // The map view must receive the activity's creation and saved state before it is used.
        mapView.onCreate(savedInstanceState);//此方法必须重写
        setManualBind();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);//保存地图当前的状态
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();//方法必须重写
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();//方法必须重写
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();//在activity执行onDestroy时执行mapView.onDestroy()，销毁地图
        unbind();
        // Removing pending steps stops the playback loop from posting itself again.
        handler.removeMessages(Flag_PlayPath);
        // Passing false recycles every marker icon and clears the fields.
        initBitmap(false);
        System.gc();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can be gained many times; the TAG check makes the loading run only once.
        if (hasFocus && TAG == null) {
            TAG = getClass().getSimpleName();
            // The starting point can be passed in through the intent; it defaults to the first
            // point.
            playIndex = getIntent().getIntExtra(Keys.Intent_Params, 0);
            listPath = UserSession.getInstance().getTrackNotes();
            if (listPath == null || listPath.size() == 0) {
                ToastUtil.show(context, "无轨迹信息");
            } else drawLinePath();
        }
    }

    @Override
    protected void initWidget() {
        //实例化地图
        aMap = mapView.getMap();
        //设置自定义信息窗口
        aMap.setInfoWindowAdapter(this);
        //设置地图的事件监听接口
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        //设置地图ui控件显示效果
        uiSettings = aMap.getUiSettings();
        //地图不可旋转
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        //地图不可倾斜
        uiSettings.setTiltGesturesEnabled(false);
        //比例尺控件
        uiSettings.setScaleControlsEnabled(true);

        //显示最后的位置
        String lastPosition = getStringByKey(Keys.Local_LastPosition);
        // The saved value is split on a comma into latitude then longitude, and the camera zooms
        // to level 13 there.
        if (lastPosition != null) {
            String[] p = lastPosition.split(",");
            LatLng latLng = new LatLng(Double.parseDouble(p[0]), Double.parseDouble(p[1]));
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13f));
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging the seek bar pauses the step loop.
                if (handler.hasMessages(Flag_PlayPath)) handler.removeMessages(Flag_PlayPath);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The maximum is 0 for a single-point track, since drawLinePath sets it to size
                // minus one, so there is nothing to seek.
                if (seekBar.getMax() != 0) {
                    playIndex = seekBar.getProgress();
                    // While playing, the loop restarts from the new index; when paused, only that
                    // one point is shown without scheduling another step.
                    if (ivPlay.isSelected()) handler.sendEmptyMessage(Flag_PlayPath);
                    else playPath(false);
                }
            }
        });
    }

    @Override
    protected void initData() {
        initBitmap(true);
    }

    private BitmapDescriptor bitStart;
    private BitmapDescriptor bitEnd;
    private BitmapDescriptor vehicleDrive;
    private BitmapDescriptor vehiclePark;
    private BitmapDescriptor vehicleAlarm;
    private BitmapDescriptor vehicleOffline;

    /**
     * With true, icons are decoded and scaled; with false, they are recycled and nulled, and
     * playPath rebuilds them if it finds vehicleAlarm null.
     */
    private void initBitmap(boolean isInit) {
        if (isInit) {
            // Vehicle icons are scaled to 18 dp, while the start and end pins use 25 dp.
            int iconWidth = new ViewReset().dp2px(18);
            Bitmap bitDrive = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_vehicle_drive);
            vehicleDrive = BitmapDescriptorFactory.fromBitmap(BaseTool.resizeBitmap(bitDrive, iconWidth));

            Bitmap bitPark = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_vehicle_park);
            vehiclePark = BitmapDescriptorFactory.fromBitmap(BaseTool.resizeBitmap(bitPark, iconWidth));

            Bitmap bitAlarm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_vehicle_alarm);
            vehicleAlarm = BitmapDescriptorFactory.fromBitmap(BaseTool.resizeBitmap(bitAlarm, iconWidth));

            Bitmap bitmapOffline = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_vehicle_offline);
            vehicleOffline = BitmapDescriptorFactory.fromBitmap(BaseTool.resizeBitmap(bitmapOffline, iconWidth));

            iconWidth = new ViewReset().dp2px(25);
            Bitmap bitMarkerStart = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_marker_start);
            bitStart = BitmapDescriptorFactory.fromBitmap(BaseTool.resizeBitmap(bitMarkerStart, iconWidth));

            Bitmap bitMarkerEnd = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_marker_end);
            bitEnd = BitmapDescriptorFactory.fromBitmap(BaseTool.resizeBitmap(bitMarkerEnd, iconWidth));
        } else {
            if (bitStart != null) {
                bitStart.recycle();
                bitStart = null;
            }
            if (bitEnd != null) {
                bitEnd.recycle();
                bitEnd = null;
            }
            if (vehicleDrive != null) {
                vehicleDrive.recycle();
                vehicleDrive = null;
            }
            if (vehiclePark != null) {
                vehiclePark.recycle();
                vehiclePark = null;
            }
            if (vehicleAlarm != null) {
                vehicleAlarm.recycle();
                vehicleAlarm = null;
            }
            if (vehicleOffline != null) {
                vehicleOffline.recycle();
                vehicleOffline = null;
            }
        }
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        // The plate number is read from the intent once and reused for later windows.
        if (plateNo == null) plateNo = getIntent().getStringExtra(Keys.Intent_Activity);
        // Status and basic info come from the point at playIndex, the last point once playback has
        // ended. The park check uses the marker's own title.
        final TrackItemBean path = listPath.get(Math.min(playIndex, listPath.size() - 1));
        // With attach set to true, the inflater returns the wrapping LinearLayout, which is the
        // view shown and the one whose click hides the window.
        View v = getLayoutInflater().inflate(R.layout.layout_marker_path, new LinearLayout(context), true);
        TextView tvInfo = (TextView) v.findViewById(R.id.layout_marker_path_textview_info);
        TextView tvStatus = (TextView) v.findViewById(R.id.layout_marker_path_textview_status);
        // Park markers get their title in drawLinePath; the vehicle marker's title is rewritten on
        // each step.
        final TrackItemBean pathPark = JSON.parseObject(marker.getTitle(), TrackItemBean.class);
        if (pathPark.park.length() > 0) tvInfo.setText(pathPark.getParkInfo(plateNo));
        else {
            tvStatus.setText(path.vehicleStatus);
            tvInfo.setText(path.getBasicInfo(plateNo));
        }

        final TextView tvAddress = (TextView) v.findViewById(R.id.layout_marker_path_textview_address);
        tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ivPlay.isSelected())
                    ToastUtil.show(context, getString(R.string.pauseplay));

                ivPlay.setSelected(false);
                handler.removeMessages(Flag_PlayPath);
                // For a park marker the park's own coordinates are looked up; the track point at
                // playIndex is left as it is.
                TrackItemBean at = pathPark.park.length() > 0 ? pathPark : path;

                //逆地理编码查询地址
                LatLonPoint point = new LatLonPoint(at.latitude, at.longitude);
                // The raw latitude and longitude from the bean are queried, marked as GPS
                // coordinates, with a radius of 10.
                RegeocodeQuery geocodeQuery = new RegeocodeQuery(point, 10, GeocodeSearch.GPS);
                // One search object is reused; its listener is replaced on each tap so the result
                // goes to the address view of the window tapped last.
                if (geocodeSearch == null) geocodeSearch = new GeocodeSearch(context);
                geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                        // A failed lookup (1000 is success), e.g. with no network, keeps the prompt
                        // so the address can be asked again.
                        if (rCode != 1000 || regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) return;
                        String address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                        tvAddress.setText(address);
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                    }
                });
                geocodeSearch.getFromLocationAsyn(geocodeQuery);
            }
        });
        // Tapping anywhere on the window closes it.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker.hideInfoWindow();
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
        // A map tap only closes the vehicle marker's window; park marker windows stay open.
        if (marker != null && marker.isInfoWindowShown()) marker.hideInfoWindow();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.isInfoWindowShown()) marker.hideInfoWindow();
        else marker.showInfoWindow();
        // Returning true consumes the click, so the map's default marker handling is skipped and
        // only this toggle runs.
        return true;
    }

    @OnClick({R.id.activity_path_textview_back, R.id.activity_path_iv_play, R.id.activity_path_textview_playspeed})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_path_textview_back:
                // The current playback position is handed back as the result code.
                setResult(playIndex, getIntent());
                finish();
                break;
            case R.id.activity_path_iv_play:
                if (listPath == null || listPath.size() == 0)
                    ivPlay.setSelected(false);
                else {
                    if (ivPlay.isSelected()) {
                        ivPlay.setSelected(false);
                        handler.removeMessages(Flag_PlayPath);
                    } else {
                        ivPlay.setSelected(true);
                        // After playback has ended, play starts again from the first point.
                        if (playIndex >= listPath.size()) playIndex = 0;
                        playPath(true);
                    }
                }
                break;
            case R.id.activity_path_textview_playspeed:
                // The tag cycles x1, x2, x4, x8 and back to x1, with delays of 400, 200, 100 and
                // 50 ms; a null tag counts as x1, and the new delay applies from the next
                // scheduled step.
                Object tag = tvPlaySpeed.getTag();
                if (tag == null || tag.equals("x1")) {
                    tag = "x2";
                    playSpeed = 200;
                } else if (tag.equals("x2")) {
                    tag = "x4";
                    playSpeed = 100;
                } else if (tag.equals("x4")) {
                    tag = "x8";
                    playSpeed = 50;
                } else if (tag.equals("x8")) {
                    tag = "x1";
                    playSpeed = 400;
                }
                tvPlaySpeed.setText("播速\n" + tag);
                tvPlaySpeed.setTag(tag);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key reports the position the same way as the back view does.
            setResult(playIndex, getIntent());
        }
        return super.onKeyDown(keyCode, event);
    }

    private void drawLinePath() {
        // The loading indicator stays up until the handler processes the drawing message.
        showWhitLoading("正在绘制轨迹", false);
        if (seekBar.getVisibility() == View.GONE) seekBar.setVisibility(View.VISIBLE);
        // There is one seek position per point, so 50 points give positions 0 to 49.
        seekBar.setMax(listPath.size() - 1);
        seekBar.setProgress(playIndex);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<LatLng> listLatlng = new ArrayList<>();
                // The bounds are tracked by hand; the first point seeds all four values.
                double minLat = 0, minLon = 0, maxLat = 0, maxLon = 0;
                TraceLocation trace;
                for (int i = 0; i < listPath.size(); i++) {
                    final TrackItemBean path = listPath.get(i);
                    trace = new TraceLocation();
                    trace.setLatitude(path.latitude);
                    trace.setLongitude(path.longitude);
                    // The converted position is used for the polyline, the bounds and the park
                    // markers.
                    LatLng latLng = path.getPosition(context);//坐标转换
                    listLatlng.add(latLng);//添加轨迹
                    if (i == 0) {
                        minLat = latLng.latitude;
                        minLon = latLng.longitude;
                        maxLat = latLng.latitude;
                        maxLon = latLng.longitude;
                    } else {
                        if (latLng.latitude > maxLat) maxLat = latLng.latitude;//最大、最小纬度
                        if (latLng.longitude > maxLon) maxLon = latLng.longitude;//最大、最小经度
                        if (latLng.latitude < minLat) minLat = latLng.latitude;//最大、最小纬度
                        if (latLng.longitude < minLon) minLon = latLng.longitude;//最大、最小经度
                    }

                    // Park points get a labelled marker whose JSON title lets getInfoWindow show
                    // the park details.
                    if (path.park.length() > 0) {//停车点
                        MarkerOptions options = new MarkerOptions();
                        options.anchor(0.5f, 1f);
                        options.position(latLng);
                        options.icon(BitmapDescriptorFactory.fromView(getCustomView(path.park)));
                        options.title(JSON.toJSONString(path));
                        aMap.addMarker(options);
                    }
                }
                //添加轨迹
                aMap.addPolyline(new PolylineOptions().addAll(listLatlng).color(Color.parseColor("#3988fb")).width(15));

                //判断轨迹边界是否占据同一点
                // All points share one position, for example a single-point track, so the bounds
                // would be empty. The camera zooms to that point at level 18 instead. Only
                // Flag_DismissWindow is sent, so the vehicle marker is never created and playPath
                // does nothing.
                if ((new LatLng(minLat, minLon)).equals(new LatLng(maxLat, maxLon))) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(minLat, minLon), 18));
                    handler.sendEmptyMessage(Flag_DismissWindow);
                } else {
                    //构造包含给定Builder的所有点的边界对象
                    latLngBounds = LatLngBounds.builder();
                    latLngBounds.include(new LatLng(minLat, minLon));
                    latLngBounds.include(new LatLng(maxLat, maxLon));
                    // The camera is framed one second later, on the main thread.
                    handler.sendEmptyMessageDelayed(Flag_MoveLatlonBounds, 1000);
                }
            }
        }).start();
    }

    /**
     * Builds the park label view; the text is the TextView's own tag followed by the park value.
     */
    private View getCustomView(String park) {
        View view = inflate(R.layout.item_park);
        new ViewReset().setViewsSize(view);
        TextView tvPark = (TextView) view.findViewById(R.id.item_park_textview_park);
        tvPark.setText(tvPark.getTag() + park);
        return view;
    }

    /**
     * With canContinue true, the next step is scheduled; with false, one point is shown and
     * playback does not advance further.
     */
    private void playPath(boolean canContinue) {
        // The icons may have been recycled, so they are rebuilt before use.
        if (vehicleAlarm == null) initBitmap(true);
        if (marker != null) {
            // Past the last point, any pending step is dropped, playback stops and the play button
            // is released.
            if (playIndex >= listPath.size()) {
                handler.removeMessages(Flag_PlayPath);
                ivPlay.setSelected(false);
            } else {
                TrackItemBean path = listPath.get(playIndex);
                if (path.alarm.length() > 0) {
                    marker.setIcon(vehicleAlarm);
                } else {
                    if (path.status == 0) {
                        marker.setIcon(vehiclePark);
                    } else if (path.status == 1) {
                        marker.setIcon(vehicleDrive);
                    } else if (path.status == 2) {
                        marker.setIcon(vehicleOffline);
                    } else {
                        marker.setIcon(vehicleOffline);
                    }
                }
                marker.setPosition(path.getPosition(context));
                marker.setRotateAngle(path.getAngle());
                marker.setTitle(JSON.toJSONString(path));
                // The info window opens at the start of each run from the first point.
                if (playIndex == 0) marker.showInfoWindow();
                seekBar.setProgress(playIndex);
                // The step is posted before the increment; at 400 ms, showing index 5 schedules
                // the call that shows index 6.
                if (canContinue) handler.sendEmptyMessageDelayed(Flag_PlayPath, playSpeed);
                // Showing an open window again refreshes its contents for the new point.
                if (marker.isInfoWindowShown()) marker.showInfoWindow();
                // After the last point, playIndex equals the list size, so the next call stops
                // playback.
                playIndex++;
                //移到当前位置（必须放在最后）
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(path.getPosition(context)));
            }
        }
    }
}
