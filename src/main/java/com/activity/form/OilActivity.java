/*
 * Shows a fuel-use report for one vehicle over a chosen time range. When a user session exists,
 * initWidget fills the plate number and builds a popup with start and end time fields whose tags
 * hold epoch milliseconds. onWindowFocusChanged shows that popup on the first focus, and the date
 * button reopens it. The search button validates the range, then getFormData requests the report
 * through OkHttp and posts the body or a failure to handler. handler parses the body with
 * fastjson, fills the totals and adds one row per add or reduce entry, whose address is filled in
 * later by reverse geocoding.
 */
package com.activity.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.eltaza.bean.OilBean;
import com.eltaza.bean.OilStatusItemBean;
import com.eltaza.bean.UserBean;
import com.eltaza.data.Keys;
import com.eltaza.data.UserSession;
import com.eltaza.util.LogSwitch;
import com.eltaza.util.ViewReset;
import com.eltaza.widget.BaseActivity;
import com.eltaza.wrm.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @description: 用油报表
 */
public class OilActivity extends BaseActivity {

    /**
     * Stays null until the first window focus, so its null value doubles as the flag that the
     * popup has not yet been shown automatically.
     */
    private String TAG;

    /**
     * Set to this in the constructor and used for the popup and for each GeocodeSearch.
     */
    private final Context context;

    @BindColor(R.color.theme_title)
    int cTitle;

    /********************** 标题 **********************/
    @BindView(R.id.activity_oil_layout_title)
    LinearLayout layoutTitle;
    @BindView(R.id.activity_oil_layout_nodata)
    LinearLayout layoutNodata;// 无数据

    /********************** 数据 **********************/
    // 起始时间
    @BindView(R.id.activity_oil_textview_starttime)
    TextView tvStartTime;
    @BindView(R.id.activity_oil_textview_endtime)
    TextView tvEndTime;// 结束时间
    @BindView(R.id.activity_oil_textview_mileage)
    TextView tvMileage;// 里程
    @BindView(R.id.activity_oil_textview_takeoil)
    TextView tvTakeOil;// 耗油量
    @BindView(R.id.activity_oil_textview_averageoil)
    TextView tvAverageOil;// 平均耗油
    @BindView(R.id.layout_formvehicle_textview_plateno)
    TextView tvPlateNo;// 牌照号
    @BindView(R.id.activity_oil_layout_addoildetai)
    LinearLayout layoutAddOil;// 加油明细
    /**
     * Its tag must be set, since handler calls getTag().toString() on it.
     */
    @BindView(R.id.activity_oil_textview_addoilstatus)
    TextView tvAddStatus;// 加油状态
    @BindView(R.id.activity_oil_layout_addoilstatus)
    LinearLayout layoutAddStatus;// 加油状态
    @BindView(R.id.activity_oil_layout_reduceoildetai)
    LinearLayout layoutReduceOil;// 减油明细
    @BindView(R.id.activity_oil_textview_reduceoilstatus)
    TextView tvReduceStatus;// 减油状态
    @BindView(R.id.activity_oil_layout_reduceoilstatus)
    LinearLayout layoutReduceStatus;// 减油状态

    /********************** 日期选择 **********************/
    private TextView tvDateStart,tvDateEnd,tvDateRemind;// 起始时间、结束时间、日期提示
    /**
     * formatDay yields the date alone and formatDate the full timestamp; used together they
     * compute today's midnight.
     */
    private SimpleDateFormat formatDay,formatDate;//日期转换
    /**
     * Each picker is built on its first tap and reused on later taps.
     */
    private TimePickerDialog pickerStart,pickerEnd;//显示选择器

    /**
     * Stays null when no user is logged in, which onWindowFocusChanged checks before showing it.
     */
    private PopupWindow windowDate; // 选择时间

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on the first focus gain, because TAG is set right here and is non-null from
        // then on.
        if(hasFocus && TAG == null) {
            TAG = getClass().getSimpleName();
            // 未登录时没有日期窗口(页面正在关闭)
            if(windowDate != null) windowDate.showAtLocation(getRootView(), Gravity.NO_GRAVITY, 0, (int) layoutTitle.getY() + layoutTitle.getHeight());
        }
    }

    /********************** 消息队列 **********************/
    private final int Flag_SearchFail = 0, Flag_SearchSuccess = 1, Flag_DateRemind = 2, Flag_DismissWindow = 3;

    /**
     * Created with the activity, so it handles messages on the main thread; the OkHttp callbacks
     * post here instead of touching views themselves.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Results may arrive after the activity is gone. A destroyed fragment manager is taken
            // as the sign of this, and the message is dropped.
            if(getSupportFragmentManager().isDestroyed()) {
                LogSwitch.e(TAG, "handleMessage", "页面已销毁!");
                return;
            }
            switch (msg.what){
                case Flag_SearchFail:
                    showLoadResult("加载失败");
                    break;
                case Flag_SearchSuccess:
                    // The popup closes on any successful HTTP reply, even if the body then proves
                    // to be an error.
                    windowDate.dismiss();
                    // 返回内容不是JSON或为空, 按查询失败处理
                    OilBean oil;
                    try {
                        // msg.obj is the response body string set in onResponse.
                        oil = JSON.parseObject(msg.obj.toString(), OilBean.class);
                    } catch (JSONException e) {
                        oil = null;
                    }
                    if(oil == null) {
                        showLoadResult("加载失败");
                        layoutNodata.setVisibility(View.VISIBLE);
                        break;
                    }
                    // A non-zero code is a server-side error, and its msg text is shown as it is.
                    if(oil.code != 0) {
                        showLoadResult(oil.msg);
                        layoutNodata.setVisibility(View.VISIBLE);
                        break;
                    }
                    // Success hides the loading dialog and the no-data panel before the values are
                    // filled.
                    dismissLoading();
                    layoutNodata.setVisibility(View.GONE);

                    // Each label lives in the view's tag, so the shown text is tag plus value; for
                    // example, a tag of "Mileage:" and a value of 12.5 give "Mileage:12.5".
                    tvStartTime.setText(tvStartTime.getTag() + oil.startTime);
                    tvEndTime.setText(tvEndTime.getTag() + oil.endTime);
                    tvMileage.setText(tvMileage.getTag() + oil.mileageTotal);
                    tvTakeOil.setText(tvTakeOil.getTag() + oil.takeOilTotal);
                    tvAverageOil.setText(tvAverageOil.getTag() + oil.averageTakeOil);
                    View v;
                    // Only the data list is checked here, so oil.add itself must be present. An
                    // empty list leaves layoutAddOil hidden, as getFormData left it.
                    if(oil.add.data != null && oil.add.data.size()>0){
                        layoutAddOil.setVisibility(View.VISIBLE);
                        tvAddStatus.setText(tvAddStatus.getTag().toString() + oil.add.status);
                        OilStatusItemBean item;
                        for(int i = 0 ; i < oil.add.data.size(); i++){
                            item = oil.add.data.get(i);
                            // Each entry inflates a fresh row that is appended after the header
                            // row getFormData keeps.
                            v = inflate(R.layout.layout_oiladdstatus);
                            TextView tvDate = v.findViewById(R.id.layout_oiladdstatus_textview_addoildate);
                            tvDate.setText(tvDate.getTag() + item.date);
                            TextView tvStatus = v.findViewById(R.id.layout_oiladdstatus_textview_addoilstatus);
                            tvStatus.setText(tvStatus.getTag() + item.status);
                            final TextView tvAddress = v.findViewById(R.id.layout_oiladdstatus_textview_addoiladdress);
                            //对经纬度进行解析
                            GeocodeSearch geocodeSearch = new GeocodeSearch(context);
                            // The point is marked as GPS coordinates and queried with a radius of
                            // 10.0F.
                            RegeocodeQuery geocodeQuery = new RegeocodeQuery(new LatLonPoint(item.lat, item.lon), 10.0F, GeocodeSearch.GPS);
                            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                                @Override
                                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                                    // 解析失败(如无网络)时没有地址
                                    String address = rCode == 1000 && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                                            ? regeocodeResult.getRegeocodeAddress().getFormatAddress() : "";
                                    tvAddress.setText(address);
                                }

                                // Only reverse lookups are requested, so this callback has nothing
                                // to do.
                                @Override
                                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                                }
                            });
                            geocodeSearch.getFromLocationAsyn(geocodeQuery);

                            layoutAddOil.addView(v);
                        }
                    }
                    // Same steps as the add section, using the reduce row layout and its ids.
                    if(oil.reduce.data != null && oil.reduce.data.size()>0){
                        layoutReduceOil.setVisibility(View.VISIBLE);
                        tvReduceStatus.setText(tvReduceStatus.getTag().toString() + oil.reduce.status);
                        OilStatusItemBean item;
                        for(int i = 0 ; i < oil.reduce.data.size() ; i++){
                            item = oil.reduce.data.get(i);
                            v = inflate(R.layout.layout_oilreducestatus);
                            TextView tvDate = v.findViewById(R.id.layout_oilreducestatus_textview_addoildate);
                            tvDate.setText(tvDate.getTag() + item.date);
                            TextView tvStatus = v.findViewById(R.id.layout_oilreducestatus_textview_addoilstatus);
                            tvStatus.setText(tvStatus.getTag() + item.status);
                            final TextView tvAddress = v.findViewById(R.id.layout_oilreducestatus_textview_addoiladdress);
                            //对经纬度进行解析
                            GeocodeSearch geocodeSearch = new GeocodeSearch(context);
                            RegeocodeQuery geocodeQuery = new RegeocodeQuery(new LatLonPoint(item.lat, item.lon), 10.0F, GeocodeSearch.GPS);
                            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                                @Override
                                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                                    // 解析失败(如无网络)时没有地址
                                    String address = rCode == 1000 && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                                            ? regeocodeResult.getRegeocodeAddress().getFormatAddress() : "";
                                    tvAddress.setText(address);
                                }

                                @Override
                                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                                }
                            });
                            geocodeSearch.getFromLocationAsyn(geocodeQuery);
                            layoutReduceOil.addView(v);
                        }
                    }
                    break;
                // Posted 2000 ms after a range error to clear the red reminder and restore its
                // grey colour.
                case Flag_DateRemind:
                    tvDateRemind.setText("");
                    tvDateRemind.setTextColor(Color.parseColor("#757575"));
                    break;
            }
        }
    };

    /**
     * Stores this as context so the anonymous listeners and the popup can use the activity without
     * a qualified this.
     */
    public OilActivity() {
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oil);
    }

    @Override
    protected void initWidget() {
        // Without a user none of the date widgets are built, so windowDate and the date fields
        // stay null.
        UserBean user = UserSession.getInstance().getUserBean();
        if(user != null) {
            try {
                // The intent extra Keys.Intent_Activity is the key into the session's vehicle map.
                // A missing extra or vehicle throws into the catch, which shows "--" instead.
                tvPlateNo.setText(tvPlateNo.getTag() + UserSession.getInstance().getMapVehicles().get(getIntent().getStringExtra(Keys.Intent_Activity)).plateNo);
            } catch (Exception e) {
                LogSwitch.e(TAG, "initWidget", e);
                tvPlateNo.setText(tvPlateNo.getTag().toString() + "--");
            }

            //选择时间控件
            formatDay = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            windowDate = new PopupWindow(context);
            View vDate = inflate(R.layout.layout_selectdate);

            tvDateStart = vDate.findViewById(R.id.layout_selectdate_textview_startdate);
            // Formatting today as a date alone, appending 00:00:00 and parsing it back gives local
            // midnight in milliseconds; if parsing fails, the current time is kept.
            String today = formatDay.format(new Date()) + " 00:00:00";
            long currentTime = System.currentTimeMillis();
            try {
                currentTime = formatDate.parse(today).getTime();
            } catch (ParseException e) {
                LogSwitch.e(TAG, "initWidget", e);
            }
            // The tag holds the epoch milliseconds the search button compares, and the text shows
            // the same instant formatted.
            tvDateStart.setTag(currentTime);
            tvDateStart.setText(formatDate.format(new Date(currentTime)));

            tvDateEnd = vDate.findViewById(R.id.layout_selectdate_textview_enddate);
            tvDateRemind = vDate.findViewById(R.id.layout_selectdate_textview_dateremind);
            // End defaults to now, so the default range runs from midnight to now and spans at
            // most 24 hours; a search at 00:03 is only 3 minutes long and fails the 5-minute
            // check.
            currentTime = System.currentTimeMillis();
            tvDateEnd.setTag(currentTime);
            tvDateEnd.setText(formatDate.format(new Date(currentTime)));

            // Both icons open their pickers and the search text runs the range check, all through
            // dateListener.
            ImageView ivDateStart = vDate.findViewById(R.id.layout_selectdate_imageview_startdate);
            ivDateStart.setOnClickListener(dateListener);
            ImageView ivDateEnd = vDate.findViewById(R.id.layout_selectdate_imageview_enddate);
            ivDateEnd.setOnClickListener(dateListener);
            vDate.findViewById(R.id.layout_selectdate_textview_search).setOnClickListener(dateListener);

            new ViewReset().setViewsSize(vDate);

            windowDate.setContentView(vDate);
            // Focusable lets the popup take key and touch input while shown.
            windowDate.setFocusable(true);
            windowDate.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            windowDate.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            windowDate.setBackgroundDrawable(new ColorDrawable());
        }
    }

    /**
     * Nothing is loaded up front; data is fetched only when a search passes its checks.
     */
    @Override
    protected void initData() {

    }

    /**
     * The ViewBinder wires this to the back and date views.
     */
    @OnClick({R.id.activity_oil_textview_back,R.id.activity_oil_textview_date})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_oil_textview_back:
                finish();
                break;
            case R.id.activity_oil_textview_date:
                // Places the full-width popup just below the title bar, at the bar's top offset
                // plus its height.
                windowDate.showAtLocation(getRootView(), Gravity.NO_GRAVITY, 0, (int) layoutTitle.getY() + layoutTitle.getHeight());
                break;
        }
    }

    private View.OnClickListener dateListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.layout_selectdate_imageview_startdate:// 起始时间
                    // The start picker opens at today's midnight, computed the same way as in
                    // initWidget.
                    if(pickerStart == null) {
                        String today = formatDay.format(new Date()) + " 00:00:00";
                        long currentTime = System.currentTimeMillis();
                        try {
                            currentTime = formatDate.parse(today).getTime();
                        } catch (ParseException e) {
                            LogSwitch.e(TAG, "onClick", e);
                        }
                        pickerStart = new TimePickerDialog.Builder()
                                .setCancelStringId("取消")// 取消按钮字符串
                                .setSureStringId("确定")// 确定按钮字符串
                                .setCurrentMillseconds(currentTime)// 初始时间
                                .setTitleStringId("起始时间")// 标题
                                .setType(Type.ALL)// 时间格式
                                .setWheelItemTextSize(new ViewReset().dp2px(6.0F))// 滚轮字体
                                .setThemeColor(cTitle)// 主题颜色
                                .setCallBack(new OnDateSetListener() {
                                    @Override
                                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                                        // The chosen time updates both text and tag, keeping them
                                        // in step for the search check.
                                        tvDateStart.setText(formatDate.format(new Date(millseconds)));
                                        tvDateStart.setTag(millseconds);
                                    }
                                })
                                .build();
                    }
                    pickerStart.show(getSupportFragmentManager(), "All");
                    break;
                case R.id.layout_selectdate_imageview_enddate:// 结束时间
                    // The end picker opens at the time it is first built.
                    if(pickerEnd == null) {
                        pickerEnd = new TimePickerDialog.Builder()
                                .setCancelStringId("取消")// 取消按钮字符串
                                .setSureStringId("确定")// 确定按钮字符串
                                .setCurrentMillseconds(System.currentTimeMillis())// 初始时间
                                .setTitleStringId("结束时间")// 标题
                                .setType(Type.ALL)// 时间格式
                                .setWheelItemTextSize(new ViewReset().dp2px(6.0F))// 滚轮字体
                                .setThemeColor(cTitle)// 主题颜色
                                .setCallBack(new OnDateSetListener() {
                                    @Override
                                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                                        tvDateEnd.setText(formatDate.format(new Date(millseconds)));
                                        tvDateEnd.setTag(millseconds);
                                    }
                                })
                                .build();
                    }
                    pickerEnd.show(getSupportFragmentManager(), "All");
                    break;
                case R.id.layout_selectdate_textview_search:// 查询时间
                    // Tags are parsed from their string form and hold the Long values set in
                    // initWidget or by the pickers.
                    long startTime = Long.parseLong(tvDateStart.getTag().toString());
                    long endTime = Long.parseLong(tvDateEnd.getTag().toString());
                    // The checks run in order. A range over 259200000 ms (3 days) is rejected
                    // first, then an end before the start, then a gap under 300000 ms. For
                    // example, 10:00 to 10:04 is 240000 ms and fails the last check, while exactly
                    // 3 days passes.
                    if(endTime - startTime > 259200000){// 1000 * 60 * 60 * 24 * 3 相差超过三天
                        tvDateRemind.setText(getString(R.string.dateerror_more3));
                        tvDateRemind.setTextColor(Color.RED);
                        // Each error turns the reminder red and queues Flag_DateRemind to clear it
                        // after 2000 ms.
                        handler.sendEmptyMessageDelayed(Flag_DateRemind, 2000);
                    }else if(endTime - startTime < 0){
                        tvDateRemind.setText(R.string.errorstartorenddate);
                        tvDateRemind.setTextColor(Color.RED);
                        handler.sendEmptyMessageDelayed(Flag_DateRemind, 2000);
                    }else if(endTime - startTime < 60*5*1000){// 相差不足5分钟
                        tvDateRemind.setText(R.string.dateerror_starerror);
                        tvDateRemind.setTextColor(Color.RED);
                        handler.sendEmptyMessageDelayed(Flag_DateRemind, 2000);
                    }else{
                        // The query sends the displayed text rather than the tags, so the server
                        // receives formatDate's yyyy-MM-dd HH:mm:ss form.
                        getFormData(tvDateStart.getText().toString(), tvDateEnd.getText().toString());
                    }
                    break;
            }
        }
    };

    /**
     * 功能: 获取数据
     */
    private void getFormData(String start, String end) {
        // Nothing is sent without a logged-in user, since the access token comes from it.
        UserBean user = UserSession.getInstance().getUserBean();
        if(user != null) {
            showWhitLoading("正在查询", false);
            // Both detail sections are hidden and emptied before the request, so a failed search
            // shows none of the previous rows.
            layoutAddOil.setVisibility(View.GONE);
            layoutReduceOil.setVisibility(View.GONE);
            // 清除上次查询的明细行, 保留标题行
            layoutAddOil.removeViews(1, layoutAddOil.getChildCount() - 1);
            layoutReduceOil.removeViews(1, layoutReduceOil.getChildCount() - 1);

            OkHttpClient okHttpClient = new OkHttpClient();
            // Start and end are URL-encoded because they contain a space and colons; vid and
            // accessToken are appended as they are.
            String url = getServer() + "/formOil" + "?";
            try {
                url += "vid=" + getIntent().getStringExtra(Keys.Intent_Activity);
                url += "&start=" + URLEncoder.encode(start, "UTF-8");
                url += "&end=" + URLEncoder.encode(end, "UTF-8");
                url += "&accessToken=" + user.accessToken;
            } catch (UnsupportedEncodingException e) {
                LogSwitch.e(TAG, "getFormData", e);
            }

            Request.Builder builder = new Request.Builder().url(url);
            Call call = okHttpClient.newCall(builder.build());
            // enqueue runs the call on OkHttp's worker threads, so both callbacks only post to
            // handler.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    handler.sendEmptyMessage(Flag_SearchFail);
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    // A non-2xx reply counts as a failure, and its body is not read.
                    if(!response.isSuccessful()) {
                        handler.sendEmptyMessage(Flag_SearchFail);
                        return;
                    }
                    Message msg = new Message();
                    msg.what = Flag_SearchSuccess;
                    try {
                        // The body is read fully into a string here, off the main thread; a read
                        // error is reported as a failure.
                        msg.obj = response.body().string();
                    } catch (IOException e) {
                        handler.sendEmptyMessage(Flag_SearchFail);
                        return;
                    }
                    handler.sendMessage(msg);
                }
            });
        }
    }


}
