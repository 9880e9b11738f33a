/*
 * Settings screen that shows the app version, toggles a stored background-play flag, opens three
 * repair screens, dials a service number and logs out. Its views and its click routing come from
 * ButterKnife annotations. Clicks on all seven annotated views reach the single onClick, which
 * switches on the view id. initWidget reads the bound fields, so it must run after binding.
 */
package com.activity.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.activity.repair.ApplyActivity;
import com.activity.repair.ClauseActivity;
import com.activity.repair.NotesActivity;
import com.eltaza.data.Keys;
import com.eltaza.data.UserSession;
import com.eltaza.net.TcpCenter;
import com.eltaza.util.ActivityManager;
import com.eltaza.util.BaseTool;
import com.eltaza.widget.BaseActivity;
import com.eltaza.wrm.R;

public class SettingActivity extends BaseActivity {
    private final Context context = this;
    private final String TAG = getClass().getSimpleName();

    @BindView(R.id.activity_setting_imageview_allowbackgroundplay)
    ImageView ivBgPlay;
    @BindView(R.id.activity_setting_textview_servicetell)
    TextView tvPhone;
    @BindView(R.id.activity_setting_textview_version)
    TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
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
    }

    @Override
    protected void initWidget() {
        // getVertion returns an array; its first element is shown here as the version text, while
        // WelcomeActivity parses the second element as an integer version code.
        tvVersion.setText(new BaseTool().getVertion(context)[0]);
        // The flag is stored as a string: only "1" selects the toggle, and a missing key or any
        // other value leaves it unselected.
        String localExit = getStringByKey(Keys.Local_Exit);
        if (localExit != null && localExit.equals("1"))
            ivBgPlay.setSelected(true);
    }

    @Override
    protected void initData() {

    }

    @OnClick({R.id.activity_setting_textview_back, R.id.activity_setting_layout_reparis, R.id.activity_setting_layout_reparisnotes, R.id.activity_setting_layout_reparisclause, R.id.activity_setting_imageview_allowbackgroundplay, R.id.activity_setting_textview_servicetell, R.id.activity_setting_textview_exitlogin})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_setting_textview_back:
                finish();
                break;
            case R.id.activity_setting_layout_reparis:
                startActivity(new Intent(context, ApplyActivity.class));
                break;
            case R.id.activity_setting_layout_reparisnotes:
                startActivity(new Intent(context, NotesActivity.class));
                break;
            case R.id.activity_setting_layout_reparisclause:
                startActivity(new Intent(context, ClauseActivity.class));
                break;
            case R.id.activity_setting_imageview_allowbackgroundplay:
                // Flips the selection, then stores it as "1" or "0" so initWidget restores the
                // same state on the next visit.
                v.setSelected(v.isSelected() ? false : true);
                if (v.isSelected())
                    setStringByKey(Keys.Local_Exit, "1");
                else
                    setStringByKey(Keys.Local_Exit, "0");
                break;
            case R.id.activity_setting_textview_servicetell:
                // ACTION_DIAL opens the dialer with the number from tvPhone filled in but does not
                // place the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tvPhone.getText().toString()));
                context.startActivity(intent);
                break;
            case R.id.activity_setting_textview_exitlogin:
                // Logout order: close the other activities, open the login screen, set
                // isInitiativeClose before closeConnection so the flag is already set while the
                // close runs, clear the session, then finish this screen.
                ActivityManager.exitWithoutLastActivity();
                startActivity(new Intent(context, LoginActivity.class));
                TcpCenter.getInstance().isInitiativeClose=true;
                TcpCenter.getInstance().closeConnection();
                UserSession.getInstance().clean();
                finish();
                break;
        }
    }
}
