/*
 * Base for the app's activities. onCreate sets window flags, registers the activity with
 * ActivityManager and loads the Preferences instance; onDestroy removes the registration, closes
 * any loading window, and unregisters EventBus if setEventBus was called. setContentView drives
 * setup: it sets the layout, runs ViewReset over the content view, binds the ButterKnife fields,
 * then calls the subclass hooks initWidget and initData in that order. The preference helpers and
 * getServer/getCenter go through the Preferences field, so they need onCreate to have run first.
 * One WindowLoading is created on first use and shared by all loading calls.
 */
package com.eltaza.widget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.eltaza.data.Keys;
import com.eltaza.data.Preferences;
import com.eltaza.data.UserSession;
import com.eltaza.util.ActivityManager;
import com.eltaza.util.LogSwitch;
import com.eltaza.util.ViewReset;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends FragmentActivity {
    private boolean isAutoUnbind;//是否在onDestroy中自动unbind
    private boolean isRegister;
    /**
     * True by default, so onRestart reads the user session unless a subclass calls
     * setNeedCheckSession(false).
     */
    private boolean needCheckSession = true;

    public void setNeedCheckSession(boolean needCheckSession){
        this.needCheckSession = needCheckSession;
    }

    private Unbinder unbinder;
    /**
     * Created on the first loading call and reused afterwards; null until then.
     */
    private WindowLoading windowLoading;
    //SharePreferences操作类
    private Preferences preferences;

    /**
     * Holds the concrete subclass's simple name, so each activity's lifecycle logs carry their own
     * tag.
     */
    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate; keep-screen-on holds for as long as this
        // window is visible.
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LogSwitch.v(TAG, "onStart");
        // The translucent status and navigation flags exist only from KitKat (API 19) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int flagStatus= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            getWindow().addFlags(flagStatus);
            int flagNavigation=WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            getWindow().addFlags(flagNavigation);
        }
        super.onCreate(savedInstanceState);
        // preferences must be set here before any get/set helper, getServer or getCenter is
        // called, or those calls hit a null field.
        preferences = Preferences.getInstance(this);
        // Paired with ActivityManager.remove in onDestroy.
        ActivityManager.add(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    protected void onStart() {
        LogSwitch.v(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        LogSwitch.v(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        LogSwitch.v(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        LogSwitch.v(TAG, "onRestart");
        super.onRestart();
        // Skipped once a subclass has turned the check off with setNeedCheckSession(false).
        if (needCheckSession) {
            UserSession.getInstance().getUserBean();
        }
    }

    @Override
    protected void onStop() {
        LogSwitch.v(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogSwitch.i(TAG, "onDestroy");
        super.onDestroy();
        ActivityManager.remove(this);
        // Closes the loading window if it is still on screen, so it does not outlive the activity.
        dismissLoading();
        // Views are unbound here only when isAutoUnbind is true; with the default false, the
        // binding made in setContentView is not released here.
        if (isAutoUnbind && unbinder != null) {
            unbinder.unbind();
        }
        // Only unregisters when setEventBus registered this instance.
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
     * Leaves isAutoUnbind false, so the binding is released only through unbind().
     */
    public void setManualBind() {
        isAutoUnbind = false;
    }



    /**
     * The unbinder throws IllegalStateException on a second unbind, and unbinder is not reset to
     * null here.
     */
    public void unbind() {
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // On such a launch the activity finishes before super.setContentView, so initWidget and
        // initData never run and unbinder stays null.
        if(!isTaskRoot()){//不在栈底且由桌面图标启动时直接finish，避免重复初始化
            Intent intent = getIntent();
            String action = intent.getAction();
            if(intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)){
                finish();
                return;
            }
        }
        super.setContentView(layoutResID);
        // ViewReset is applied to the content root before ButterKnife binds, so the bound fields
        // refer to the views after that pass.
        ViewReset viewReset = new ViewReset();
        viewReset.setParams(this, 0);
        viewReset.setViewsSize(getWindow().getDecorView().findViewById(android.R.id.content));
        // Binding needs the layout in place; initWidget runs after it so it can use the bound
        // fields, and initData follows initWidget.
        unbinder = ButterKnife.bind(this);
        //绑定初始化布局和初始化数据
        initWidget();
        initData();

    }

    /**
     * 初始布局与事件绑定交互
     */
    protected abstract void initWidget();

    /**
     * 初始数据
     */
    protected abstract void initData();

    @Override
    public Resources getResources() {
        // A fresh Configuration reset with setToDefaults is written into the Resources on every
        // call, so settings such as the font scale go back to their default values each time
        // resources are fetched.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * 填充View
     *
     * @param layoutId 布局Id
     */
    public View inflate(int layoutId) {
        // The content root is passed only so the layout params resolve; attachToRoot is false, so
        // the caller must add the returned view.
        View v = getLayoutInflater().inflate(layoutId, getRootViewGroup(), false);
        new ViewReset().setViewsSize(v);
        return v;
    }

    protected View getRootView() {
        // Returns the same view as getRootViewGroup, typed as View.
        return getWindow().getDecorView().findViewById(android.R.id.content);
    }

    protected ViewGroup getRootViewGroup() {
        return (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
    }

    //用来替换Shared preference的一些操作
    protected void setValuesByKey(String key, Object value) {
        preferences.setValuesByKey(key, value);
    }

    protected void setStringByKey(String key, String value) {
        preferences.setStringByKey(key, value);
    }

    protected <T>T getValuesByKey(String key, Class<T> t) {
        return preferences.getValuesByKey(key,t);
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
        // With nothing stored, Keys.Address_Default is parsed the same way.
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
        // Parses the same way as getServer but joins part 0 with part 2 and adds no scheme:
        // "host,8080,9090" gives "host:9090". Fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        String address = getStringByKey(Keys.Local_ServerAddress);
        if(address == null){
            String[] ads = Keys.Address_Default.split(",");
            address = ads[0] +  ":" + ads[2];
        }else {
            String[] ads = address.split(",");
            address = ads[0] + ":" + ads[2];
        }
        return address;
        }

    @SuppressLint("NewApi")
    public void showWhitLoading(String content, boolean autoDismiss) {
        // Does nothing once the fragment manager is destroyed, that is, after the activity is torn
        // down.
        if (!getSupportFragmentManager().isDestroyed()) {
            if (windowLoading == null) {
                windowLoading = new WindowLoading(this);
            }
            windowLoading.showWhitLoading(content,autoDismiss);
        }
    }

    @SuppressLint("NewApi")
    public void showLoadResult(String content) {
        // Uses the same guard and the same shared WindowLoading as showWhitLoading.
        if (!getSupportFragmentManager().isDestroyed()) {
            if (windowLoading == null) {
                windowLoading = new WindowLoading(this);
            }
            windowLoading.showLoadResult(content);
        }
    }
    public void showLoadResult(String content, boolean dismiss){
        if (!getSupportFragmentManager().isDestroyed()) {
            if (windowLoading == null) {
                windowLoading = new WindowLoading(this);
            }
            windowLoading.showLoadResult(content, dismiss);
        }
    }

    /**
     * Does nothing if no loading window was ever created or it is already hidden.
     */
    public void dismissLoading() {
        if (windowLoading != null && windowLoading.isShowing()) {
            windowLoading.dismiss();
        }
    }
}
