/*
 * Base for the app's fragments. onCreateView gets the root view from the subclass through
 * createView, runs ViewReset over it, binds the ButterKnife fields, loads Preferences, then calls
 * initWidget and initData in that order. onDestroy closes the loading window, releases the
 * binding, and unregisters EventBus if setEventBus was used. The preference helpers and
 * getServer/getCenter work as in BaseActivity and need onCreateView to have run first. The loading
 * window is created on first use against the host activity.
 */
package com.eltaza.widget;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.eltaza.data.Keys;
import com.eltaza.data.Preferences;
import com.eltaza.util.LogSwitch;
import com.eltaza.util.ViewReset;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {
    private Unbinder unbinder;
    private ViewGroup vGroup;
    private WindowLoading windowLoading;
    //SharePreferences操作类
    private Preferences preferences;
    /**
     * Set in onCreateView, so it is null in any log written before that call.
     */
    private String TAG;
    private boolean isRegister;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TAG = getClass().getSimpleName();
        LogSwitch.v(TAG, "onCreateView");
        // Kept for inflate(), which attaches new layouts to this container; it is null when the
        // fragment has no container.
        vGroup = container;
        View vRoot = createView(inflater, container, savedInstanceState);
        new ViewReset().setViewsSize(vRoot);
        // Binding comes after ViewReset and before the subclass hooks, so initWidget and initData
        // see the bound fields.
        unbinder = ButterKnife.bind(BaseFragment.this, vRoot);
        // The preference helpers and getServer/getCenter work only from this point on.
        preferences = Preferences.getInstance(getActivity());
        initWidget(vRoot);
        initData();
        return vRoot;
    }

    @Override
    public void onStart() {
        LogSwitch.v(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        LogSwitch.v(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        LogSwitch.v(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        LogSwitch.v(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        LogSwitch.i(TAG, "onDestroy");
        super.onDestroy();
        dismissLoading();
        // Releases the binding made in the most recent onCreateView.
        if (unbinder != null) {
            unbinder.unbind();
        }
        if(isRegister){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 注册EventBus，onDestroy时自动注销
     */
    protected void setEventBus(){
        EventBus.getDefault().register(this);
        isRegister = true;
    }

    /**
     * 创建View
     *
     * @param savedInstanceState 保存数据
     */
    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 控件初始化
     */
    protected abstract void initWidget(View root);

    /**
     * 初始数据
     */
    protected abstract void initData();

    /**
     * 填充View
     *
     * @param layoutId 布局Id
     */
    protected View inflate(int layoutId) {
        // With attachToRoot true and a non-null vGroup, LayoutInflater returns vGroup itself with
        // the new layout added as its last child, so ViewReset runs over the whole container. With
        // a null vGroup, the inflated layout is returned unattached.
        View v = getActivity().getLayoutInflater().inflate(layoutId, vGroup, true);
        new ViewReset().setViewsSize(v);
        return v;
    }
    //用来存储或获取SharedPreferences的一些操作
    protected void setValuesByKey(String key, Object value) {
        preferences.setValuesByKey(key, value);
    }

    protected void setStringByKey(String key, String value) {
        preferences.setStringByKey(key, value);
    }

    protected <T>T getValuesByKey(String key, Class<T> t) {
        return preferences.getValuesByKey(key, t);
    }

    protected String getStringByKey(String key) {
        return preferences.getStringByKey(key);
    }


    /**
     * 获取net服务器地址
     * @return
     */
    public String getServer(){
        String address = getStringByKey(Keys.Local_ServerAddress);
        if(address == null){
            String[] ads = Keys.Address_Default.split(",");
            address = ads[0] + ":" + ads[1];
        }else{
            String[] ads = address.split(",");
            address = ads[0] + ":" + ads[1];
        }
        return  "http://" + address;
    }

    /**
     * 获取Center服务器地址
     * @return
     */
    public String getCenter(){
        // Joins part 0 and part 2 with no scheme: "host,8080,9090" gives "host:9090".
        String address = getStringByKey(Keys.Local_ServerAddress);
        if(address == null){
            String[] ads = Keys.Address_Default.split(",");
            address = ads[0] + ":" + ads[2];
        }else {
            String[] ads = address.split(",");
            address = ads[0] + ":" + ads[2];
        }
        return address;
    }

    @SuppressLint("NewApi")
    protected void showWhitLoading(String content, boolean autoDismiss) {
        // Does nothing while the fragment is detached (no activity) or after the activity's
        // fragment manager is destroyed.
        if (getActivity() != null && !getActivity().getSupportFragmentManager().isDestroyed()) {
            if (windowLoading == null) {
                windowLoading = new WindowLoading(getActivity());
            }
            windowLoading.showWhitLoading(content, autoDismiss);
        }
    }

    @SuppressLint("NewApi")
    protected void showLoadResult(String content) {
        if (getActivity() != null && !getActivity().getSupportFragmentManager().isDestroyed()) {
            if (windowLoading == null) {
                windowLoading = new WindowLoading(getActivity());
            }
            windowLoading.showLoadResult(content);
        }
    }

    protected void dismissLoading() {
        // Calls dismiss whenever a loading window exists, without checking whether it is showing.
        if (windowLoading != null) {
            windowLoading.dismiss();
        }
    }
}
