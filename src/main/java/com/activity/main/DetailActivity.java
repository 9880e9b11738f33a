/*
 * Shows one vehicle's details as a single key/value list; the vehicle id comes from the launching
 * intent's Keys.Intent_Activity extra. On first window focus it requests the static details over
 * HTTP, and the body reaches the main thread through a Handler, which parses it, retries after
 * Keys.TimeRetry on failure and fills listDetail. A listener is registered with TcpCenter only
 * after a successful load; each live update is reverse-geocoded and turned into listRealInfo rows.
 * listShow, the adapter's list, is rebuilt as listDetail followed by listRealInfo. Tapping the
 * owner-phone row opens the dialer, and an event bus command opens UpdateActivity, whose result is
 * handled like a fresh HTTP response.
 */
package com.activity.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.eltaza.adapter.VehicleDetailAdapter;
import com.eltaza.bean.EventBean;
import com.eltaza.bean.RealInfoBean;
import com.eltaza.bean.UserBean;
import com.eltaza.bean.VehicleDetailBean;
import com.eltaza.data.Keys;
import com.eltaza.data.UserSession;
import com.eltaza.interfas.RealInfoListener;
import com.eltaza.net.TcpCenter;
import com.eltaza.util.LogSwitch;
import com.eltaza.widget.BaseActivity;
import com.eltaza.wrm.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类名：DetailActivity 描述：车辆详细 类型：Activity
 */

public class DetailActivity extends BaseActivity {
    /**
     * Null until the first focus gain, so it also marks whether the loading dialog and the first
     * request have already run.
     */
    private String TAG;
    private final Context context;
    // 控件
    @BindView(R.id.activity_detail_listview)
    ListView listView;
    // 适配
    private VehicleDetailAdapter adapter;
    // 数据
    private List<Map<String, String>> listDetail;
    /**
     * Rows built from the latest live update, kept apart from listDetail so that reloading the
     * details keeps them.
     */
    private List<Map<String, String>> listRealInfo;
    /**
     * The adapter holds this list object itself, so it is only cleared and refilled, never
     * reassigned, and notifyDataSetChanged then shows the new rows.
     */
    private List<Map<String, String>> listShow;
    // 地理位置
    private GeocodeSearch geocodeSearch;
    // 实时监听
    private RealInfoListener realInfoListener = new RealInfoListener() {
        // 数据
        @Override
        public void vehicles(HashMap<String, RealInfoBean> maps) {
            // A batch of updates keyed by vehicle id; only the entry for this page's vehicle is
            // used.
            if (maps != null) {
                RealInfoBean bean = maps.get(getIntent()
                        .getStringExtra(Keys.Intent_Activity));
                if (bean != null) {
                    addRealInfo(bean);
                }
            }
        }

        @Override
        public void vehicle(RealInfoBean bean) {
            // Updates for any other vehicle are ignored.
            if (bean.vid.equals(getIntent().getStringExtra(Keys.Intent_Activity))) {
                addRealInfo(bean);
            }
        }
    };
    // 车主电话号码
    private String ownerPhone = "";

    // 标志
    private final int Flag_GotDetailFail = 0;
    private final int Flag_GotDetail = 1;
    private final int Flag_Dismiss = 2;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the page is destroyed, pending retries and responses are dropped, which also
            // ends the retry loop.
            if (getSupportFragmentManager().isDestroyed()) {
                LogSwitch.e(TAG, "handleMessage", "页面已销毁!");
                return;
            }
            switch (msg.what) {
                case Flag_GotDetailFail:
                    // A failure just repeats the request; there is no retry limit, so the loop
                    // ends only on a parsed response, on destruction, or when getVehicleDetail
                    // sends nothing because there is no user bean.
                    getVehicleDetail();
                    break;
                case Flag_GotDetail:
                    // The object is the raw JSON text, either from the HTTP body or from the
                    // result returned to onActivityResult. A code of 0 is success; any other code
                    // shows the server's message instead of the list. A text that is not JSON, or
                    // is empty, counts as a failed request and is retried 5 s later.
                    VehicleDetailBean detail;
                    try {
                        detail = JSON.parseObject(msg.obj.toString(), VehicleDetailBean.class);
                    } catch (JSONException e) {
                        detail = null;
                    }
                    if (detail == null) {
                        handler.sendEmptyMessageDelayed(Flag_GotDetailFail, Keys.TimeRetry);
                    } else if (detail.code != 0) {
                        // A server-side error is shown and not retried.
                        showLoadResult(detail.msg);
                    } else {
                        dismissLoading();
                        showVehicleDetail(detail);
                    }
                    break;

            }
        }
    };

    public DetailActivity() {
        // The activity itself serves as the context for the adapter, the geocoder and the intents.
        context = this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus is gained again after every dialog or returning activity; the TAG check limits
        // loading and the first request to the first time.
        if (hasFocus && TAG == null) {
            TAG = this.getClass().getSimpleName();
            showWhitLoading("正在获取车辆信息", false);
            getVehicleDetail();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are not checked, so any result carrying data is parsed as a
        // detail response; without data nothing changes.
        if (data != null) {
            String response = data.getStringExtra(Keys.Intent_Respons);
            Message msg = new Message();
            msg.what = Flag_GotDetail;
            msg.obj = response;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setEventBus();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in showVehicleDetail.
        TcpCenter.getInstance().removeRealInfoListener(realInfoListener);
    }

    @Override
    protected void initWidget() {
    }

    /**
     * listView must already be bound when this runs, since the adapter is attached to it here.
     */
    @Override
    protected void initData() {
        // 数据
        listDetail = new ArrayList<>();
        listRealInfo = new ArrayList<>();
        listShow = new ArrayList<>();
        // 适配
        adapter = new VehicleDetailAdapter(context, listShow);
        listView.setAdapter(adapter);
    }

    @OnClick({R.id.activity_detail_textview_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_detail_textview_back:
                finish();
                break;
        }
    }

    @OnItemClick(R.id.activity_detail_listview)
    public void onItemClick(View view, int position) {
        // Only rows with a "Tag" entry are dialable, and showVehicleDetail sets one only on the
        // owner-phone row, index 10 of the eleven detail rows; if the owner name is null, get
        // returns null and the row is not dialable.
        if (listShow.get(position).get("Tag") == null) {
            return;
        } else {
            String value = listShow.get(position).get("Value");
            if (value != null && value.length() > 0) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + value));
                startActivity(intent);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBean bean) {
        // Opens UpdateActivity with the vehicle id and the current owner phone; its result comes
        // back through onActivityResult and is parsed like a new detail response.
        if (bean.cmd == EventBean.CMD_Page_VehicleDetial) {
            Intent intent = new Intent(context, UpdateActivity.class);
            intent.putExtra(Keys.Intent_Activity, getIntent().getStringExtra(Keys.Intent_Activity));
            intent.putExtra(Keys.Intent_Params, ownerPhone);
            startActivityForResult(intent, 0);
        } else if (bean.cmd == EventBean.CMD_Page_DetialDial) {
            // The event's iMsg is used as a row position and goes through the same dial check; the
            // null view is fine because onItemClick does not read it.
            onItemClick(null, bean.iMsg);
        }
    }

    /**
     * 方法名：addRealInfo 描述： 业务：添加车辆实时信息
     */
    private void addRealInfo(final RealInfoBean bean) {
        // One geocoder is created lazily and reused, and its listener is replaced on every update.
        if (geocodeSearch == null)
            geocodeSearch = new GeocodeSearch(context);
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(
                bean.latitude, bean.longitude), 10, GeocodeSearch.GPS);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // 1000 is success; a failed lookup leaves the address as it was.
                if (rCode == 1000 && result != null && result.getRegeocodeAddress() != null) {
                    bean.address = result.getRegeocodeAddress().getFormatAddress();
                }
                // The rows are rebuilt from scratch, so listRealInfo always holds exactly ten rows
                // from the latest update.
                listRealInfo.clear();
                Map<String, String> map = new HashMap<>();
                map.put("Key", "定位时间");
                map.put("Value", bean.date);
                listRealInfo.add(map);
                map = new HashMap<>();
                map.put("Key", "经纬度");
                // Latitude and longitude share one cell on two lines.
                map.put("Value", bean.latitude + "\n" + bean.longitude);
                listRealInfo.add(map);
                map = new HashMap<>();
                map.put("Key", "速度");
                map.put("Value", bean.velocity);
                listRealInfo.add(map);
                map = new HashMap<>();
                map.put("Key", "方向");
                // For example, angle 45 gives 东北 followed by the 方 suffix.
                map.put("Value", getAngleDecribe(bean.angle) + "方");
                listRealInfo.add(map);
                map = new HashMap<>();
                map.put("Key", "行驶状态");
                map.put("Value", bean.driveStatus);
                listRealInfo.add(map);
                map = new HashMap<>();
                map.put("Key", "定位");
                String loc = "未定位";
                // Location codes 1, 2 and 3 map to GPS, base-station and BeiDou fixes; any other
                // value shows 未定位.
                if (bean.location == 1)
                    loc = "GPS定位";
                else if (bean.location == 2)
                    loc = "基站定位";
                else if (bean.location == 3)
                    loc = "北斗定位";
                map.put("Value", loc);
                listRealInfo.add(map);
                map = new HashMap<>();
                map.put("Key", "报警");
                map.put("Value", bean.alarm);
                listRealInfo.add(map);
                map = new HashMap<>();
                map.put("Key", "里程");
                map.put("Value", bean.mileage);
                listRealInfo.add(map);
                map = new HashMap<>();
                map.put("Key", "车辆状态");
                map.put("Value", bean.vehicleStatus);
                listRealInfo.add(map);
                map = new HashMap<>();
                map.put("Key", "最后位置点");
                map.put("Value", bean.address);
                listRealInfo.add(map);

                // The listener is registered only after the details load, so listDetail already
                // holds its eleven rows here and the owner-phone row stays at position 10.
                listShow.clear();
                listShow.addAll(listDetail);
                listShow.addAll(listRealInfo);
                adapter.notifyDataSetChanged();
            }
        });
        // The lookup is asynchronous; the list changes only when onRegeocodeSearched runs.
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * 方法名：getAngleDecribe 描述： 业务：角度描述
     */
    private String getAngleDecribe(int angle) {
        // Eight 45-degree sectors centred on the compass points; for example, 100 falls in 68–112
        // and gives 东, and values outside 0–360, such as -5 or 400, reach the final return and
        // give 北.
        if ((angle >= 0 && angle <= 22) || (angle >= 338 && angle <= 360))
            return "北";
        if (angle >= 23 && angle <= 67)
            return "东北";
        if (angle >= 68 && angle <= 112)
            return "东";
        if (angle >= 113 && angle <= 157)
            return "东南";
        if (angle >= 158 && angle <= 202)
            return "南";
        if (angle >= 203 && angle <= 247)
            return "西南";
        if (angle >= 248 && angle <= 292)
            return "西";
        if (angle >= 293 && angle <= 337)
            return "西北";
        return "北";
    }

    // --------------------------------以下是网络请求------------------------------

    /**
     * 方法名：getVehicleDetail 描述： 业务：获取车辆详细信息
     */
    private void getVehicleDetail() {
        // Each request, retries included, builds its own client.
        OkHttpClient client = new OkHttpClient();
        UserBean userBean = UserSession.getInstance().getUserBean();
        // With no user bean no request is sent and no retry is scheduled, so the loading dialog is
        // not dismissed by this path.
        if (userBean != null) {
            String uri = getServer() + "/vehicleDetail?";
            uri += "vid=" + getIntent().getStringExtra(Keys.Intent_Activity);
            uri += "&accessToken=" + userBean.accessToken;
            Request.Builder builder = new Request.Builder().url(uri);
            Request request = builder.build();
            Call call = client.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Runs on an OkHttp thread, so the retry is posted to the handler and runs on
                    // the main thread after Keys.TimeRetry.
                    handler.sendEmptyMessageDelayed(Flag_GotDetailFail, Keys.TimeRetry);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // An error status is a failed request, retried like a network failure.
                    if (!response.isSuccessful()) {
                        handler.sendEmptyMessageDelayed(Flag_GotDetailFail, Keys.TimeRetry);
                        return;
                    }
                    Message msg = new Message();
                    msg.what = Flag_GotDetail;
                    // Parsing and the check of "code" happen later in the handler.
                    msg.obj = response.body().string();
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * 方法名：showVehicleDetail 描述： 业务：展示车辆详细信息
     */
    private void showVehicleDetail(VehicleDetailBean bean) {
        // Clearing first makes a reload after UpdateActivity replace the eleven rows instead of
        // appending to them.
        listDetail.clear();
        // 车牌号码
        Map<String, String> map = new HashMap<>();
        map.put("Key", "车牌号码");
        map.put("Value", bean.plateNo);
        listDetail.add(map);
        // 所属车组
        map = new HashMap<>();
        map.put("Key", "所属车组");
        map.put("Value", bean.groupName);
        listDetail.add(map);
        // 车辆颜色
        map = new HashMap<>();
        map.put("Key", "车辆颜色");
        map.put("Value", bean.vehColor);
        listDetail.add(map);
        // 车辆类型
        map = new HashMap<>();
        map.put("Key", "车辆类型");
        map.put("Value", bean.vehType);
        listDetail.add(map);
        // 终端编号
        map = new HashMap<>();
        map.put("Key", "终端编号");
        map.put("Value", bean.terNo);
        listDetail.add(map);
        // 终端类型
        map = new HashMap<>();
        map.put("Key", "终端类型");
        map.put("Value", bean.terType);
        listDetail.add(map);
        // 通讯号码
        map = new HashMap<>();
        map.put("Key", "通讯号码");
        map.put("Value", bean.SIM);
        listDetail.add(map);
        // 安装日期
        map = new HashMap<>();
        map.put("Key", "安装日期");
        map.put("Value", bean.installDate);
        listDetail.add(map);
        // 服务结束日期
        map = new HashMap<>();
        map.put("Key", "服务结束日期");
        map.put("Value", bean.endServiceDate);
        listDetail.add(map);
        // 车主姓名
        map = new HashMap<>();
        map.put("Key", "车主姓名");
        map.put("Value", bean.ownerName);
        listDetail.add(map);
        // 车主电话
        map = new HashMap<>();
        map.put("Key", "车主电话");
        map.put("Value", bean.ownerTell);
        // The Tag entry marks this row as dialable for onItemClick.
        map.put("Tag", bean.ownerName);// 可拨打电话
        // Kept so the edit command can pass the current number to UpdateActivity.
        ownerPhone = bean.ownerTell;
        listDetail.add(map);

        listShow.clear();
        listShow.addAll(listDetail);
        listShow.addAll(listRealInfo);
        adapter.notifyDataSetChanged();
        // Live updates start only once the details are shown, and every successful load, including
        // reloads after an edit, registers the listener again.
        TcpCenter.getInstance().addRealInfoListener(realInfoListener);
    }

}
