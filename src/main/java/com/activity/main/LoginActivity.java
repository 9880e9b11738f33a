/*
 * Hosts the login flow as three pager pages (company login, personal login and server settings, in
 * that order) and moves between them when fragments post EventBean commands over EventBus, the
 * command value doubling as the page index. onCreate registers for events before inflating the
 * layout, and initWidget fills the pager. The activity remembers which login page was shown last,
 * so both the back key on the settings page and the back command return there.
 */
package com.activity.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.eltaza.adapter.FragmentAdapter;
import com.eltaza.bean.EventBean;
import com.eltaza.widget.BaseActivity;
import com.eltaza.widget.FixedPager;
import com.eltaza.wrm.R;
import com.quarevex.login.CompanyFragment;
import com.quarevex.login.PersonalFragment;
import com.quarevex.login.SettingFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页: company, personal and server-setting pages, switched by EventBean cmds 0 to 3.
 */
public class LoginActivity extends BaseActivity {
	
	private FixedPager	fixedPager;
	/**
	 * The login page (company or personal) that cmd 3 returns to.
	 */
	private int			lastLoginPage;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setEventBus();
		setContentView(R.layout.activity_login);
	}
	
	@Override
	protected void initWidget() {
		fixedPager = (FixedPager) findViewById(R.id.activity_login_fixedpager);
		List<Fragment> listFragments = new ArrayList<Fragment>();
		listFragments.add(new CompanyFragment());
		listFragments.add(new PersonalFragment());
		listFragments.add(new SettingFragment());
		fixedPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), listFragments));
		// A limit equal to the page count keeps every fragment's view alive, so switching to
		// settings and back keeps what was typed.
		fixedPager.setOffscreenPageLimit(listFragments.size());
	}
	
	@Override
	protected void initData() {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the settings page returns to the remembered login page instead of leaving the
		// activity; on other pages the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && fixedPager.getCurrentItem() == EventBean.CMD_Page_Login_Setting) {
			fixedPager.setCurrentItem(lastLoginPage);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EventBean event) {
		switch (event.cmd) {
			case EventBean.CMD_Page_Login_Company:
			case EventBean.CMD_Page_Login_Personal:
				// Only the two login pages are remembered, so leaving settings lands on whichever
				// page the user came from.
				lastLoginPage = event.cmd;
				fixedPager.setCurrentItem(event.cmd);
				break;
			case EventBean.CMD_Page_Login_Setting:
				fixedPager.setCurrentItem(event.cmd);
				break;
			case EventBean.CMD_Page_Login_Back:
				fixedPager.setCurrentItem(lastLoginPage);
				break;
		}
	}
}
