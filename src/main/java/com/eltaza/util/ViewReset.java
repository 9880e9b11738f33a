package com.eltaza.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * 屏幕适配: scales the pixel sizes of a view tree from a design width to the screen's width.
 * The metrics are static, recorded by setParams and shared by every instance.
 */
public class ViewReset {
	
	private static float	scale	= 1;
	private static float	density	= Resources.getSystem().getDisplayMetrics().density;
	
	
	/**
	 * @param designWidth 设计稿宽度(px), 0 表示按屏幕自身宽度(比例为1)
	 */
	public void setParams(Activity activity, int designWidth) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		density = metrics.density;
		scale = designWidth == 0 ? 1 : (float) metrics.widthPixels / designWidth;
	}
	
	public void setViewsSize(View view) {
		if (view == null || scale == 1) {
			return;
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null) {
			if (lp.width > 0) lp.width = scaled(lp.width);
			if (lp.height > 0) lp.height = scaled(lp.height);
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
				mlp.setMargins(scaled(mlp.leftMargin), scaled(mlp.topMargin), scaled(mlp.rightMargin), scaled(mlp.bottomMargin));
			}
		}
		view.setPadding(scaled(view.getPaddingLeft()), scaled(view.getPaddingTop()), scaled(view.getPaddingRight()),
				scaled(view.getPaddingBottom()));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setViewsSize(group.getChildAt(i));
			}
		}
	}
	
	public int dp2px(float dp) {
		return (int) (dp * density + 0.5f);
	}
	
	private int scaled(int px) {
		return (int) (px * scale + 0.5f);
	}
}
