/*
 * Shows the terms layout and closes when its back button is pressed; it loads no data.
 */
package com.activity.repair;

import android.os.Bundle;
import android.view.View;

import com.eltaza.widget.BaseActivity;
import com.eltaza.wrm.R;

/**
 * 维保条款: shows the terms text.
 */
public class ClauseActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clause);
	}
	
	@Override
	protected void initWidget() {
		findViewById(R.id.activity_clause_textview_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Nothing to load, because the text comes entirely from the layout.
	 */
	@Override
	protected void initData() {
		
	}
}
