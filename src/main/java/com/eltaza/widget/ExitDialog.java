/*
 * Dialog with two choices: leave the app or send it to the background. Exit sets the TCP flag and
 * closes the connection, clears the user session and finishes every tracked activity. Background
 * only moves the task back, so the connection and session stay as they are.
 */
package com.eltaza.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.eltaza.data.UserSession;
import com.eltaza.net.TcpCenter;
import com.eltaza.util.ActivityManager;
import com.eltaza.wrm.R;

/**
 * 退出提示: exits the app (as Local_Exit "0" does) or moves it to the background (as "1" does).
 */
public class ExitDialog extends Dialog implements View.OnClickListener {
	
	private final Context	context;
	
	
	public ExitDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_exit);
		findViewById(R.id.layout_exit_textview_exit).setOnClickListener(this);
		findViewById(R.id.layout_exit_textview_background).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// Dismissed first, so the dialog is not left attached while its activity finishes.
		dismiss();
		switch (view.getId()) {
			case R.id.layout_exit_textview_exit:
				// Set before closeConnection, so the flag is already true while the connection
				// closes.
				TcpCenter.getInstance().isInitiativeClose = true;
				TcpCenter.getInstance().closeConnection();
				UserSession.getInstance().clean();
				ActivityManager.exitApplication();
				break;
			case R.id.layout_exit_textview_background:
				((Activity) context).moveTaskToBack(true);
				break;
		}
	}
}
