/*
 * TextView subclass that adds no behaviour; it offers the constructors used by code and by XML
 * inflation.
 */
package com.eltaza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 标题文字控件
 */
public class AutoText extends TextView {
	
	public AutoText(Context context) {
		super(context);
	}
	
	public AutoText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
