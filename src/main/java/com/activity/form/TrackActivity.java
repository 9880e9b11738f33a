/*
 * Lets the user pick a start and end time for one vehicle's track, query a server for its stops in
 * that range, and list them with addresses. initWidget builds a popup with two time pickers and a
 * search button, and the search button validates the range before calling getFormData, which sends
 * an asynchronous OkHttp GET. Its callback posts the body or a failure to handler, which parses
 * the result on the main thread. On success the stops with a park value go into notes, each gets
 * an asynchronous reverse-geocode that fills in its address, and PathActivity is opened. The
 * vehicle id comes from the launching intent's Keys.Intent_Activity extra.
 */
package com.activity.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindColor;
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
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.eltaza.adapter.TrackFormAdapter;
import com.eltaza.bean.TrackBean;
import com.eltaza.bean.TrackItemBean;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TrackActivity extends BaseActivity {
    @BindView(R.id.activity_track_layout_title)
    LinearLayout layoutTitle;
    @BindView(R.id.activity_track_layout_nodata)
    LinearLayout layoutNodata;
    @BindView(R.id.activity_track_listview)
    ListView listView;
    @BindView(R.id.layout_formvehicle_textview_plateno)
    TextView tvPlateNo;
    @BindColor(R.color.theme_title)
    int cTitle;

    private String TAG;
    private TrackFormAdapter adapter;
    /**
     * The adapter is built over this exact list instance, so each successful query clears and
     * refills it in place.
     */
    private List<TrackItemBean> notes;
    private PopupWindow windowDate;
    private TimePickerDialog pickerStart,pickerEnd;
    private TextView tvDateStart,tvDateEnd,tvDateRemind;
    /**
     * formatDay gives only the date part, used to build midnight of today; formatDate is the full
     * timestamp format used for the labels and the query parameters.
     */
    private SimpleDateFormat formatDay,formatDate;
    private final int Flag_SearchFail = 0,Flag_SearchSuccess = 1,Flag_DateRemind = 2,
            Flag_DismissWindow=3;
    @SuppressLint("HandlerLeak")
    private Handler handler;
    private final Context context;

    public TrackActivity(){
        // The no-argument Handler binds to the Looper of the thread that constructs the activity,
        // which is the main thread, so OkHttp callbacks reach the views only through this handler.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages that arrive after teardown, such as a late network response or the
                // delayed reminder reset, are logged and dropped instead of touching views.
                if (getSupportFragmentManager().isDestroyed()) {
                    LogSwitch.e(TAG, "handleMessage", "页面已销毁!");
                } else {
                    switch (msg.what){
                        case Flag_SearchFail:
                            showLoadResult("加载失败");
                            break;
                        case Flag_SearchSuccess:
                            // The popup closes as soon as a body arrives, before it is judged, so
                            // a server-side error also leaves it closed.
                            windowDate.dismiss();
                            // msg.obj is the raw response body string posted by getFormData. A
                            // body that is not JSON, or is empty, counts as a failed query.
                            TrackBean bean;
                            try {
                                bean = JSON.parseObject(msg.obj.toString(),TrackBean.class);
                            } catch (JSONException e) {
                                bean = null;
                            }
                            if (bean == null) {
                                showLoadResult("加载失败");
                                layoutNodata.setVisibility(View.VISIBLE);
                            }else{
                                // A non-zero code is a server-side error, and its msg is shown
                                // unchanged.
                                if (bean.code !=0){
                                    showLoadResult(bean.msg);
                                    layoutNodata.setVisibility(View.VISIBLE);
                                }else{
                                    dismissLoading();
                                    List<TrackItemBean> table = new ArrayList<>();
                                    // The session receives the full unfiltered list, while the
                                    // table below holds only the items that have a park value.
                                    UserSession.getInstance().setTrackNotes(bean.notes);
                                    if (bean.notes.size()>0){
                                        for (int i = 0; i < bean.notes.size(); i++){
                                            final TrackItemBean item = bean.notes.get(i);
                                            // For example, notes [A with an empty park, B with a
                                            // park] give table [B] with B.index = 1, so row 0 on
                                            // screen maps back to position 1 of the full list.
                                            if (item.park.length()>0){
                                                item.index = i;
                                                table.add(item);
                                                // Each item gets its own lookup within radius 10 of
                                                // its GPS point, and the replies can arrive in any
                                                // order. The callback writes into the same item
                                                // object held in notes, so notifyDataSetChanged
                                                // redraws that row with its address.
                                                GeocodeSearch search = new GeocodeSearch(context);
                                                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(item.latitude,item.longitude),
                                                        10, GeocodeSearch.GPS);
                                                search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                                                    @Override
                                                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                                                        // A failed lookup (1000 is success), e.g. with no
                                                        // network, leaves the row without an address.
                                                        if (rCode == 1000 && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null)
                                                            item.addressList = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                    @Override
                                                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                });
                                                search.getFromLocationAsyn(query);
                                            }
                                        }
                                        // The list is refilled in place rather than replaced,
                                        // because the adapter from initData still points at it.
                                        if(notes.size()>0)
                                            notes.clear();
                                        notes.addAll(table);
                                        // PathActivity opens right after a non-empty result, with
                                        // position 0 of the full list. The extra carries the plate
                                        // number, not the vehicle id.
                                        Intent intent = new Intent(context, PathActivity.class);
                                        String vid = getIntent().getStringExtra(Keys.Intent_Activity);
                                        String carname = UserSession.getInstance().getMapVehicles().get(vid).plateNo;
                                        intent.putExtra(Keys.Intent_Activity, carname);
                                        intent.putExtra(Keys.Intent_Params, 0);
                                        startActivityForResult(intent, 240);
                                        listView.setAdapter(adapter);
                                        layoutNodata.setVisibility(View.GONE);
                                    }else{
                                        // An empty result swaps in an empty adapter; notes keeps
                                        // its earlier contents but is no longer displayed.
                                        listView.setAdapter(new TrackFormAdapter(context,new ArrayList<TrackItemBean>()));
                                        layoutNodata.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            break;
                        case Flag_DateRemind:
                            // Clears the warning from the search checks once its 2000 ms delay has
                            // passed, and restores the grey text color.
                            tvDateRemind.setText("");
                            tvDateRemind.setTextColor(Color.parseColor("#757575"));
                            break;
                    }
                }
            }
        };
        this.context = this;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            // TAG is still null only on the first focus, so the date window opens once automatically
            if (TAG == null) {
                TAG = getClass().getSimpleName();
                // Places the popup just below the title bar: y = top of title + its height. It is
                // shown from here because the root view is attached to a window once focus
                // arrives. There is no popup when initWidget found no user (the screen is closing).
                if (windowDate != null) windowDate.showAtLocation(getRootView(), Gravity.NO_GRAVITY,
                    0, (int) layoutTitle.getY()+layoutTitle.getHeight());
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);
    }
    @Override
    protected void initWidget() {
        // With no logged-in user nothing below runs, so windowDate, the formats and the popup
        // labels all stay null.
        UserBean bean = UserSession.getInstance().getUserBean();
        if(bean != null){
            try {
                // The label is the view's tag text followed by the plate number. If the vehicle
                // lookup fails, "--" is shown instead.
                tvPlateNo.setText(tvPlateNo.getTag()+UserSession.getInstance().getMapVehicles()
                        .get(getIntent().getStringExtra(Keys.Intent_Activity)).plateNo);
            }catch (Exception e){
                LogSwitch.e(TAG, "initWidget", e);
                tvPlateNo.setText(tvPlateNo.getTag().toString()+"--");
            }
            formatDay = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            windowDate = new PopupWindow(context);
            View view= inflate(R.layout.layout_selectdate);
            tvDateStart = (TextView) view.findViewById(R.id.layout_selectdate_textview_startdate);
            // The default start is local midnight of today: the date part plus " 00:00:00" is
            // parsed back with formatDate, and the current time is kept if parsing fails. For
            // example, opened at 14:30, the range is midnight to now, 52,200,000 ms, which passes
            // every search check.
            String day = formatDay.format(new Date())+" 00:00:00";
            long dStart = System.currentTimeMillis();
            try {
                dStart = formatDate.parse(day).getTime();
            } catch (ParseException e) {
                LogSwitch.e(TAG, "initWidget", e);
            }
            // The tags hold epoch milliseconds as Long values; the search button validates the
            // range from the tags, not from the text.
            tvDateStart.setTag(dStart);
            tvDateStart.setText(formatDate.format(new Date(dStart)));
            tvDateEnd = (TextView) view.findViewById(R.id.layout_selectdate_textview_enddate);
            tvDateRemind = (TextView) view.findViewById(R.id.layout_selectdate_textview_dateremind);
            long dEnd = System.currentTimeMillis();
            tvDateEnd.setTag(dEnd);
            tvDateEnd.setText(formatDate.format(new Date(dEnd)));
            ImageView ivDateStart = (ImageView) view.findViewById(R.id.layout_selectdate_imageview_startdate);
            ivDateStart.setOnClickListener(dateListener);
            ImageView ivDateEnd = (ImageView) view.findViewById(R.id.layout_selectdate_imageview_enddate);
            ivDateEnd.setOnClickListener(dateListener);
            view.findViewById(R.id.layout_selectdate_textview_search).setOnClickListener(dateListener);
            new ViewReset().setViewsSize(view);
            windowDate.setContentView(view);
            windowDate.setFocusable(true);
            windowDate.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            windowDate.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            windowDate.setBackgroundDrawable(new ColorDrawable());
        }
    }

    @Override
    protected void initData() {
        // Both handler's success path and onItemClick depend on notes and adapter created here.
        notes = new ArrayList<>();
        adapter = new TrackFormAdapter(context,notes);
        listView.setAdapter(adapter);
    }
    private View.OnClickListener dateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_selectdate_imageview_startdate:
                    // The picker is built on the first tap and reused afterwards. Its wheel starts
                    // at midnight of the day it was built, whatever the label currently shows.
                    if (pickerStart == null){
                        String day = formatDay.format(new Date())+" 00:00:00";
                        long dStart = System.currentTimeMillis();
                        try {
                            dStart = formatDate.parse(day).getTime();
                        } catch (ParseException e) {
                            LogSwitch.e(TAG, "onClick", e);
                        }
                        pickerStart = new com.jzxiang.pickerview.TimePickerDialog.Builder()
                                .setCancelStringId("取消")
                                .setSureStringId("确定")
                                .setCurrentMillseconds(dStart)
                                .setTitleStringId("起始时间")
                                .setType(Type.ALL)
                                .setWheelItemTextSize(new ViewReset().dp2px(6))
                                .setThemeColor(cTitle)
                                .setCallBack(new OnDateSetListener() {
                                    @Override
                                    public void onDateSet(com.jzxiang.pickerview.TimePickerDialog timePickerView, long millseconds) {
                                        // The text and the tag are kept in step: the tag drives
                                        // validation and the text is what gets sent in the query.
                                        tvDateStart.setText(formatDate.format(new Date(millseconds)));
                                        tvDateStart.setTag(millseconds);
                                    }
                                })
                                .build();
                    }
                    pickerStart.show(getSupportFragmentManager(), "All");
                    break;
                case R.id.layout_selectdate_imageview_enddate:
                    // The end picker's wheel starts at the time of its first opening and is reused
                    // afterwards.
                    if (pickerEnd == null)
                        pickerEnd = new TimePickerDialog.Builder().setCancelStringId("取消").setSureStringId("确定")
                                .setCurrentMillseconds(System.currentTimeMillis()).setTitleStringId("结束时间")
                                .setType(Type.ALL).setWheelItemTextSize(new ViewReset().dp2px(6)).setThemeColor(cTitle)
                                .setCallBack(new OnDateSetListener() {
                                    @Override
                                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                                        tvDateEnd.setText(formatDate.format(new Date(millseconds)));
                                        tvDateEnd.setTag(millseconds);
                                    }
                                }).build();
                    pickerEnd.show(getSupportFragmentManager(), "All");
                    break;
                case R.id.layout_selectdate_textview_search:
                    // The checks run in order: a span over 3 days (259,200,000 ms), end before
                    // start, then a span under 5 minutes (300,000 ms). For example, 10:00 to 10:03
                    // is 180,000 ms and fails the last check. Each failure shows red text that
                    // Flag_DateRemind clears 2000 ms later.
                    long dStart = Long.parseLong(tvDateStart.getTag().toString());
                    long dEnd = Long.parseLong(tvDateEnd.getTag().toString());
                    if(dEnd-dStart > 3*24*60*60*1000){
                        tvDateRemind.setText(getString(R.string.dateerror_more3));
                        tvDateRemind.setTextColor(Color.RED);
                        handler.sendEmptyMessageDelayed(Flag_DateRemind, 2000);
                    }else if(dEnd-dStart < 0){
                        tvDateRemind.setText(R.string.errorstartorenddate);
                        tvDateRemind.setTextColor(Color.RED);
                        handler.sendEmptyMessageDelayed(Flag_DateRemind, 2000);
                    }else if(dEnd-dStart < 5*60*1000){
                        tvDateRemind.setText(R.string.dateerror_starerror);
                        tvDateRemind.setTextColor(Color.RED);
                        handler.sendEmptyMessageDelayed(Flag_DateRemind, 2000);
                    }else {
                        // The labels are sent rather than the tags, so the server receives
                        // "yyyy-MM-dd HH:mm:ss" strings.
                        getFormData(tvDateStart.getText().toString(), tvDateEnd.getText().toString());
                    }
                    break;
            }
        }
    };
    @OnClick({R.id.activity_track_textview_back,R.id.activity_track_textview_date})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_track_textview_back:
                finish();
                break;
            case R.id.activity_track_textview_date:
                // Opens the popup at the same spot as its automatic first showing, just below the
                // title bar.
                windowDate.showAtLocation(getRootView(), Gravity.NO_GRAVITY,
                    0, (int) layoutTitle.getY()+layoutTitle.getHeight());
                break;
        }
    }
    @OnItemClick(R.id.activity_track_listview)
    public void onItemClick(View view,int position) {
        // position indexes notes, which holds only the filtered items; item.index maps it back to
        // the full list. The extra carries the plate number looked up from the vehicle id.
        Intent intent = new Intent(context, PathActivity.class);
        String vid = getIntent().getStringExtra(Keys.Intent_Activity);
        String carname = UserSession.getInstance().getMapVehicles().get(vid).plateNo;
        intent.putExtra(Keys.Intent_Activity, carname);
        intent.putExtra(Keys.Intent_Params, notes.get(position).index);
        startActivityForResult(intent, 240);
    }

    /**获取查询表单数据**/
    private void getFormData(String start,String end) {
        UserBean bean = UserSession.getInstance().getUserBean();
        if (bean != null) {
            // The loading indicator is cleared later by handler, through showLoadResult or
            // dismissLoading.
            showWhitLoading("正在查询", false);
            OkHttpClient okHttpClient = new OkHttpClient();
            // The query string is vid as is, start and end URL-encoded, then accessToken. For
            // example, "00:00:00" becomes "00%3A00%3A00" and the space before the time becomes
            // "+".
            String url = getServer()+"/formTrack?";
            try {
                url +="vid="+getIntent().getStringExtra(Keys.Intent_Activity);
                url +="&start="+ URLEncoder.encode(start,"UTF-8");
                url +="&end="+ URLEncoder.encode(end,"UTF-8");
                url +="&accessToken="+bean.accessToken;
            } catch (UnsupportedEncodingException e) {
                LogSwitch.e(TAG, "getFormData", e);
            }
            Request.Builder builder = new Request.Builder().url(url);
            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // This runs on OkHttp's thread, so it only posts a message and leaves the
                    // views to handler.
                    handler.sendEmptyMessage(Flag_SearchFail);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // An HTTP error status, or a body that cannot be read, is a failed query.
                    if (!response.isSuccessful()) {
                        handler.sendEmptyMessage(Flag_SearchFail);
                        return;
                    }
                    android.os.Message message = new android.os.Message();
                    message.what = Flag_SearchSuccess;
                    // The body is read on OkHttp's thread and posted as Flag_SearchSuccess;
                    // bean.code decides the outcome.
                    try {
                        message.obj = response.body().string();
                    } catch (IOException e) {
                        handler.sendEmptyMessage(Flag_SearchFail);
                        return;
                    }
                    handler.sendMessage(message);
                }
            };
            okhttp3.Call call = okHttpClient.newCall(builder.build());
            // enqueue returns at once; the callback runs later on a background thread.
            call.enqueue(callback);
        }
    }
}
