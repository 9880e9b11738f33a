/*
 * Shows a mileage report for one vehicle over a chosen time range. initWidget writes the plate
 * number and builds a date popup whose start defaults to midnight today and whose end defaults to
 * now. The popup opens on the first window focus and again from the date button. Its search button
 * checks the range and calls getFormData, which sends an asynchronous HTTP GET. The OkHttp
 * callback posts the body or a failure to handler, which parses it on the main thread and fills
 * the total and the list; listNotes is shared by the adapter and the handler, and each query
 * clears it before refilling it.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.eltaza.adapter.MileFormAdapter;
import com.eltaza.bean.MileageBean;
import com.eltaza.bean.MileageItemBean;
import com.eltaza.bean.UserBean;
import com.eltaza.bean.VehiclesBean;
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**里程表报
 */

public class MileageActivity extends BaseActivity {
    /**
     * Holds this activity itself, set in the constructor, and is passed wherever a Context is
     * needed.
     */
    private final Context context;
    @SuppressWarnings("FieldCanBeLocal")
    private final int Flag_SearchFail=0;//查询表格,失败
    @SuppressWarnings("FieldCanBeLocal")
    private final int Flag_SearchSuccess=1;//查询表格,成功
    @SuppressWarnings("FieldCanBeLocal")
    private final int Flag_DateRemind=2;//去掉日期选择的提示
    @SuppressWarnings("FieldCanBeLocal")
    private final int Flag_DismissWindow=3;//日期选择窗口消失

    @BindView(R.id.activity_mileage_layout_title)
    LinearLayout layoutTitle;//标题布局
    @BindView(R.id.activity_mileage_layout_nodata)
    LinearLayout layoutNodata;//提示没有记录
    @BindView(R.id.activity_mileage_layout_statics)
    LinearLayout layoutStatics;//统计信息
    @BindView(R.id.activity_mileage_textview_mileage)//里程
    TextView tvMileage;

    @BindView(R.id.activity_mileage_listview)
    ListView listView;
    /**
     * Stays null when initWidget returns early for lack of a logged-in user.
     */
    private PopupWindow windowDate;
    private SimpleDateFormat formatDay;//日期时间的格式化
    private SimpleDateFormat formatDate;//日期时间的格式化
    private TextView tvDateStart;//日期选择,起始日期
    private TextView tvDateEnd;//日期选择,结束日期
    private TextView tvDateRemind;//日期选择,提示
    private TimePickerDialog pickerStart;//日期选择,起始日期
    private TimePickerDialog pickerEnd;//日期选择,结束日期


    @BindView(R.id.layout_formvehicle_textview_plateno)
    TextView tvPlateNo;//车牌号码
    //当前分支颜色
    @BindColor(R.color.theme_title) int cTitle;

    public MileageActivity(){
        context=this;
    }

    private MileFormAdapter adapter;
    /**
     * Rows of the current result: cleared at the start of each query and refilled by the handler
     * on success.
     */
    private List<MileageItemBean> listNotes;

    /**
     * TAG stays null until the first focus gain, so its null value also marks that the first-focus
     * popup has not been shown yet.
     */
    private String TAG;
    @SuppressWarnings("deprecation")
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //onResume之后才开始绘制控件的,所以需要在最后一步才能得到高度信息
        if(hasFocus && TAG==null){
            TAG=this.getClass().getSimpleName();
            // Places the popup right under the title bar; the title's position and height are only
            // valid after layout, which is why this runs on focus rather than in onCreate. There is no
            // popup when initWidget found no user (the screen is then closing).
            if(windowDate!=null) windowDate.showAtLocation(getRootView(),Gravity.NO_GRAVITY,0,(int)layoutTitle.getY()+layoutTitle.getHeight());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mileage);
    }
    @SuppressLint("SetTextI18n")
    @Override
    protected void initWidget() {
        UserBean userBean=UserSession.getInstance().getUserBean();
        // Without a user, nothing below runs, so the popup, the date views and the formats all
        // stay unset.
        if(userBean==null){
            return;
        }
        try {
            // The vehicle is looked up by the id string passed in the intent; a missing vehicle
            // gives a null bean, whose dereference lands in the catch, which shows a placeholder
            // after the tag prefix.
            VehiclesBean vehiclesBean = UserSession.getInstance().getMapVehicles().get(getIntent().getStringExtra(Keys.Intent_Activity));
            tvPlateNo.setText(tvPlateNo.getTag() + vehiclesBean.plateNo);
        }catch (Exception e){
            LogSwitch.e(TAG,"initWidget",e);
            tvPlateNo.setText(tvPlateNo.getTag().toString()+"--");
        }
        //初始化日期组件
        formatDay=new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        // formatDay yields only the date and is used to build midnight; formatDate is the full
        // date-time form that is shown and sent to the server.
        formatDate =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());//日期时间的格式化
        windowDate=new PopupWindow(context);//日期选择窗口
        View vDate=inflate(R.layout.layout_selectdate);

        //起始时间
        tvDateStart=(TextView)vDate.findViewById(R.id.layout_selectdate_textview_startdate);
        ImageView ivDateStart=(ImageView)vDate.findViewById(R.id.layout_selectdate_imageview_startdate);
        // Midnight today is built by formatting today's date, appending a zero time and parsing
        // with the full format; if parsing fails the start falls back to the current moment.
        String strDate=formatDay.format(new Date())+" 00:00:00";
        long currentDate=System.currentTimeMillis();
        try{
            currentDate=formatDate.parse(strDate).getTime();
        }catch (ParseException e){
            LogSwitch.e(TAG,"initWidget",e);
        }
        // The tag holds the time in milliseconds for the range check, while the text holds the
        // formatted string that getFormData sends.
        tvDateStart.setTag(currentDate);
        tvDateStart.setText(formatDate.format(new Date(currentDate)));
        ivDateStart.setOnClickListener(dateListener);
        //结束时间
        tvDateEnd=(TextView)vDate.findViewById(R.id.layout_selectdate_textview_enddate);
        tvDateRemind=(TextView)vDate.findViewById(R.id.layout_selectdate_textview_dateremind);
        currentDate=System.currentTimeMillis();
        tvDateEnd.setTag(currentDate);
        tvDateEnd.setText(formatDate.format(new Date(currentDate)));
        ImageView ivDateEnd=(ImageView)vDate.findViewById(R.id.layout_selectdate_imageview_enddate);
        ivDateEnd.setOnClickListener(dateListener);
        // Both picker icons and the search button go to dateListener, which tells them apart by
        // id.
        vDate.findViewById(R.id.layout_selectdate_textview_search).setOnClickListener(dateListener);

        new ViewReset().setViewsSize(vDate);
        windowDate.setContentView(vDate);
        // Focusable lets the popup take touches and key events while it is shown.
        windowDate.setFocusable(true);
        windowDate.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        windowDate.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        windowDate.setBackgroundDrawable(new ColorDrawable());
    }

    @Override
    protected void initData() {
        // getFormData and the handler change listNotes and then call notifyDataSetChanged on this
        // adapter to refresh the list view.
        listNotes=new ArrayList<>();
        adapter=new MileFormAdapter(context,listNotes);
        listView.setAdapter(adapter);
    }
    @OnClick({R.id.activity_mileage_textview_back, R.id.activity_mileage_textview_date})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_mileage_textview_back:
                finish();
                break;
            case R.id.activity_mileage_textview_date:
                // The popup is placed just below the title bar, at the same position used on first
                // focus.
                windowDate.showAtLocation(getRootView(),Gravity.NO_GRAVITY,0,(int)layoutTitle.getY()+layoutTitle.getHeight());
                break;
        }
    }

    /**@param dateStart 起始日期
     * @param dateEnd  结束日期*/
    private void getFormData(String dateStart,String dateEnd){
        UserBean userBean=UserSession.getInstance().getUserBean();
        if(userBean==null){
            return;
        }
        // The loading indicator is shown and the previous total and rows are cleared before the
        // request, so a failed query leaves an empty result.
        showWhitLoading("正在查询",false);
        tvMileage.setText("");
        listNotes.clear();
        adapter.notifyDataSetChanged();

        OkHttpClient okHttpClient=new OkHttpClient();
        // The two date strings are URL-encoded because the date-time format contains a space and
        // colons.
        String urlString=getServer()+"/formMileage?";
        try {
            urlString += "vid="+ getIntent().getStringExtra(Keys.Intent_Activity);
            urlString += "&start=" + URLEncoder.encode(dateStart,"UTF-8");
            urlString += "&end="+URLEncoder.encode(dateEnd,"UTF-8");
            urlString += "&accessToken="+userBean.accessToken;
        }catch (UnsupportedEncodingException e){
            LogSwitch.e(TAG,"getFormData",e);
        }
        Request.Builder builder=new Request.Builder().url(urlString);
        Call call = okHttpClient.newCall(builder.build());
        // enqueue runs the call on an OkHttp worker thread, so results reach the views only
        // through handler messages.
        call.enqueue(new okhttp3.Callback() {
            @Override public void onFailure(Call call, IOException e) {
                // Failure messages carry no body; the handler shows only a failure notice.
                handler.sendEmptyMessage(Flag_SearchFail);
            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                // An HTTP error status is a failed query; otherwise the handler decides success
                // from the parsed code.
                if(!response.isSuccessful()){
                    handler.sendEmptyMessage(Flag_SearchFail);
                    return;
                }
                Message message=new Message();
                message.what=Flag_SearchSuccess;
                try{
                    // The body is read here on the worker thread, since string() does network I/O;
                    // the handler gets only the text.
                    message.obj=response.body().string();
                }catch (IOException e){
                    handler.sendEmptyMessage(Flag_SearchFail);
                    return;
                }
                handler.sendMessage(message);
            }
        });
    }

    private View.OnClickListener dateListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_selectdate_imageview_startdate://选择起始日期
                    // Each picker is built once, on its first tap, and the same dialog is shown
                    // again afterwards.
                    if(pickerStart==null){
                        // The start picker opens at midnight today, computed the same way as in
                        // initWidget.
                        String strDate=formatDay.format(new Date())+" 00:00:00";
                        long currentDate=System.currentTimeMillis();
                        try{
                            currentDate=formatDate.parse(strDate).getTime();
                        }catch (ParseException e){
                            LogSwitch.e(TAG,"onClick",e);
                        }
                        pickerStart=new TimePickerDialog.Builder()
                                .setCancelStringId("取消")
                                .setSureStringId("确定")
                                .setCurrentMillseconds(currentDate)
                                .setTitleStringId("起始时间")
                                .setType(Type.ALL)
                                .setWheelItemTextSize(new ViewReset().dp2px(6))
                                .setThemeColor(cTitle)
                                .setCallBack(new OnDateSetListener() {
                                    @Override
                                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                                        // The chosen time updates both the shown text and the
                                        // millisecond tag used by the range check.
                                        tvDateStart.setText(formatDate.format(new Date(millseconds)));
                                        tvDateStart.setTag(millseconds);
                                    }
                                })
                                .build();
                    }
                    pickerStart.show(getSupportFragmentManager(),"All");
                    break;
                case R.id.layout_selectdate_imageview_enddate:
                    if(pickerEnd==null){
                        pickerEnd=new TimePickerDialog.Builder()
                                .setCancelStringId("取消")
                                .setSureStringId("确定")
                                .setCurrentMillseconds(System.currentTimeMillis())
                                .setTitleStringId("结束时间")
                                .setType(Type.ALL)
                                .setWheelItemTextSize(new ViewReset().dp2px(6))
                                .setThemeColor(cTitle)
                                .setCallBack(new OnDateSetListener() {
                                    @Override
                                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                                        // Like the start picker, this sets both the text and the
                                        // millisecond tag of the end field.
                                        tvDateEnd.setText(formatDate.format(new Date(millseconds)));
                                        tvDateEnd.setTag(millseconds);
                                    }
                                })
                                .build();
                    }
                    pickerEnd.show(getSupportFragmentManager(),"All");
                    break;

                case R.id.layout_selectdate_textview_search://查询
                    // Both tags hold long millisecond values, set in initWidget or by the pickers,
                    // so toString followed by parseLong recovers them.
                    long startDate = Long.parseLong(tvDateStart.getTag().toString()),
                            endDate = Long.parseLong(tvDateEnd.getTag().toString());
                    //设置了起始和结束日期后,检查它们的范围是否正确,
                    if (endDate - startDate > 72 * 3600000) {//72小时
                        tvDateRemind.setText(getString(R.string.dateerror_more3));
                        tvDateRemind.setTextColor(Color.RED);
                        handler.sendEmptyMessageDelayed(Flag_DateRemind, 2000);
                    } else if (endDate - startDate < 0) {//结束时间必须不小于开始时间
                        tvDateRemind.setText(R.string.errorstartorenddate);
                        tvDateRemind.setTextColor(Color.RED);
                        handler.sendEmptyMessageDelayed(Flag_DateRemind, 2000);
                    } else if (endDate - startDate < 300000) {//日期范围至少5分钟
                        tvDateRemind.setText(R.string.dateerror_starerror);
                        tvDateRemind.setTextColor(Color.RED);
                        handler.sendEmptyMessageDelayed(Flag_DateRemind, 2000);
                    } else {//请求数据
                        // The formatted texts, not the millisecond tags, are sent as the start and
                        // end of the query.
                        getFormData(tvDateStart.getText().toString(),tvDateEnd.getText().toString());
                    }
                    break;
            }
        }};

    @SuppressLint("HandlerLeak") private Handler handler=new Handler(){
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The request can finish after the activity is gone; messages arriving then are logged
            // and skipped.
            if(getSupportFragmentManager().isDestroyed()){
                LogSwitch.e(TAG,"handleMessage","页面已销毁!");
                return;
            }
            switch (msg.what){
                case Flag_SearchFail:
                    // The total and rows were already cleared in getFormData, so only the failure
                    // notice is shown.
                    showLoadResult("加载失败");
                    break;
                case Flag_SearchSuccess:
                    // The date popup closes on any server reply, even an error code, but stays
                    // open when the request itself fails or gets an HTTP error status.
                    windowDate.dismiss();
                    // A body that is not JSON, or is empty, counts as a failed query.
                    MileageBean mileageBean;
                    try{
                        mileageBean = JSON.parseObject(msg.obj.toString(), MileageBean.class);
                    }catch (JSONException e){
                        mileageBean = null;
                    }
                    if(mileageBean==null){
                        showLoadResult("加载失败");
                        layoutNodata.setVisibility(View.VISIBLE);
                    }else if(mileageBean.code!=0){
                        showLoadResult(mileageBean.msg);
                        layoutNodata.setVisibility(View.VISIBLE);
                    }else{
                        dismissLoading();
                        layoutStatics.setVisibility(View.VISIBLE);
                        // The tag of tvMileage serves as a text prefix for the total.
                        tvMileage.setText(tvMileage.getTag()+mileageBean.mileageTotal);
                        // A null or empty notes list still shows the total, together with the
                        // no-data hint.
                        if(mileageBean.notes!=null&&mileageBean.notes.size()>0){
                            listNotes.addAll(mileageBean.notes);
                            adapter.notifyDataSetChanged();
                            layoutNodata.setVisibility(View.GONE);
                        }else{
                            layoutNodata.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case Flag_DateRemind:
                    // Runs two seconds after a range error and resets the hint to empty text in
                    // its fixed default color.
                    tvDateRemind.setText("");
                    tvDateRemind.setTextColor(Color.parseColor("#757575"));
                    break;
            }
        }};
}
